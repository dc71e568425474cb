package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen Canvas the Engine runs on: one thread calls update() and repaints once every
 * frameLimit ms, key presses become the bit masks the code reads (1 up, 2 down, 4 left, 8 right,
 * 16 fire, 256 left soft key, 512 right soft key), and state 1 ends the loop through exitApp.
 */
public abstract class Game extends Canvas implements Runnable {
    /** The Engine's state machine; 1 ends the program. */
    public static int state;
    /**
     * Pause protocol: 0 running, 1 pause asked (pauseGame), 2 pause screen open, 3 shown again,
     * so update resumes the music and goes back to 0.
     */
    public static int pending;
    /** The state entered once the running fade or message and the transition are over (0 none). */
    public static int nextScene;
    /** Frames left in which the input is ignored after a menu changed state. */
    public static int transition;
    /** Keys pressed during the last frame; a user may clear a bit once it has acted on it. */
    public static int pressedKeys;
    /** Keys released during the last frame, so an action fires once, on release. */
    public static int releasedKeys;
    /** The last key pressed, as its bit, or its key code when it has no bit; 0 once used. */
    public static int gameAction;
    /** The key code of the last key pressed, which for digits is their character. */
    public static int keyChar;
    /** 1 from a key press until a screen uses it. */
    public static int keyEvent;
    public static boolean raceActive;
    /** Asks the screens drawn only on demand (language chooser, sound prompt) to repaint. */
    public static boolean repaintNeeded = true;
    public static String infoText;
    public static final Random random = new Random();
    public static int width;
    public static int height;
    /** Renderer units per world unit, set by setQuality. */
    public static float posScale;
    public static float worldScale;
    public static float unitScale;
    public static float scale;
    /** The one resource loader, under every name its callers use. */
    public static ResourceLoader jobs = new ResourceLoader();
    public static ResourceLoader resources = jobs;
    public static ResourceLoader world = jobs;
    public static ResourceLoader imageLoader = jobs;
    private static int held;
    private static int pressed;
    private static int released;
    private static int effectFrames;
    private static int effectLength;
    private static int effectColor;
    /** True for a fade to the colour, false for a fade, message or flash from it. */
    private static boolean effectTo;
    private static boolean fullScreen;
    private static long nextFrame;

    /** Milliseconds per frame. */
    protected long frameLimit;
    /** Set by update once it has handled state 1; the loop then ends. */
    protected boolean exitReady;
    private boolean running;
    private boolean pauseOnHide;

    public Game() {
        setFullScreenMode(fullScreen = true);
        width = getWidth();
        height = getHeight();
    }

    public abstract void update();

    public abstract void pauseGame();

    public abstract void exitApp();

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        resetTimer();
        while (running) {
            // A screen drawn on demand handles its keys after drawing, so it is drawn again the
            // frame after a key acted.
            if (releasedKeys != 0) {
                repaintNeeded = true;
            }
            pressedKeys = pressed;
            releasedKeys = released;
            pressed = released = 0;
            if (transition > 0) {
                transition--;
                clearInput();
            }
            jobs.step();
            update();
            if (effectFrames > 0) {
                effectFrames--;
            }
            if (effectFrames == 0 && nextScene != 0 && transition == 0) {
                state = nextScene;
                nextScene = 0;
            }
            repaint();
            serviceRepaints();
            if (state == 1 && exitReady) {
                running = false;
                exitApp();
                return;
            }
            // Paced on a running deadline, so a slow frame is made up by the next ones.
            nextFrame += frameLimit;
            long wait = nextFrame - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /** Restarts the frame clock, so a long stop (loading, pause) is not made up with fast frames. */
    public static void resetTimer() {
        nextFrame = System.currentTimeMillis();
    }

    /** Ends the loop; the Engine's shutdown has freed the game before. */
    public void shutdown() {
        running = false;
    }

    /** While true, the MIDlet being hidden pauses the game. */
    public final void setPaused(boolean paused) {
        pauseOnHide = paused;
    }

    /** Renderer units per world unit for positions, camera and meshes. */
    public final void setQuality(float quality) {
        posScale = worldScale = unitScale = scale = quality;
    }

    protected final void hideNotify() {
        if (pauseOnHide) {
            pauseGame();
        }
    }

    protected final void showNotify() {
        repaintNeeded = true;
        if (pending == 2) {
            pending = 3;
        }
    }

    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
        repaintNeeded = true;
    }

    protected final void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        held |= bit;
        pressed |= bit;
        gameAction = bit != 0 ? bit : keyCode;
        keyChar = keyCode;
        keyEvent = 1;
    }

    protected final void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        held &= ~bit;
        released |= bit;
    }

    private int keyBit(int keyCode) {
        if (keyCode == -6) {
            return 256;
        }
        if (keyCode == -7) {
            return 512;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
            default:
                return 0;
        }
    }

    /** True while any key is held down. */
    public static boolean isKeyDown() {
        return held != 0;
    }

    /** The keys held now, plus any pressed and let go within the last frame. */
    public static int readKeys() {
        return held | releasedKeys;
    }

    public static void clearInput() {
        held = pressed = released = releasedKeys = pressedKeys = gameAction = keyEvent = 0;
    }

    public static int width() {
        return width;
    }

    public static int height() {
        return height;
    }

    public static int getScreenWidth() {
        return width;
    }

    public static int getScreenHeight() {
        return height;
    }

    /** True when the platform, not the game, shows the soft key labels. */
    public static boolean hidesSoftkeys() {
        return !fullScreen;
    }

    /**
     * Fades, messages and flashes hold the scene for their number of frames; nextScene waits for
     * them. drawEffect lays their colour over each of those frames.
     */
    public static void fadeTo(int frames, int color) {
        effect(frames, color, true);
    }

    public static void fadeFrom(int frames, int color) {
        effect(frames, color, false);
    }

    public static void fade(int frames, int color) {
        effect(frames, color, true);
    }

    public static void message(int frames, int color) {
        effect(frames, color, false);
    }

    public static void flash(int frames, int color) {
        effect(frames, color, false);
    }

    private static void effect(int frames, int color, boolean to) {
        effectFrames = effectLength = frames;
        effectColor = color & 0xFFFFFF;
        effectTo = to;
    }

    /**
     * Draws the running effect over the frame just painted: a fade to a colour goes from clear to
     * that colour, the others from the colour to clear. The screen is then drawn anew next frame.
     */
    protected static void drawEffect(Graphics g) {
        int left = effectFrames;
        if (left <= 0) {
            return;
        }
        int alpha = 255 * (effectTo ? effectLength + 1 - left : left) / effectLength;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = alpha << 24 | effectColor;
        }
        g.setClip(0, 0, width, height);
        g.drawImage(Image.createRGBImage(pixels, width, height, true), 0, 0, Graphics.TOP | Graphics.LEFT);
        repaintNeeded = true;
    }

    public static boolean isMessageShown() {
        return effectFrames > 0;
    }
}
