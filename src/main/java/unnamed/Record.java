package unnamed;

/**
 * A checkpoint record that ModelParser reads and a car hands to its listeners when it reaches the
 * checkpoint. Declared here, this name shadows java.lang.Record inside the package. active is
 * cleared by a listener that wants no further events from the record.
 */
public abstract class Record {
    public boolean active = true;

    public abstract int getType();

    /**
     * Payload bytes that follow the record's type int.
     */
    public abstract int getSize();
}
