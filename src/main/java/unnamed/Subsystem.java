package unnamed;

/**
 * Base of the per-race managers. state is 0 when released and 2 once init has run.
 */
public abstract class Subsystem {
    public int state;
}
