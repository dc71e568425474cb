package unnamed;

/**
 * A job that JobQueue steps once a frame while active; a car's handle is inactive until the car is
 * placed (GameScene.setCarActive) and again once it is out.
 */
public abstract class CarHandle {
    public boolean active;

    public abstract void update();

    public final void step() {
        update();
    }
}
