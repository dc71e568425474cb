package unnamed;

/**
 * Overlap test on a car's bounds: {minX, minZ, maxX, maxZ} on the ground plane.
 */
public final class Collision {
    public static boolean overlaps(float[] a, float[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
