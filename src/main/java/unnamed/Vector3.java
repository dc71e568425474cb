package unnamed;

/**
 * A float vector; the instance methods change this vector in place.
 */
public final class Vector3 {
    public static final Vector3 UP = new Vector3(0.0F, 1.0F, 0.0F);

    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vector3 v) {
        set(v.x, v.y, v.z);
    }

    public final void add(float x, float y, float z) {
        set(this.x + x, this.y + y, this.z + z);
    }

    public final void add(Vector3 v) {
        add(v.x, v.y, v.z);
    }

    public final void subtract(Vector3 v) {
        add(-v.x, -v.y, -v.z);
    }

    public final void scale(float f) {
        set(x * f, y * f, z * f);
    }

    public final float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * A zero vector has no direction and becomes NaN.
     */
    public final void normalize() {
        scale(1.0F / length());
    }

    /**
     * dest = a - b; dest may be a or b.
     */
    public static void subtract(Vector3 dest, Vector3 a, Vector3 b) {
        dest.set(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * dest = a x b; dest may be a or b.
     */
    public static void cross(Vector3 dest, Vector3 a, Vector3 b) {
        dest.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }
}
