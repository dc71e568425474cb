/*
 * Renders one node's figure with the camera's view transform, shifted in y by a shared fixed-point
 * offset. setNode shares this view's texture slot with the node, and setFrame loads a texture and
 * marks it for re-binding. render centres the layout on the viewport, then draws and flushes. A
 * node must be set before render.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class SceneView implements Renderable {
    public TextureSlot slot;
    public Node node;
    private AffineTrans transform;
    public FigureLayout layout;
    private static int yOffset = -409;
    private boolean textureDirty;

    public SceneView(float fov)
    {
        textureDirty = false;
        slot = new TextureSlot();
        transform = new AffineTrans();
        layout = new FigureLayout();
        layout.setAffineTrans(transform);
        // The field of view is multiplied by 11.37, so 60 becomes 682.
        layout.setPerspective(16, 0x5000, (int)(fov * 11.37F));
    }

    public static void setYOffset(float offset)
    {
        // Converted to fixed point as offset * 5 * 4096; for example, 0.5 becomes 10240.
        yOffset = (int)(offset * 5F * 4096F);
    }

    public final void setNode(Node node)
    {
        this.node = node;
        if(this.node != null)
            this.node.setTextureSlot(slot);
    }

    public final void setFrame(long textureId, int animFrame)
    {
        slot.load(textureId, animFrame);
        textureDirty = true;
    }

    public final void update()
    {
        slot.clear();
    }

    public final void updateTransform()
    {
        transform.set(Camera.viewTrans);
        // yOffset is static, so setYOffset moves every SceneView at its next updateTransform.
        transform.m13 += yOffset;
    }

    private Figure getFigure()
    {
        Figure figure;
        Texture texture;
        if((figure = node.figure) != null && slot != null && (texture = slot.texture) != null)
            if(figure.getTexture() == null || textureDirty)
            {
                figure.setTexture(texture);
                textureDirty = false;
            }
        return figure;
    }

    public final void render(Graphics3D graphics3d)
    {
        Viewport.update();
        layout.setCenter(Viewport.getCenterX(), Viewport.getCenterY());
        graphics3d.renderFigure(getFigure(), Viewport.getX(), Viewport.getY(), layout, slot.effect);
        graphics3d.flush();
    }
}
