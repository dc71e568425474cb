package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * The race scene: the root of the nodes, track renderers and cameras (a camera takes no parent and
 * keeps its own transform), the camera that owns the view, and the backdrop drawn behind them.
 */
public final class SceneManager extends Node implements Drawable {
    public Camera owner;
    public Renderable backdrop;

    public final void addNode(Node node) {
        addChild(node);
    }

    public final void removeNode(Node node) {
        removeChild(node);
    }

    public final void addCamera(Camera camera) {
        addChild(camera);
    }

    public final void removeCamera(Camera camera) {
        removeChild(camera);
    }

    /**
     * The backdrop follows the current view; the nodes take their matrices.
     */
    public final void prepare() {
        backdrop.updateTransform();
        updateTransform();
    }

    /**
     * The backdrop first, then the scene seen through the owner camera.
     */
    public final void draw(Graphics3D g3d) {
        backdrop.render(g3d);
        render(g3d, owner.layout);
        g3d.flush();
    }
}
