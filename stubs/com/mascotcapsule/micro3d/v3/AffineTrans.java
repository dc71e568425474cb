/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer, which is not rebuilt here: only the members
 * this project calls. A 3x4 affine transform in fixed point (4096 = 1.0); the translation column
 * m03, m13, m23 is in plain units.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    /** The identity. */
    public AffineTrans() {
        m00 = m11 = m22 = 4096;
    }

    public AffineTrans(int m00, int m01, int m02, int m03, int m10, int m11, int m12, int m13,
            int m20, int m21, int m22, int m23) {
        set(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
    }

    public final void set(int m00, int m01, int m02, int m03, int m10, int m11, int m12, int m13,
            int m20, int m21, int m22, int m23) {
        this.m00 = m00; this.m01 = m01; this.m02 = m02; this.m03 = m03;
        this.m10 = m10; this.m11 = m11; this.m12 = m12; this.m13 = m13;
        this.m20 = m20; this.m21 = m21; this.m22 = m22; this.m23 = m23;
    }

    public final void set(AffineTrans a) {
        set(a.m00, a.m01, a.m02, a.m03, a.m10, a.m11, a.m12, a.m13, a.m20, a.m21, a.m22, a.m23);
    }

    /** this = a * b (b applied first). this may be a or b. */
    public final void mul(AffineTrans a, AffineTrans b) {
        set(dot(a.m00, a.m01, a.m02, b.m00, b.m10, b.m20), dot(a.m00, a.m01, a.m02, b.m01, b.m11, b.m21),
                dot(a.m00, a.m01, a.m02, b.m02, b.m12, b.m22), dot(a.m00, a.m01, a.m02, b.m03, b.m13, b.m23) + a.m03,
                dot(a.m10, a.m11, a.m12, b.m00, b.m10, b.m20), dot(a.m10, a.m11, a.m12, b.m01, b.m11, b.m21),
                dot(a.m10, a.m11, a.m12, b.m02, b.m12, b.m22), dot(a.m10, a.m11, a.m12, b.m03, b.m13, b.m23) + a.m13,
                dot(a.m20, a.m21, a.m22, b.m00, b.m10, b.m20), dot(a.m20, a.m21, a.m22, b.m01, b.m11, b.m21),
                dot(a.m20, a.m21, a.m22, b.m02, b.m12, b.m22), dot(a.m20, a.m21, a.m22, b.m03, b.m13, b.m23) + a.m23);
    }

    /** The point v carried through this transform, as a new vector. */
    public final Vector3D transform(Vector3D v) {
        return new Vector3D(dot(m00, m01, m02, v.x, v.y, v.z) + m03, dot(m10, m11, m12, v.x, v.y, v.z) + m13,
                dot(m20, m21, m22, v.x, v.y, v.z) + m23);
    }

    /**
     * A view transform for an eye at position looking along the direction look, with up as the
     * upward hint: rows are the right, down and look axes (unit length 4096), and the eye maps
     * to the origin.
     */
    public final void lookAt(Vector3D position, Vector3D look, Vector3D up) {
        int[] z = unit(look.x, look.y, look.z);
        int[] x = unit(cross(z[1], z[2], up.y, up.z), cross(z[2], z[0], up.z, up.x), cross(z[0], z[1], up.x, up.y));
        int[] y = {cross(z[1], z[2], x[1], x[2]) >> 12, cross(z[2], z[0], x[2], x[0]) >> 12, cross(z[0], z[1], x[0], x[1]) >> 12};
        set(x[0], x[1], x[2], -dot(x[0], x[1], x[2], position.x, position.y, position.z),
                y[0], y[1], y[2], -dot(y[0], y[1], y[2], position.x, position.y, position.z),
                z[0], z[1], z[2], -dot(z[0], z[1], z[2], position.x, position.y, position.z));
    }

    private static int dot(int a0, int a1, int a2, int b0, int b1, int b2) {
        return (int) (((long) a0 * b0 + (long) a1 * b1 + (long) a2 * b2) >> 12);
    }

    /** One component of a cross product: a1 * b2 - a2 * b1. */
    private static int cross(int a1, int a2, int b1, int b2) {
        return (int) ((long) a1 * b2 - (long) a2 * b1);
    }

    private static int[] unit(int x, int y, int z) {
        double len = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        return new int[] {(int) (x * 4096 / len), (int) (y * 4096 / len), (int) (z * 4096 / len)};
    }
}
