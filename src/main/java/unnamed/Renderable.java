package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Drawn on its own, outside the scene graph: updateTransform takes the current view, render draws.
 */
public interface Renderable {
    public abstract void updateTransform();

    public abstract void render(Graphics3D g3d);
}
