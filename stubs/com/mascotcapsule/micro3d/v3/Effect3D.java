/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer, which is not rebuilt here: only the members
 * this project calls. The drawing effect: light, shading, toon flag, sphere map, transparency.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    private Light light;
    private int shading;
    private boolean toonShading;
    private Texture sphereMap;
    private boolean transparency;

    public Effect3D() {
    }

    public Effect3D(Light light, int shading, boolean toonShading, Texture sphereMap) {
        this.light = light;
        this.shading = shading;
        this.toonShading = toonShading;
        this.sphereMap = sphereMap;
    }

    public final Light getLight() {
        return light;
    }

    public final void setTransparency(boolean transparency) {
        this.transparency = transparency;
    }
}
