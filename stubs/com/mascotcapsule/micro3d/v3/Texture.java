/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer, which is not rebuilt here: only the members
 * this project calls. Keeps the bytes it is made from; any non-empty data is accepted.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture {
    public final byte[] data;
    public final boolean forModel;

    public Texture(byte[] data, boolean forModel) {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException("empty texture data");
        this.data = data;
        this.forModel = forModel;
    }
}
