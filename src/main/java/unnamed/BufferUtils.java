package unnamed;

/**
 * Big-endian and little-endian byte readers, bit helpers, an in-place sort and decimal formatting.
 */
public final class BufferUtils
{
    private static final int[] VERTICES;
    private static final int[] FACE_COLORS;

    /**
     * Two triangles over six fixed vertices at ±10 in x and z. A y scale of 1 keeps the quad flat;
     * n and n2 scale x and z.
     */
    public static final MeshPart createQuad(final float n, final float n2, final int n3, final int n4, final int n5, final int n6) {
        final MeshPart meshPart = new MeshPart(6);
        meshPart.setPositions(BufferUtils.VERTICES, 0, 6);
        meshPart.setFaceColors(BufferUtils.FACE_COLORS, 0, 2);
        meshPart.setUvCoords(new int[] { n3, n6, n3, n4, n5, n6, n3, n4, n5, n6, n5, n4 }, 0, 6);
        meshPart.scale(n / 2.0f, 1.0f, n2 / 2.0f);
        return meshPart;
    }

    // Sorts the range [n, n2] of the array in place
    public static final void sort(final long[] array, final int n, final int n2) {
        int n3 = n;
        int n4 = n2;
        // Bounds are inclusive and the pivot is the middle element. Both bounds must be valid
        // indices, and each side recurses, so depth grows with unbalanced splits.
        final long n5 = array[(n3 + n4) / 2];
        int n6 = n2 + 1;
        int n7 = n - 1;
        while (n7 + 1 < n6) {
            long n8 = array[n3];
            for (; n3 < n6 && n8 < n5; n3++, n8 = array[n3]) {
                n7 = n3;
            }
            long n11;
            while (true) {
                n11 = array[n4];
                if (n7 > n4 || n11 <= n5) {
                    break;
                }
                n6 = n4;
                --n4;
            }
            if (n3 == n4) {
                n7 = n3;
            }
            else if (n3 < n4 && n8 >= n11) {
                array[n3] = n11;
                array[n4] = n8;
                n6 = n4;
                n7 = n3;
                ++n3;
                --n4;
            }
        }
        if (n < n7) {
            sort(array, n, n7);
        }
        if (n6 < n2) {
            sort(array, n6, n2);
        }
    }

    public static final short readShortLE(final byte[] array, final int n) {
        return (short)((array[n] & 0xFF) + ((array[n + 1] & 0xFF) << 8));
    }

    public static final short readShortBE(final byte[] array, final int n) {
        return (short)((array[n + 1] & 0xFF) + ((array[n] & 0xFF) << 8));
    }

    public static final int readIntBE(final byte[] array, final int n) {
        return (array[n + 3] & 0xFF) + ((array[n + 2] & 0xFF) << 8) + ((array[n + 1] & 0xFF) << 16) + ((array[n] & 0xFF) << 24);
    }

    public static final boolean isBitSet(final int n, final int n2) {
        // Java uses only the low 5 bits of n2 as the shift.
        return (n & 1 << n2) != 0x0;
    }

    /**
     * Returns 0 both for 0 and for any value with bit 0 set.
     */
    public static final int indexOfLowestBit(final int n) {
        for (int i = 0; i < 32; ++i) {
            if ((n >> i & 0x1) != 0x0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns 0 both for 0 and for 1.
     */
    public static final int indexOfHighestBit(final int n) {
        for (int i = 0; i < 32; ++i) {
            if ((n << i & Integer.MIN_VALUE) != 0x0) {
                return 31 - i;
            }
        }
        return 0;
    }

    /**
     * Big-endian, the same as readIntBE.
     */
    public static final int readInt(final byte[] array, final int n) {
        return (array[n + 3] & 0xFF) + ((array[n + 2] & 0xFF) << 8) + ((array[n + 1] & 0xFF) << 16) + ((array[n] & 0xFF) << 24);
    }

    public static final short readSignedShortBE(final byte[] array, final int n) {
        // The high byte keeps its sign; the result equals readShortBE's.
        return (short)(array[n] << 8 | (array[n + 1] & 0xFF));
    }

    // Writes the decimal digits of the value, zero-padded to n2 characters; returns the end offset
    public static final int formatLong(long i, final byte[] array, final int n, final int n2) {
        // Digits beyond n2 are dropped, keeping the low ones. E.g. 12345 with n2 = 3 gives "345"
        // and 7 gives "007". The value must not be negative.
        final int n3 = n + n2;
        int j = n;
        // The do-while writes "0" for zero and always writes at least one byte, even when n2 <= 0.
        do {
            array[j++] = (byte)(48L + i % 10L);
            i /= 10L;
        } while (j < n3 && i > 0L);
        while (j < n3) {
            array[j] = 48;
            ++j;
        }
        final int n4 = j;
        // Digits were written lowest first, so the range is reversed.
        for (int k = j - 1, l = n; k > l; --k, ++l) {
            final byte b = array[k];
            array[k] = array[l];
            array[l] = b;
        }
        return n4;
    }

    public static final float readFloat(final Chunk chunk, final int n) {
        return readFloat(chunk.data, n);
    }

    /**
     * Reads a big-endian IEEE float from four bytes.
     */
    public static final float readFloat(final byte[] array, final int n) {
        return Float.intBitsToFloat(readInt(array, n));
    }
    
    static {
        VERTICES = new int[] { -10, 0, -10, -10, 0, 10, 10, 0, -10, -10, 0, 10, 10, 0, -10, 10, 0, 10 };
        FACE_COLORS = new int[] { 0, 0 };
    }
}
