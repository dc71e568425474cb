/*
 * Maths helpers for the game: an approximate arctangent with a quadrant-aware atan2 built on it,
 * an approximate inverse square root, and small clamp, interpolation, near-zero and NaN filters.
 */
package unnamed;

public final class MathUtil {
    
    // Arctangent approximation: range reduction by pi/6 steps followed by a rational fit
    private static double atan(double x) {
        boolean isNegative = false;
        boolean isLarge = false;
        int reductions = 0;
        
        if (x < 0.0) {
            x = -x;
            isNegative = true;
        }
        
        if (x > 1.0) {
            x = 1.0 / x;
            isLarge = true;
        }
        
        // Each pass applies tan(a - pi/6) = (x*sqrt3 - 1)/(x + sqrt3) until x is at most pi/12; x
        // = 1 gives 0.268, then -0.268, two reductions, and adding 2 * pi/6 brings the result back
        // to about pi/4.
        while (x > 0.2617993877991494) {
            x = (x * 1.7320508075688772 - 1.0) * (1.0 / (x + 1.7320508075688772));
            reductions++;
        }
        
        double denominator = x * x + 1.4087812;
        double t = 0.55913709 / denominator + 0.60310579 - 0.05160454 * (x * x);
        t = x * t;
        
        while (reductions > 0) {
            reductions--;
            t += 0.5235987755982988;
        }
        
        // Uses atan(x) = pi/2 - atan(1/x) to undo the inversion made for inputs above 1.
        if (isLarge) {
            t = 1.5707963267948966 - t;
        }
        
        if (isNegative) {
            t = -t;
        }
        
        return t;
    }
    
    /**
     * Returns 0 for (0, 0); for negative x it folds the reduced result around pi, so results stay
     * within -pi to pi.
     */
    public static double atan2(double y, double x) {
        if (y == 0.0 && x == 0.0) {
            return 0.0;
        } else if (x > 0.0) {
            return atan(y / x);
        } else if (x < 0.0) {
            if (y < 0.0) {
                return -(3.141592653589793 - atan(y / x));
            }
            return 3.141592653589793 - atan(-y / x);
        } else {
            return (y < 0.0) ? -1.5707963267948966 : 1.5707963267948966;
        }
    }
    
    // Fast inverse square root with one Newton-Raphson step
    public static float inverseSqrt(float value) {
        int bits = 1597463174 - (Float.floatToIntBits(value) >> 1);
        float result = Float.intBitsToFloat(bits);
        return result * (1.5F - 0.5F * value * result * result);
    }
    
    public static final float clamp(float value, float min, float max) {
        // If min exceeds max, max is returned.
        return Math.min(Math.max(value, min), max);
    }
    
    public static final float lerp(float t, float a, float b) {
        return a + (b - a) * t;
    }
    
    public static final float flushSmall(float value) {
        return (value < 1e-06F && value > -1e-06F) ? 0.0F : value;
    }
    
    public static final boolean isNaN(float value) {
        // NaN is the only float value unequal to itself.
        return value != value;
    }
    
    public static final float nanToZero(float value) {
        return isNaN(value) ? 0.0F : value;
    }
}
