package unnamed;

/**
 * A world system the Engine sets up per level (init), steps once a frame (step) and frees at
 * shutdown (destroy).
 */
public abstract class GameSystem {
    public abstract int init(int capacity, int increment);

    public abstract int step();

    public abstract int destroy();
}
