/*
 * Renders the child nodes through Node's renderChildren, then flushes the Graphics3D so their
 * drawing is output straight after.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FlushingRenderer extends Node
{
    public final void renderChildren(final Graphics3D graphics3D, final FigureLayout figureLayout) {
        super.renderChildren(graphics3D, figureLayout);
        graphics3D.flush();
    }
}
