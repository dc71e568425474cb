/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer, which is not rebuilt here: only the members
 * this project calls. Keeps the bytes it is made from (any non-empty data is accepted), its
 * texture and its current posture.
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {
    public final byte[] data;
    private Texture texture;
    private ActionTable actionTable;
    private int action;
    private int frame;

    public Figure(byte[] data) {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException("empty figure data");
        this.data = data;
    }

    public final Texture getTexture() {
        return texture;
    }

    public final void setTexture(Texture texture) {
        this.texture = texture;
    }

    /** frame is in 16.16 fixed point. */
    public final void setPosture(ActionTable actionTable, int action, int frame) {
        this.actionTable = actionTable;
        this.action = action;
        this.frame = frame;
    }
}
