/*
 * A record of type 1 and fixed size 2 that reads nothing from its data.
 */
package unnamed;

public final class FixedStatus extends Record {
    public FixedStatus(byte[] data, int offset) {

    }

    public final int getType() {
        return 1;
    }

    public final int getSize() {
        return 2;
    }
}
