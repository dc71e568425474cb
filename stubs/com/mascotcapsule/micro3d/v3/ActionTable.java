/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer, which is not rebuilt here: only the members
 * this project calls. Keeps the bytes it is made from; any non-empty data is accepted, and byte i
 * (unsigned) is read as the frame count of action i.
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
    public final byte[] data;

    public ActionTable(byte[] data) {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException("empty action table data");
        this.data = data;
    }

    /** The frame count of the action in 16.16 fixed point. */
    public final int getNumFrames(int action) {
        return (data[action] & 0xFF) << 16;
    }
}
