package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class SceneRenderer extends Node {
    public Camera camera;
    public Drawable drawable = GameData.renderer;

    /**
     * Brings the drawable up to date after the frame's updates; drawing waits for the paint.
     */
    public final void render() {
        this.drawable.prepare();
    }

    /**
     * prepare always runs before draw. camera is not used here.
     */
    public final void render(Graphics3D g3d) {
        this.drawable.prepare();
        this.drawable.draw(g3d);
    }
}
