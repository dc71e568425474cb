/*
 * Places a camera relative to a car. attach picks a pair of keyframe offsets by the remaining
 * time, blends them, scales them by 20, turns the result by the car's rotation, adds the car's
 * position and aims the camera at the car. The static update(CarInfo) must store the car's matrix
 * before attach runs.
 */
package unnamed;

public final class CameraPath extends FloatTable
{
    private static final Vector3 keyframes[] = {
        new Vector3(1.0F, 10F, 1.0F),  new Vector3(0.0F, 1.0F, 7F),  new Vector3(3F, 2.0F, 7F),  new Vector3(6F, 5F, -4F)
    };
    private static Vector3 position = new Vector3();
    private static Vector3 offset = new Vector3();
    private static Matrix carMatrix;

    public final void update()
    {
        attach();
    }

    public static void update(CarInfo car)
    {
        carMatrix = car.transform;
    }


    public final void attach()
    {
        // The keyframes form two pairs, so each pair covers 2500 ms. A remaining time of 3750
        // gives time 1.5, seg 1, frac 0.5 and the pair at index 0.
        float segmentDuration = 5000 / (keyframes.length / 2);
        float time = AppSettings.remainingTime / segmentDuration;
        int seg = (int)time;
        float frac = time - (float)seg;

        int i = keyframes.length / 2 - 1 - seg;
        i *= 2;
        if(i < 0)
            i = 0;
        else
        if(i >= keyframes.length)
            i = keyframes.length - 2;

        float weight = 1.0F - frac;
        float lx = MathUtil.lerp(weight, keyframes[i].x, keyframes[i + 1].x);
        float ly = MathUtil.lerp(weight, keyframes[i].y, keyframes[i + 1].y);
        float lz = MathUtil.lerp(weight, -keyframes[i].z, -keyframes[i + 1].z);
        lx *= 20F;
        ly *= 20F;
        lz *= 20F;

        offset.set(carMatrix.m03, carMatrix.m13, carMatrix.m23);
        position.set(offset);
        position.x += lx * carMatrix.m00 + ly * carMatrix.m10 + lz * carMatrix.m20;
        position.y += lx * carMatrix.m01 + ly * carMatrix.m11 + lz * carMatrix.m21;
        position.z += lx * carMatrix.m02 + ly * carMatrix.m12 + lz * carMatrix.m22;

        Matrix.lookAt(super.matrix, position, offset, Vector3.UP);
    }
}
