package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font renderer for 0-terminated byte strings. Byte 124 (|) is never drawn; wrapText also
 * treats {, } and ~ as alignment markers.
 */
public final class TextRenderer2 {
    public TextRenderer2() {
        spacing = 0;
        proportional = true;
    }

    public final void init(FrameImage fontImage, int charSpacing, int charHeight, int rotation) {
        this.font = fontImage;
        // Only the low four bits are kept; for example, 0x13 becomes 3.
        this.rotation = rotation & 0x0F;
        this.charSpacing = charSpacing;
        this.lineHeight = charHeight;
        this.lineWidth = 0;
    }

    /**
     * data is a font file: the FrameImage frame table as big-endian shorts (the glyph count, then
     * six per glyph), followed by the PNG that holds the glyphs.
     */
    public final void load(byte[] data, int charSpacing, int charHeight, int rotation) {
        short[] frames = new short[1 + 6 * BufferUtils.readShortBE(data, 0)];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = BufferUtils.readShortBE(data, i * 2);
        }
        FrameImage fontImage = new FrameImage();
        fontImage.load(Image.createImage(data, frames.length * 2, data.length - frames.length * 2), frames);
        init(fontImage, charSpacing, charHeight, rotation);
    }

    /**
     * Bytes 32..95 map to glyphs 0..63, and bytes below 32 or equal to 124 map to 0. All other
     * bytes map to 64 plus their position in extendedChars, or to 64 when missing from it; for
     * example, 'A' (65) gives 33 and 193 gives 65.
     */
    private static int charIndex(byte c) {
        // Convert byte to unsigned int (value 0-255)
        int index = c & 0xFF;

        if (index < 32 || index == 124) {
            return 0; // Non-printable or pipe
        } else if (index < 96) {
            return index - 32; // Basic ASCII
        } else {
            // Handle extended characters
            int i = 0;
            while (i < extendedChars.length && index != extendedChars[i]) {
                i++;
            }

            // A character missing from the table maps to glyph 64
            if (i < extendedChars.length) {
                return 0x40 + i;
            } else {
                return 0x40;
            }
        }
    }

    public final int measure(ByteString s) {
        return measure(s.text);
    }

    /**
     * bytes must contain a 0, and an empty string measures 0. spacing is added after every glyph,
     * including the last.
     */
    public final int measure(byte[] bytes) {
        int totalWidth = 0;
        // Stops at the first null byte
        for (int i = 0; bytes[i] != 0; i++) {
            // Calls the charIndex helper function
            int glyphIdx = charIndex(bytes[i]);
            // Calls the glyphWidth method of the font object
            int width = font.getWidth(glyphIdx);

            // Zero-width glyphs in proportional mode advance by half the character spacing
            if (width == 0 && proportional) {
                totalWidth += charSpacing / 2 + spacing;
            } else {
                totalWidth += width + spacing;
            }
        }
        return totalWidth;
    }

    private int glyphAdvance(byte c) {
        int glyphIdx = charIndex(c);
        int width = font.getWidth(glyphIdx);
        return width; // Raw width; spacing is added by the caller
    }

    /**
     * Returns the advance. For example, with charSpacing 8 and spacing 1, a zero-width glyph
     * advances 5 in proportional mode, and every glyph advances 8 otherwise.
     */
    public final int drawChar(Graphics graph, int x, int y, byte c) {
        int glyphIndex = charIndex(c);

        // Call the font's glyph drawing method
        font.drawFrame(graph, x, y, glyphIndex, rotation);

        // Calculate and return horizontal advance
        if (proportional) {
            int charWidth = font.getWidth(glyphIndex);
            // Zero-width glyphs advance by half the character spacing
            return (charWidth == 0 ? charSpacing / 2 : charWidth) + spacing;
        } else {
            // Fixed width advance
            return charSpacing;
        }
    }

    public final int drawFormatted(Graphics graph, int x, int y, ByteString str) {
        return drawText(graph, x, y, str.text);
    }

    public final int drawLabelId(Graphics graph, int x, int y, int id) {
        return drawText(graph, x, y, Labels.entries[id].text);
    }

    /**
     * lineWidth ends as the drawn width in horizontal mode and stays 0 in vertical mode. The
     * return value is the next line's Y, or the next column's X when vertical.
     */
    public final int drawText(Graphics gfx, int baseX, int baseY, byte[] textStr) {
        this.lineWidth = 0; // Reset line width accumulator

        int alignOffset = 0; // Horizontal offset applied directly to baseX for alignment
        int charIdx = 0; // Current character index in the input textStr
        int currentY = baseY; // Tracks the vertical position for drawing

        // Calculate alignment offset
        switch (align) {
        case 1: // Center
        {
            int totalWidth = measure(textStr);
            // For example, a width of 41 gives an offset of -20.
            alignOffset = -(totalWidth >> 1); // Shift left by half width for center
            break;
        }
        case 2: // Right
        {
            int totalWidth = measure(textStr);
            alignOffset = -totalWidth; // Shift left by full width
            break;
        }
        default: // Case 0 (Left) and others start with offset 0
            break;
        }

        // Rendering logic based on rotation
        switch (rotation) {
        default: // Horizontal rendering until the null terminator
            while (textStr[charIdx] != 0) {
                byte currentByte = textStr[charIdx];

                if (currentByte == 124) {
                    // Pipe characters are skipped
                    lineWidth += 0;
                } else {
                    // Draw normal character at current logical position + alignment
                    int advance = drawChar(gfx, baseX + lineWidth + alignOffset, currentY, currentByte);
                    // Update logical width based on advance
                    lineWidth += advance;
                }
                charIdx++; // Move to next character in input
            }
            // Return the Y position of the next line
            return currentY + lineHeight;

        case 90: // Nothing is drawn
            return 0;

        case 180: // Nothing is drawn
            return 0;

        case 270: // Vertical rendering
            while (textStr[charIdx] != 0) {
                byte currentByte = textStr[charIdx];

                if (currentByte != 124) { // Don't draw pipes
                    // Draw char at current logical Y position + alignment offset
                    int advance = drawChar(gfx, baseX + alignOffset, currentY, currentByte);
                    // Update logical height based on advance
                    currentY += advance; // Moves DOWN the screen
                }
                charIdx++;
            }
            // Return the X position of the next column
            return baseX - lineHeight;
        }
    }

    public final int drawNumber(Graphics gfx, int x, int y, int number, int minDigits) {
        return formatAndDraw(gfx, x, y, number, minDigits);
    }

    // Internal helper method to draw formatted numbers
    private int formatAndDraw(Graphics gfx, int x, int y, int number, int minDigits) {
        // numberBuffer is static and shared by every instance. The formatted length must stay at
        // most 20 so the terminator fits.
        int len = BufferUtils.formatLong(number, numberBuffer, 0, minDigits);
        numberBuffer[len] = 0; // Null terminator
        // Now call drawText with the populated buffer
        return drawText(gfx, x, y, numberBuffer);
    }

    /**
     * drawText still adds its own alignment offset on top of this shift, and it recomputes
     * lineWidth.
     */
    public final int drawCentered(Graphics gfx, int centerX, int y, byte[] textStr) {
        this.lineWidth = measure(textStr);

        // Offset X to center the text manually
        drawText(gfx, centerX - (this.lineWidth >> 1), y, textStr);

        // Return next line Y position
        return y + lineHeight;
    }

    public final int drawRightLine(Graphics gfx, int rightX, int y, byte[] textStr) {
        this.lineWidth = measure(textStr);

        // Starts the text at half of the space left between rightX and the text width
        drawText(gfx, rightX - (this.lineWidth) >> 1, y, textStr);

        return y + lineHeight;
    }

    /**
     * True for |, {, } and ~. These bytes are dropped from the copies that wrapText draws.
     */
    private static boolean isMarker(byte specialChar) {
        // Check if the character is pipe |, or alignment markers {}~
        if (specialChar == 124 || specialChar == 123 || specialChar == 125 || specialChar == 126) {
            return true;
        }
        return false;

    }

    /**
     * Wraps textStr from startIndex into lines lineLength pixels wide, inside an area areaHeight
     * pixels tall. Returns the index where drawing should resume. tempStr must hold a full line
     * plus its terminator; the default buffer is 128 bytes.
     */
    public final int wrapText(Graphics graph, int startX, int startY, int lineLength, int areaHeight, byte[] textStr, byte[] tempStr, int startIndex) {
        // Ends as the absolute index of the terminator, not as a length counted from startIndex.
        int totalTextLength = startIndex; // Index of the null terminator in textStr
        int scanIdx = startIndex; // Index for finding the null terminator
        int lineStartIdx = startIndex; // Start index for the current line segment in textStr
        int currentY = startY; // Current drawing Y position
        this.lineCount = 0;
        this.maxWidth = 0;

        // Allocate temp buffer if not provided
        if (tempStr == null) {
            tempStr = new byte[128];
        }

        // Find the null terminator in textStr
        while (textStr[scanIdx++] != 0) {
            totalTextLength++;
        }

        // Main loop processing the text string, one line per pass
        while (lineStartIdx < totalTextLength) {
            int segmentLength = 0; // Characters up to the chosen break point
            int segmentWidth = 0; // Pixel width measured so far
            int charProcessIdx = lineStartIdx;

            // Measure until the line is full, the text ends or a pipe forces a break;
            // a full line breaks at the last space seen
            while (segmentWidth < lineLength) {
                if (charProcessIdx >= totalTextLength) {
                    segmentLength = charProcessIdx - lineStartIdx;
                    break;
                }
                byte currentByte = textStr[charProcessIdx];

                if (currentByte == 124) { // | Line break
                    segmentLength = charProcessIdx - lineStartIdx;
                    break;
                }
                // Markers change alignment while the line is being measured, so one anywhere in a
                // line applies to that whole line. The setting also persists after the call.
                if (currentByte == 123) { // { Left align
                    align = 0;
                } else if (currentByte == 125) { // } Right align
                    align = 2;
                } else if (currentByte == 126) { // ~ Center align
                    align = 1;
                } else {
                    // A full line breaks at the last space seen. The space's own width counts
                    // toward the measurement.
                    if (currentByte == 32) {
                        segmentLength = charProcessIdx - lineStartIdx;
                    }

                    int advance = glyphAdvance(currentByte);
                    if (advance == 0 && proportional) {
                        segmentWidth += charSpacing / 2 + spacing;
                    } else {
                        segmentWidth += advance + spacing;
                    }
                }
                charProcessIdx++;
            }

            // Copy the line segment into tempStr, dropping marker characters
            int currentLineLength = 0;
            for (int copyIdx = lineStartIdx; copyIdx < lineStartIdx + segmentLength; copyIdx++) {
                if (copyIdx < totalTextLength && !isMarker(textStr[copyIdx])) {
                    tempStr[currentLineLength++] = textStr[copyIdx];
                }
            }
            tempStr[currentLineLength] = 0; // Null-terminate the temp buffer

            lineStartIdx += segmentLength;
            // Skip the space or marker the line broke at
            if (lineStartIdx < totalTextLength && (textStr[lineStartIdx] == 32 || isMarker(textStr[lineStartIdx]))) {
                lineStartIdx++;
            }

            // Draw the line segment if it still fits in the area
            if (currentY + lineHeight < startY + areaHeight) {
                // Calculate starting X based on alignment
                int drawX;
                if (align == 0) // Left
                    drawX = startX;
                else if (align == 1) // Center
                    drawX = startX + (lineLength >> 1);
                else // Right
                    drawX = startX + lineLength;

                // With graph null, nothing is drawn but currentY still advances.
                if (graph != null) { // Check if we are actually drawing or just measuring
                    drawText(graph, drawX, currentY, tempStr);
                }
                currentY += lineHeight; // Move to the next line Y position
            } else {
                // No more room to draw lines
                return lineStartIdx - segmentLength - 1;
            }
        }

        // Return the index where text should resume
        return lineStartIdx;
    }

    /**
     * Wraps by character count rather than pixels, using maxPixelWidth / charSpacing characters
     * per line. charSpacing must be non-zero. minY and maxY bound the Y positions that get drawn.
     */
    public final int drawWrapped(Graphics graph, int drawX, int startY, byte[] textStr, byte[] tempStr, int maxPixelWidth, boolean useParameterX) {
        int currentTextIndex = 0; // Current reading position in textStr
        int currentLineIndex = 0; // Current writing position in tempStr
        int currentY = startY; // Y position of the last line

        // Initialize return/member variables
        lineCount = 0; // Number of lines
        maxWidth = 0; // Maximum width of any drawn line

        // Calculate max characters per line based on current font spacing
        // Note: This is an approximation based on charSpacing, not actual glyph widths
        int maxCharsPerLine = maxPixelWidth / charSpacing;

        // Find the null terminator and total length of textStr
        int totalTextLength = 0; // Total length of text in textStr (excluding null)
        int tempTextIndex = 0; // Temp index for finding length
        while (textStr[tempTextIndex++] != 0) {
            totalTextLength++; // Count characters until null
        }

        // Check if text fits on a single line (approximate check based on char count)
        if (totalTextLength <= maxCharsPerLine) {

            // Check if the drawing Y position is inside the visible band
            if (startY >= minY && startY + lineHeight < maxY) {

                // Draw the line using the appropriate function
                if (useParameterX) {
                    drawText(graph, drawX, startY, textStr);
                } else {
                    drawRightLine(graph, drawX, startY, textStr);
                }

                lineWidth = measure(textStr);
                maxWidth = lineWidth; // This is the only line, so it's the max width
                lineCount = 1; // Exactly one line drawn
            }

        } else {
            // Text needs to be wrapped onto multiple lines
            while (currentTextIndex < totalTextLength) {
                // Without a space in the window, the line breaks hard at maxCharsPerLine
                // characters.
                int bestBreakIndex = currentTextIndex + maxCharsPerLine; // Start with the max position

                // Find the last space within the maximum line length
                for (int i = currentTextIndex; i < currentTextIndex + maxCharsPerLine; i++) {
                    // Treating positions past the end as spaces keeps the whole tail on the final
                    // line.
                    byte currentChar = (i < totalTextLength) ? textStr[i] : 32; // Use space if beyond text bounds

                    if (currentChar == 32) { // If character is a space
                        bestBreakIndex = i; // Update the best break position to this space
                    }
                }

                // Copy characters from the current position up to the determined break point
                currentLineIndex = 0; // Reset index for the new line buffer

                for (int j = currentTextIndex; j < bestBreakIndex; j++) {
                    if (j < totalTextLength) {
                        tempStr[currentLineIndex++] = textStr[j];
                    }
                }
                tempStr[currentLineIndex] = 0; // Null-terminate the string in tempStr

                currentTextIndex = bestBreakIndex; // Update source index to the break point

                // If the break point was a space, advance past it for the next line's start
                if (bestBreakIndex < totalTextLength && textStr[bestBreakIndex] == 32) {
                    currentTextIndex += 1; // Skip the space
                }

                // Lines are placed one pixel further apart than the line height
                currentY = startY + (lineHeight + 1) * lineCount;

                // Draw the wrapped line if it is inside the visible band
                if (currentY >= minY && currentY + lineHeight < maxY) {
                    if (useParameterX) {
                        drawText(graph, drawX, currentY, tempStr);
                    } else {
                        drawRightLine(graph, drawX, currentY, tempStr);
                    }
                    // Update maxWidth based on the measured width of the drawn line
                    lineWidth = measure(tempStr);
                    // maxWidth counts only lines inside the band, while lineCount counts every
                    // line.
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }

                }

                lineCount++; // Increment the count of lines

            }

        }

        // Return the Y position below the last line
        return currentY + lineHeight;
    }

    private FrameImage font;
    private int charSpacing;
    private int rotation;
    public int align;
    public int lineWidth;
    public int lineHeight;
    public int maxWidth;
    public int lineCount;
    public static int minY;
    public static int maxY;
    public int spacing;
    private boolean proportional;
    public static int[] extendedChars = { 192, 193, 194, 196, 200, 201, 204, 205,
        209, 211, 214, 217, 218, 219, 220, 161, 176, 186, 191
    };
    private static byte[] numberBuffer = new byte[21];
}
