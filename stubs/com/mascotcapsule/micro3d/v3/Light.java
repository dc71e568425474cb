/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer, which is not rebuilt here: only the members
 * this project calls. A directional light with directional and ambient intensities (4096 = 1.0).
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
    private Vector3D direction;
    private int directionalIntensity;
    private int ambientIntensity;

    public Light(Vector3D direction, int directionalIntensity, int ambientIntensity) {
        this.direction = direction;
        this.directionalIntensity = directionalIntensity;
        this.ambientIntensity = ambientIntensity;
    }

    public final void setDirection(Vector3D direction) {
        this.direction = direction;
    }
}
