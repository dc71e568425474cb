package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class SceneRenderer extends SceneNode {
    public Camera camera;
    public Drawable drawable;

    /**
     * prepare always runs before draw. camera is not used here.
     */
    public final void render(Graphics3D g3d) {
        this.drawable.prepare();
        this.drawable.draw(g3d);
    }
}
