package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * What a SceneRenderer draws: prepare brings the transforms up to date, draw renders them.
 */
public interface Drawable {
    public abstract void prepare();

    public abstract void draw(Graphics3D g3d);
}
