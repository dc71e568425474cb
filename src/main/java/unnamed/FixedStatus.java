package unnamed;

/**
 * Record of type 1 and size 2. The constructor ignores its arguments.
 */
public final class FixedStatus extends Record {
    public FixedStatus(byte[] abyte0, int i) {

    }

    public final int type() {
        return 1;
    }

    public final int size() {
        return 2;
    }
}
