package unnamed;

/**
 * A resource's bytes and where its record starts in them.
 */
public final class Chunk {
    public byte[] data;
    public int offset;

    public Chunk(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
