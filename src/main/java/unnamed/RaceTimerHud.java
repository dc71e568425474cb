/*
 * Draws the race HUD with lcdui Graphics: a dial image with a needle and a three-digit readout,
 * the position and lap counters, up to three time rows with coloured label boxes, and a polyline
 * with point markers placed from a shared origin. Most state is static and shared by all
 * instances, including the row flags, the origin, the blink timers and shakeOffset. triggerShake
 * sets shakeOffset to -100 and updateShake eases it back to 0; meanwhile the dial slides right,
 * and the time rows and polyline slide left. loadLabels must run before renderTimes, whose label
 * boxes draw its images, and computeMax must run before the constructor, which reads maxY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceTimerHud
{
    public Image image;
    /**
     * One image per decimal digit, indexed by the digit value in drawDigits.
     */
    public Image[] digitImages;
    private int posX;
    private int posY;
    /**
     * While now is before this, a positive delta row blinks.
     */
    public long flashUntil;
    /**
     * Keeps the timer prompt drawn under the delta row until the first frame after flashUntil
     * passes.
     */
    public boolean flashing;
    /**
     * Offset added to every polyline and marker point.
     */
    private static int originX;
    private static int originY;
    public static int maxX;
    public static int maxY;
    /**
     * Value shown by both the needle and the readout; drawDigits needs it in 0..999.
     */
    private int angle;
    public static long blinkDeadline;
    public static boolean blinkOn;
    public static final byte[] timeChars;
    /**
     * 0 at rest; negative values shift the HUD parts, e.g. -100 moves the dial 100 px right and
     * the time rows and polyline 100 px left.
     */
    private static int shakeOffset;
    private static Image[] labelImages;
    private static int labelWidth;
    private static int labelHeight;
    /**
     * The best row shows bestTime, not the caller's time, until renderTimes gets a now past this.
     */
    private static long timeoutDeadline;
    /**
     * -1 when no best time has been set.
     */
    private static long bestTime;
    /**
     * Scratch for the hundreds, tens and units of drawDigits, shared by all instances.
     */
    private static int[] digits;
    public static boolean showSecondRow;
    public static boolean showFirstRow;
    public static boolean showLapRow;
    public static boolean showBestRow;
    public static boolean showDeltaRow;
    public static boolean enabled;
    public static boolean visible;

    public RaceTimerHud() {
        this.digitImages = new Image[10];
        this.flashing = false;
        final long[] digitKeys = { 152852979646584L, 153202506780029L, 153538881907320L, 153893370732954L, 154255719479814L, 154626738684533L, 154974792871733L, 155328743311878L, 155679498274647L, 156031475535498L };
        for (int i = 0; i < 10; ++i) {
            this.digitImages[i] = Game.resources.loadImage(148984109581122L, digitKeys[i]);
        }
        this.image = Game.resources.getImage(167983515099026L);
        // Places the dial 2 px from the right edge and 12 px above the bottom edge.
        this.setPosition(Game.getScreenWidth() - this.image.getWidth() - 2, Game.getScreenHeight() - this.image.getHeight() - 12);
        // Uses whatever maxY holds at this moment; a later computeMax does not move the
        // origin.
        setOrigin(2, Game.getScreenHeight() - RaceTimerHud.maxY - 4);
    }

    public final void setAngle(final int value) {
        this.angle = value;
        // With option 13 equal to 1, the value is scaled by 412/256; e.g. 100 becomes 41200 >> 8 =
        // 160.
        if (AppSettings.options[13] == 1) {
            this.angle = this.angle * 412 >> 8;
        }
    }

    public static void setBestTime(final long bestTime) {
        RaceTimerHud.bestTime = bestTime;
        // The deadline is 3000 ms past AppSettings.elapsed; renderTimes compares it with its own
        // now argument.
        RaceTimerHud.timeoutDeadline = AppSettings.elapsed + 3000L;
    }

    /**
     * Negative deadlines are already past for any non-negative clock, so the best row uses the
     * caller's time and drawRows toggles blinkOn on its first blinking frame.
     */
    public static void reset() {
        RaceTimerHud.bestTime = -1L;
        RaceTimerHud.timeoutDeadline = -3000L;
        RaceTimerHud.blinkDeadline = -600L;
    }

    /**
     * Each call moves the offset 10 toward 0 and clamps it there, so -100 from triggerShake is
     * back to rest after 10 calls; snap ends the shake at once.
     */
    public static void updateShake(final boolean snap) {
        if (snap) {
            RaceTimerHud.shakeOffset = 0;
            return;
        }
        RaceTimerHud.shakeOffset += 10;
        if (RaceTimerHud.shakeOffset > 0) {
            RaceTimerHud.shakeOffset = 0;
        }
    }

    public static void triggerShake() {
        RaceTimerHud.shakeOffset = -100;
    }

    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Input is flat x,y pairs; an odd length throws on points[i + 1]. The maxima start at 0, so
     * empty or all-negative input gives 0.
     */
    public static void computeMax(final int[] points) {
        RaceTimerHud.maxX = 0;
        RaceTimerHud.maxY = 0;
        for (int i = 0; i < points.length; i += 2) {
            if (RaceTimerHud.maxX < points[i]) {
                RaceTimerHud.maxX = points[i];
            }
            if (RaceTimerHud.maxY < points[i + 1]) {
                RaceTimerHud.maxY = points[i + 1];
            }
        }
    }

    public static void setOrigin(final int originX, final int originY) {
        RaceTimerHud.originX = originX;
        RaceTimerHud.originY = originY;
    }

    public final void render(final Graphics graphics) {
        if (RaceTimerHud.visible) {
            // Subtracting the negative offset pushes the dial right during a shake.
            final int x = this.posX + -RaceTimerHud.shakeOffset;
            graphics.drawImage(this.image, x, this.posY, 0);
            // The readout sits at (14, 26) inside the dial and drops leading zeros, since pad is
            // 0.
            this.drawDigits(graphics, x + 14, this.posY + 26, this.angle, 0);
            // The needle angle is 150 plus the value, wrapped past 360 and capped at 30, so it
            // sweeps 240 degrees: value 0 gives 150, 200 gives 350 and 300 gives 450 - 360 = 90,
            // which is capped to 30.
            int angle = 150 + this.angle;
            if (angle >= 360) {
                if ((angle -= 360) > 30) {
                    angle = 30;
                }
            }
            graphics.setColor(16728128);
            // From a pivot at (19, 19) in the dial, trigTable entry angle + 90 gives the x offset
            // and entry angle the y offset, each shifted right by 4.
            graphics.drawLine(x + 19, this.posY + 19, x + 19 + (TextRenderer.trigTable[angle + 90] >> 4), this.posY + 19 + (TextRenderer.trigTable[angle] >> 4));
        }
    }

    public final void renderTimes(final Graphics graphics, final long now, final long lapRowTime, final long bestRowTime, final long deltaRowTime) {
        if (RaceTimerHud.showLapRow || RaceTimerHud.showDeltaRow || RaceTimerHud.showBestRow) {
            final int labelHeight = RaceTimerHud.labelHeight;
            // Rows are stacked 22 px apart from y = 14, and a hidden row takes no space; e.g. with
            // the lap row off, the best row is drawn at 14.
            int rowY = 14;
            final int labelWidth = RaceTimerHud.labelWidth;
            if (RaceTimerHud.showLapRow) {
                long time;
                // In race state 2 the lap row shows scene.lapTimes[0] instead of the passed lap time.
                if (AppSettings.state == 2) {
                    time = AppSettings.scene.lapTimes[0];
                }
                else {
                    time = lapRowTime;
                }
                // The row x is shakeOffset itself, so rows slide left off screen during a shake.
                this.drawTimeRow(graphics, RaceTimerHud.shakeOffset, 14, 16, time, labelHeight, labelWidth, 15373840, 15373840);
                rowY += 22;
            }
            if (RaceTimerHud.showBestRow) {
                long shownTime;
                // In race state 2 the stored bestTime is always shown; otherwise it is shown only
                // within the 3000 ms after setBestTime.
                if (RaceTimerHud.timeoutDeadline > now || AppSettings.state == 2) {
                    shownTime = RaceTimerHud.bestTime;
                }
                else {
                    shownTime = bestRowTime;
                }
                this.drawTimeRow(graphics, RaceTimerHud.shakeOffset, rowY, 17, shownTime, labelHeight, labelWidth, 15421454, 15421454);
                rowY += 22;
            }
            if (RaceTimerHud.showDeltaRow) {
                if (deltaRowTime > 0L) {
                    // blink the row while the flash period lasts
                    if (this.flashUntil > now && (now & 0x1FFL) < 256L) {
                        return;
                    }
                    this.drawTimeRow(graphics, RaceTimerHud.shakeOffset, rowY, 18, deltaRowTime, labelHeight, labelWidth, 15470608, 15470608);
                    if (this.flashing) {
                        AppSettings.timer.drawPromptText(graphics, 136);
                        // flashing is cleared only when the row is drawn with a positive time
                        // after flashUntil has passed.
                        if (this.flashUntil <= now) {
                            this.flashing = false;
                            return;
                        }
                    }
                }
                else {
                    // A zero or negative delta shows as 0.
                    this.drawTimeRow(graphics, RaceTimerHud.shakeOffset, rowY, 18, 0L, labelHeight, labelWidth, 15470608, 15470608);
                }
            }
        }
    }

    /**
     * Labels are right-aligned to width - 2 and numbers start at width - 26. In scene mode 3 the
     * first counter blinks every 500 ms while position equals racerCount.
     */
    public static void drawRows(final Graphics graphics, final int lap, final int lapCount, final int position, final int racerCount) {
        if (RaceTimerHud.showFirstRow || RaceTimerHud.showSecondRow) {
            // Rows use font 0 line height; the counters are drawn at a fixed x from the right
            // edge, not aligned to the label.
            final int height = TextRenderer.fonts[0].lineHeight;
            int y = 10;
            int firstNumberX = AppSettings.engine.getWidth() - 26;
            final int labelRight = AppSettings.engine.getWidth() - 2;
            if (RaceTimerHud.showFirstRow) {
                if (AppSettings.scene.raceType == 3 && position == racerCount) {
                    if (AppSettings.elapsed > RaceTimerHud.blinkDeadline) {
                        RaceTimerHud.blinkOn = !RaceTimerHud.blinkOn;
                        RaceTimerHud.blinkDeadline = AppSettings.elapsed + 500L;
                    }
                }
                else {
                    // Outside the blink case, the counter is always visible.
                    RaceTimerHud.blinkOn = true;
                }
                TextRenderer.fonts[0].drawText(graphics, labelRight - TextRenderer.fonts[0].measure(Labels.entries[15]), 10, Labels.entries[15].text);
                y = 10 + (height + 2);
                if (RaceTimerHud.blinkOn) {
                    TextRenderer.fonts[1].drawNumber(graphics, firstNumberX, y, position, 1);
                    // The counter reads position/racerCount: the position at width - 26, the slash
                    // 8 px later, and the total after the slash width plus font 1 spacing.
                    firstNumberX += 8;
                    final int firstTotalX = firstNumberX + TextRenderer.fonts[0].drawChar(graphics, firstNumberX, y, (byte)47);
                    TextRenderer.fonts[0].drawNumber(graphics, firstTotalX + TextRenderer.fonts[1].spacing, y, racerCount, 1);
                }
                // The second row label lands at 10 + height + 2 + 25 when the first row is shown,
                // and at 10 when the first row is hidden.
                y += 25;
            }
            if (RaceTimerHud.showSecondRow) {
                int secondNumberX = AppSettings.engine.getWidth() - 26;
                TextRenderer.fonts[0].drawText(graphics, labelRight - TextRenderer.fonts[0].measure(Labels.entries[14]), y, Labels.entries[14].text);
                y += height + 2;
                // Laps below 1 read as 1, e.g. lap 0 with 3 laps shows 1/3.
                if (lap < 1) {
                    TextRenderer.fonts[1].drawNumber(graphics, secondNumberX, y, 1, 1);
                }
                else {
                    TextRenderer.fonts[1].drawNumber(graphics, secondNumberX, y, lap, 1);
                }
                secondNumberX += 8;
                final int secondTotalX = secondNumberX + TextRenderer.fonts[0].drawChar(graphics, secondNumberX, y, (byte)47);
                TextRenderer.fonts[0].drawNumber(graphics, secondTotalX + TextRenderer.fonts[1].spacing, y, lapCount, 1);
            }
        }
    }

    /**
     * Needs fonts and Labels loaded. It sizes every label box to the widest of entries 16, 17 and
     * 18 plus 5 px, e.g. widths 30, 42 and 38 give 47. Each label is baked onto a bar in the
     * colour its row uses in renderTimes, and index i holds entry 16 + i to match drawLabelBox.
     */
    public static void loadLabels() {
        RaceTimerHud.labelHeight = TextRenderer.fonts[0].lineHeight - 1;
        RaceTimerHud.labelImages = new Image[3];
        int width;
        if ((width = TextRenderer.fonts[0].measure(Labels.entries[16])) < TextRenderer.fonts[0].measure(Labels.entries[17])) {
            width = TextRenderer.fonts[0].measure(Labels.entries[17]);
        }
        if (width < TextRenderer.fonts[0].measure(Labels.entries[18])) {
            width = TextRenderer.fonts[0].measure(Labels.entries[18]);
        }
        RaceTimerHud.labelWidth = width + 5;
        RaceTimerHud.labelImages[0] = Image.createImage(RaceTimerHud.labelWidth, RaceTimerHud.labelHeight);
        final Graphics lapLabelGraphics = RaceTimerHud.labelImages[0].getGraphics();
        fillBar(lapLabelGraphics, 0, 0, RaceTimerHud.labelWidth, RaceTimerHud.labelHeight, 15373840);
        TextRenderer.fonts[0].drawText(lapLabelGraphics, 1, -3, Labels.entries[16].text);
        RaceTimerHud.labelImages[1] = Image.createImage(RaceTimerHud.labelWidth, RaceTimerHud.labelHeight);
        final Graphics bestLabelGraphics = RaceTimerHud.labelImages[1].getGraphics();
        fillBar(bestLabelGraphics, 0, 0, RaceTimerHud.labelWidth, RaceTimerHud.labelHeight, 15421454);
        TextRenderer.fonts[0].drawText(bestLabelGraphics, 1, -3, Labels.entries[17].text);
        RaceTimerHud.labelImages[2] = Image.createImage(RaceTimerHud.labelWidth, RaceTimerHud.labelHeight);
        final Graphics deltaLabelGraphics = RaceTimerHud.labelImages[2].getGraphics();
        fillBar(deltaLabelGraphics, 0, 0, RaceTimerHud.labelWidth, RaceTimerHud.labelHeight, 15470608);
        TextRenderer.fonts[0].drawText(deltaLabelGraphics, 1, -3, Labels.entries[18].text);
    }

    public static void drawPolyline(final Graphics graphics, final int[] points, final int color) {
        // Draws the grey pass too.
        drawPolyline(graphics, points, color, false);
    }

    /**
     * Points are flat x,y pairs relative to the origin and need at least one pair. Unless greyPassOff is
     * set, a grey pass is drawn first, with the coloured pass 1 px to the right. A 4 x 4 square
     * marks the first point.
     */
    public static void drawPolyline(final Graphics graphics, final int[] points, final int color, final boolean greyPassOff) {
        // When disabled, no polyline is drawn at all.
        if (!RaceTimerHud.enabled) {
            return;
        }
        int prevX = points[0];
        int prevY = points[1];
        if (!greyPassOff) {
            graphics.setColor(12632256);
            for (int i = 2; i < points.length; i += 2) {
                // shakeOffset is added here, so during a shake the polyline moves left while the
                // dial moves right.
                graphics.drawLine(RaceTimerHud.originX + prevX + RaceTimerHud.shakeOffset, RaceTimerHud.originY + prevY, RaceTimerHud.originX + points[i] + RaceTimerHud.shakeOffset, RaceTimerHud.originY + points[i + 1]);
                prevX = points[i];
                prevY = points[i + 1];
            }
        }
        graphics.setColor(color);
        prevX = points[0];
        prevY = points[1];
        for (int j = 2; j < points.length; j += 2) {
            graphics.drawLine(RaceTimerHud.originX + prevX + 1 + RaceTimerHud.shakeOffset, RaceTimerHud.originY + prevY, RaceTimerHud.originX + points[j] + 1 + RaceTimerHud.shakeOffset, RaceTimerHud.originY + points[j + 1]);
            prevX = points[j];
            prevY = points[j + 1];
        }
        final int firstX = points[0];
        final int firstY = points[1];
        graphics.setColor(44308);
        // The square spans x - 2 to x + 1, so it is centred on the first point.
        graphics.fillRect(RaceTimerHud.originX + firstX - 2 + RaceTimerHud.shakeOffset, RaceTimerHud.originY + firstY - 2, 4, 4);
    }

    /**
     * Draws a 5 x 5 black square centred on (x, y) relative to the origin, with a 3 x 3 coloured
     * core. Type 0 has its own colour; type 1 gets a second colour only when scene.raceType is 1,
     * and otherwise falls back to the colour used for every other type.
     */
    public static void drawMarker(final Graphics graphics, final int x, final int y, final int type) {
        if (!RaceTimerHud.enabled) {
            return;
        }
        final int left = RaceTimerHud.originX + x - 2 + RaceTimerHud.shakeOffset;
        final int top = RaceTimerHud.originY + y - 2;
        graphics.setColor(0);
        graphics.fillRect(left, top, 5, 5);
        if (type == 0) {
            graphics.setColor(4474111);
        }
        else if (type == 1 && AppSettings.scene.raceType == 1) {
            graphics.setColor(16711680);
        }
        else {
            graphics.setColor(11184810);
        }
        graphics.fillRect(left + 1, top + 1, 3, 3);
    }

    private static void drawLabelBox(final Graphics graphics, final int labelId, final int x, final int y, final int width, final int height, final int color) {
        // labelId is a label id in 16..18. The two stripes repeat the tail that fillBar draws.
        graphics.drawImage(RaceTimerHud.labelImages[labelId - 16], x, y, 0);
        graphics.setColor(color);
        graphics.fillRect(x + width + 1, y, 2, height);
        graphics.fillRect(x + width + 4, y, 1, height);
    }

    /**
     * The label box sits at y, the time bar height + 1 px below it, and the time text 1 px in from
     * x and 3 px above the bar top.
     */
    private void drawTimeRow(final Graphics graphics, final int x, final int y, final int labelId, final long time, final int height, final int width, final int labelColor, final int barColor) {
        drawLabelBox(graphics, labelId, x, y, width, height, labelColor);
        final int barY = y + height + 1;
        fillBar(graphics, x, barY, width, height, barColor);
        drawTime(graphics, 1 + x, barY - 3, time);
    }

    // Draws the time in milliseconds as mm'ss"cc
    public static void drawTime(final Graphics graphics, final int x, final int y, final long time) {
        // E.g. 83456 ms gives seconds 83 % 60 = 23, minutes 1, tenths 834 % 10 = 4 and hundredths
        // 8345 % 10 = 5, so it reads 01'23"45; minutes wrap at 60.
        final int seconds = (int)(time / 1000L % 60L);
        final int minutes = (int)(time / 60000L % 60L);
        RaceTimerHud.timeChars[0] = (byte)(minutes / 10 % 10 + 48);
        RaceTimerHud.timeChars[1] = (byte)(minutes % 10 + 48);
        RaceTimerHud.timeChars[2] = 39;
        RaceTimerHud.timeChars[3] = (byte)(seconds / 10 % 10 + 48);
        RaceTimerHud.timeChars[4] = (byte)(seconds % 10 + 48);
        RaceTimerHud.timeChars[5] = 34;
        RaceTimerHud.timeChars[6] = (byte)(time / 100L % 10L + 48L);
        RaceTimerHud.timeChars[7] = (byte)(time / 10L % 10L + 48L);
        // Spacing goes back to 0 afterwards, not to the value it held before the call.
        TextRenderer.fonts[0].spacing = 1;
        TextRenderer.fonts[0].drawText(graphics, x, y, RaceTimerHud.timeChars);
        TextRenderer.fonts[0].spacing = 0;
    }

    /**
     * Fills the box, then a 2 px stripe after a 1 px gap and a 1 px stripe after another gap, so
     * the total width is width + 5.
     */
    public static void fillBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.fillRect(x + width + 1, y, 2, height);
        graphics.fillRect(x + width + 4, y, 1, height);
    }

    /**
     * value must be in 0..999. Any pad other than 0 keeps leading zeros. Each digit is 4 px wide on a
     * black box with a 1 px margin and 7 px height.
     */
    private void drawDigits(final Graphics graphics, final int x, final int y, final int value, final int pad) {
        int skipped = 0;
        final int hundreds = value / 100;
        RaceTimerHud.digits[0] = hundreds;
        final int belowHundred = value - hundreds * 100;
        final int tens = belowHundred / 10;
        RaceTimerHud.digits[1] = tens;
        RaceTimerHud.digits[2] = belowHundred - tens * 10;
        // without padding, leading zeros are skipped
        if (pad == 0) {
            if (RaceTimerHud.digits[0] == 0) {
                skipped = 1;
            }
            // With both leading zeros, skipped is 2, so 7 draws one digit in a 5 px box and 0
            // draws a single 0.
            if (RaceTimerHud.digits[0] == 0 && RaceTimerHud.digits[1] == 0) {
                skipped = 2;
            }
        }
        graphics.setColor(0);
        graphics.fillRect(x - 1, y - 1, (3 - skipped) * 4 + 1, 7);
        for (int i = skipped; i < 3; ++i) {
            // Shifting left by skipped * 4 starts the remaining digits at x. E.g. 42 unpadded skips one
            // digit and draws "42" in a 9 px box.
            graphics.drawImage(this.digitImages[RaceTimerHud.digits[i]], x + i * 4 - skipped * 4, y, 0);
        }
    }
    
    static {
        RaceTimerHud.blinkDeadline = 0L;
        RaceTimerHud.blinkOn = true;
        timeChars = new byte[10];
        RaceTimerHud.shakeOffset = 0;
        // These defaults hold until loadLabels measures the real labels.
        RaceTimerHud.labelWidth = 53;
        RaceTimerHud.labelHeight = 10;
        RaceTimerHud.timeoutDeadline = 0L;
        RaceTimerHud.bestTime = -1L;
        RaceTimerHud.digits = new int[3];
        // Every row, the polyline and the dial start out shown.
        RaceTimerHud.showSecondRow = true;
        RaceTimerHud.showFirstRow = true;
        RaceTimerHud.showLapRow = true;
        RaceTimerHud.showBestRow = true;
        RaceTimerHud.showDeltaRow = true;
        RaceTimerHud.enabled = true;
        RaceTimerHud.visible = true;
    }
}
