package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The race HUD's dial and the start countdown, drawn outside a race. */
public class HudTest {
    private static final int NEEDLE = 0xFF4040;
    private static final int LABEL = 0xE6C800;

    @BeforeClass
    public static void start() throws Exception {
        FakeAudio.reset(true, -1);
        Emulator.toMainMenu();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private static Image blank() {
        Image image = Image.createImage(Game.width, Game.height);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        return image;
    }

    /** Where the needle of a readout ends: it starts at 150 degrees and turns a degree a unit. */
    private static int[] needleEnd(int readout) {
        int angle = 150 + readout;
        if (angle >= 360 && (angle -= 360) > 30) {
            angle = 30;
        }
        int x = Game.width - 48 - 2 + 19, y = Game.height - 40 - 12 + 19;
        return new int[]{x + (TextRenderer.trigTable[angle + 90] >> 4), y + (TextRenderer.trigTable[angle] >> 4)};
    }

    @Test
    public void theSpeedReadoutIsInTheUnitOfSetting13() {
        Hud hud = AppSettings.timer.hud;
        RaceTimerHud.updateShake(true);
        int unit = AppSettings.indexes[13];
        try {
            // 100 as the HUD reads it from the car (miles an hour) is 160 in kilometres an hour.
            int[][] readouts = {{0, 100}, {1, 160}};
            for (int[] r : readouts) {
                AppSettings.indexes[13] = r[0];
                hud.setAngle(100);
                Image image = blank();
                hud.render(image.getGraphics());
                int[] end = needleEnd(r[1]);
                assertEquals("needle at " + r[1], NEEDLE, pixel(image, end[0], end[1]));
                int[] other = needleEnd(r[1] == 100 ? 160 : 100);
                assertFalse(pixel(image, other[0], other[1]) == NEEDLE);
            }
        } finally {
            AppSettings.indexes[13] = unit;
        }
    }

    /** The width of the countdown frame drawn, 0 for none. */
    private static int frameWidth(long remaining, long elapsed) {
        AppSettings.remainingTime = remaining;
        AppSettings.elapsed = elapsed;
        Image image = blank();
        AppSettings.timer.drawMenuItems(image.getGraphics());
        int n = 0;
        for (int x = 0; x < Game.width; x++) {
            n += pixel(image, x, TextRenderer.bandY - 25 + 18) == LABEL ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theCountdownShowsThreeFramesAndTheGoFrameEachWithItsSoundOnce() throws Exception {
        assertEquals("nothing before the last 3 s", 0, frameWidth(3500, 0));
        // Frames 3, 2, 1 and go, with sounds 19, 18, 17 and 20.
        long[][] steps = {{2900, 0, 31, 19}, {1900, 0, 34, 18}, {900, 0, 21, 17}, {0, 200, 77, 20}};
        for (long[] step : steps) {
            int sound = (int) step[3];
            assertEquals(step[2], frameWidth(step[0], step[1]));
            assertTrue("sound " + sound, AppSettings.audio.isQueued(sound));
            Emulator.waitFor("sound " + sound + " playing", () -> effectPlaying() != null);
            effectPlaying().end();
            Emulator.waitFor("sound " + sound + " played", () -> !AppSettings.audio.isQueued(sound));
            assertEquals("same frame again", step[2], frameWidth(step[0] - 100, step[1] + 100));
            assertFalse("no second sound " + sound, AppSettings.audio.isQueued(sound));
        }
    }

    /** The one-shot sound playing now, if any. */
    private static FakeAudio.Sound effectPlaying() {
        for (FakeAudio.Sound s : FakeAudio.started(null)) {
            if (s.playing && s.loops == 1) {
                return s;
            }
        }
        return null;
    }
}
