/*
 * Draws a mesh with a parallel projection sized to the viewport and centred on it, but only when a
 * texture slot holding a texture is set.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureRenderer extends MeshPart implements Drawable {

    public FigureRenderer() {}

    private FigureLayout layout = new FigureLayout();

    public final void prepare() {}

    public final void draw(Graphics3D g3d) {
        // Refreshes the viewport before its size and centre are read.
        Viewport.update();
        int vpW = Viewport.width();
        int vpH = Viewport.height();

        if (textureSlot != null) {

            if (textureSlot.texture != null) {

                int centerX = Viewport.centerX();
                int centerY = Viewport.centerY();

                this.layout.setParallelSize(vpW, vpH);
                this.layout.setCenter(centerX, centerY);

                renderChildren(g3d, this.layout);

                // Sends the queued primitives to the screen.
                g3d.flush();
            }
        }
    }
}
