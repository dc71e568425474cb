package unnamed;

/**
 * A camera controller: update writes the camera's row-major float[16] matrix, which
 * ListCamera.addActor shares with it, once a frame before the camera's look-at is rebuilt.
 */
public abstract class FloatTable {
    public float[] matrix;

    public abstract void update();

    /**
     * Drops the shared matrix; the camera keeps its own reference.
     */
    public void release() {
        matrix = null;
    }
}
