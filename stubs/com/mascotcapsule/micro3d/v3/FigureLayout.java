/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer, which is not rebuilt here: only the members
 * this project calls. Holds the transform, the screen centre and the projection a figure is drawn
 * with.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans affineTrans;
    private int centerX;
    private int centerY;
    private int parallelWidth;
    private int parallelHeight;
    private int zNear;
    private int zFar;
    private int angle;
    /** true after setPerspective, false after setParallelSize. */
    private boolean perspective;

    public final AffineTrans getAffineTrans() {
        return affineTrans;
    }

    public final void setAffineTrans(AffineTrans affineTrans) {
        this.affineTrans = affineTrans;
    }

    public final void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public final void setParallelSize(int width, int height) {
        parallelWidth = width;
        parallelHeight = height;
        perspective = false;
    }

    /** angle: 4096 units per full turn. */
    public final void setPerspective(int zNear, int zFar, int angle) {
        this.zNear = zNear;
        this.zFar = zFar;
        this.angle = angle;
        perspective = true;
    }
}
