/*
 * Holds one signed byte read from a data array at a given offset, and reports type 2, size 2 and
 * alignment 1.
 */
package unnamed;

public final class ByteRecord extends Record {
    public byte value;
    
    public ByteRecord(byte[] data, int offset) {
        value = data[offset];
    }
    
    public final int getType() {
        return 2;
    }

    public final int getSize() {
        return 2;
    }
    
    public final int alignment() {
        return 1;
    }
}
