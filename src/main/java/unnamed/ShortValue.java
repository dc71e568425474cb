package unnamed;

/**
 * Record of type 3 and size 2: a big-endian short, the event id that Enemy and Stage act on.
 */
public final class ShortValue extends Record {
    public short value;

    public ShortValue(byte[] data, int offset) {
        value = BufferUtils.readShortBE(data, offset);
    }

    public final int getType() {
        return 3;
    }

    public final int getSize() {
        return 2;
    }
}
