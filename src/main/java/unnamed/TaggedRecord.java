/*
 * A Record of type 4 and size 3 whose tag is the byte two past the given offset.
 */
package unnamed;

public final class TaggedRecord extends Record
{
    public byte tag;

    public TaggedRecord(final byte[] data, final int offset) {
        this.tag = data[offset + 2];
    }

    public final int getType() {
        return 4;
    }

    public final int getSize() {
        return 3;
    }
}
