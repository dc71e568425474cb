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
     * width and depth scale x and z.
     */
    public static final MeshPart createQuad(final float width, final float depth, final int left, final int top, final int right, final int bottom) {
        final MeshPart meshPart = new MeshPart(6);
        meshPart.setPositions(BufferUtils.VERTICES, 0, 6);
        meshPart.setFaceColors(BufferUtils.FACE_COLORS, 0, 2);
        meshPart.setUvCoords(new int[] { left, bottom, left, top, right, bottom, left, top, right, bottom, right, top }, 0, 6);
        meshPart.scale(width / 2.0f, 1.0f, depth / 2.0f);
        return meshPart;
    }

    // Sorts the range [first, last] of the array in place
    public static final void sort(final long[] keys, final int first, final int last) {
        int left = first;
        int right = last;
        // Bounds are inclusive and the pivot is the middle element. Both bounds must be valid
        // indices, and each side recurses, so depth grows with unbalanced splits.
        final long pivot = keys[(left + right) / 2];
        int rightStart = last + 1;
        int leftEnd = first - 1;
        while (leftEnd + 1 < rightStart) {
            long leftKey = keys[left];
            for (; left < rightStart && leftKey < pivot; left++, leftKey = keys[left]) {
                leftEnd = left;
            }
            long rightKey;
            while (true) {
                rightKey = keys[right];
                if (leftEnd > right || rightKey <= pivot) {
                    break;
                }
                rightStart = right;
                --right;
            }
            if (left == right) {
                leftEnd = left;
            }
            else if (left < right && leftKey >= rightKey) {
                keys[left] = rightKey;
                keys[right] = leftKey;
                rightStart = right;
                leftEnd = left;
                ++left;
                --right;
            }
        }
        if (first < leftEnd) {
            sort(keys, first, leftEnd);
        }
        if (rightStart < last) {
            sort(keys, rightStart, last);
        }
    }

    public static final short readShortLE(final byte[] bytes, final int offset) {
        return (short)((bytes[offset] & 0xFF) + ((bytes[offset + 1] & 0xFF) << 8));
    }

    public static final short readShortBE(final byte[] bytes, final int offset) {
        return (short)((bytes[offset + 1] & 0xFF) + ((bytes[offset] & 0xFF) << 8));
    }

    public static final int readIntBE(final byte[] bytes, final int offset) {
        return (bytes[offset + 3] & 0xFF) + ((bytes[offset + 2] & 0xFF) << 8) + ((bytes[offset + 1] & 0xFF) << 16) + ((bytes[offset] & 0xFF) << 24);
    }

    public static final boolean isBitSet(final int value, final int bit) {
        // Java uses only the low 5 bits of bit as the shift.
        return (value & 1 << bit) != 0x0;
    }

    /**
     * Returns 0 both for 0 and for any value with bit 0 set.
     */
    public static final int indexOfLowestBit(final int value) {
        for (int i = 0; i < 32; ++i) {
            if ((value >> i & 0x1) != 0x0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns 0 both for 0 and for 1.
     */
    public static final int indexOfHighestBit(final int value) {
        for (int i = 0; i < 32; ++i) {
            if ((value << i & Integer.MIN_VALUE) != 0x0) {
                return 31 - i;
            }
        }
        return 0;
    }

    /**
     * Big-endian, the same as readIntBE.
     */
    public static final int readInt(final byte[] bytes, final int offset) {
        return (bytes[offset + 3] & 0xFF) + ((bytes[offset + 2] & 0xFF) << 8) + ((bytes[offset + 1] & 0xFF) << 16) + ((bytes[offset] & 0xFF) << 24);
    }

    public static final short readSignedShortBE(final byte[] bytes, final int offset) {
        // The high byte keeps its sign; the result equals readShortBE's.
        return (short)(bytes[offset] << 8 | (bytes[offset + 1] & 0xFF));
    }

    // Writes the decimal digits of the value, zero-padded to width characters; returns the end offset
    public static final int formatLong(long value, final byte[] buffer, final int offset, final int width) {
        // Digits beyond width are dropped, keeping the low ones. E.g. 12345 with width = 3 gives "345"
        // and 7 gives "007". The value must not be negative.
        final int end = offset + width;
        int j = offset;
        // The do-while writes "0" for zero and always writes at least one byte, even when width <= 0.
        do {
            buffer[j++] = (byte)(48L + value % 10L);
            value /= 10L;
        } while (j < end && value > 0L);
        while (j < end) {
            buffer[j] = 48;
            ++j;
        }
        // Digits were written lowest first, so the range is reversed.
        for (int k = j - 1, l = offset; k > l; --k, ++l) {
            final byte digit = buffer[k];
            buffer[k] = buffer[l];
            buffer[l] = digit;
        }
        return j;
    }

    public static final float readFloat(final Chunk chunk, final int offset) {
        return readFloat(chunk.data, offset);
    }

    /**
     * Reads a big-endian IEEE float from four bytes.
     */
    public static final float readFloat(final byte[] bytes, final int offset) {
        return Float.intBitsToFloat(readInt(bytes, offset));
    }
    
    static {
        VERTICES = new int[] { -10, 0, -10, -10, 0, 10, 10, 0, -10, -10, 0, 10, 10, 0, -10, 10, 0, 10 };
        FACE_COLORS = new int[] { 0, 0 };
    }
}
