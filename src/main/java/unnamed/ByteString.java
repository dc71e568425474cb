package unnamed;

/**
 * A 0-terminated byte string, as the bitmap fonts draw it. fill, delete and the copy constructor
 * keep text exactly one terminator longer than its content.
 */
public final class ByteString {
    public byte[] text;

    public ByteString(byte[] source) {
        text = new byte[length(source) + 1];
        System.arraycopy(source, 0, text, 0, text.length - 1);
    }

    // Bytes before the first 0, or the whole array when it has none.
    private static int length(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return length;
    }

    /**
     * Position of the first match of pattern at or after from, or -1.
     */
    public final int indexOf(byte[] pattern, int from) {
        for (int pos = from; text[pos] != 0; pos++) {
            int matched = 0;
            while (matched < pattern.length && text[pos + matched] == pattern[matched]) {
                matched++;
            }
            if (matched == pattern.length) {
                return pos;
            }
        }
        return -1;
    }

    // Removes the bytes from start up to, not including, end.
    public final void delete(int start, int end) {
        byte[] result = new byte[text.length - (end - start)];
        System.arraycopy(text, 0, result, 0, start);
        System.arraycopy(text, end, result, start, text.length - end);
        text = result;
    }

    /**
     * Replaces the next delimiter with bytes, up to their first 0. Example: "# OF #" filled with
     * "3" and then "5" reads "3 OF 5". With no delimiter left the text stays as it is.
     */
    public final void fill(byte[] bytes, byte[] delimiter) {
        int pos = indexOf(delimiter, 0);
        if (pos < 0) {
            return;
        }
        int length = length(bytes);
        byte[] result = new byte[text.length - delimiter.length + length];
        System.arraycopy(text, 0, result, 0, pos);
        System.arraycopy(bytes, 0, result, pos, length);
        System.arraycopy(text, pos + delimiter.length, result, pos + length, text.length - pos - delimiter.length);
        text = result;
    }
}
