/*
 * Drives the device vibrator through one shared Display, queuing time with addPending and
 * releasing it in update. In mode 0 update plays all pending time as one vibration; in mode 1 it
 * spends one unit per call while renewing a 500 ms vibration. Nothing vibrates until init stores
 * the Display.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class VibrationController {
    private static Display display;
    private int pendingMillis;
    private boolean vibrating;
    private int mode;
    private boolean paused;

    public VibrationController() {
    }

    public final void init(Display display, int mode) {
        VibrationController.display = display;
        this.mode = mode;
    }

    /**
     * vibrate(0) returns false without a vibrator and also switches off any running vibration;
     * platforms starting with Nokia are reported unsupported unless they start with NokiaN70.
     */
    public static boolean isSupported() {
        if (display != null && display.vibrate(0)) {
            String platform;
            if ((platform = System.getProperty("microedition.platform")).startsWith("Nokia") && !platform.startsWith("NokiaN70")) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public final void addPending(int millis) {
        this.pendingMillis += millis;
    }

    public final void resume() {
        this.paused = false;
    }

    public final void stop() {
        try {
            display.vibrate(0);
            this.pendingMillis = 0;
            this.vibrating = false;
        } catch (Exception e) {
        }

    }

    public final int update() {
        if (!this.paused) {
            if (this.mode == 1) {
                // With 3 pending, three calls vibrate, vibrate, then stop, because the stop needs
                // vibrating already set.
                if (this.pendingMillis > 0) {
                    --this.pendingMillis;
                    if (this.vibrating && this.pendingMillis == 0) {
                        this.stop();
                    } else {
                        this.vibrate(500);
                    }
                }
            } else if (this.mode == 0 && this.pendingMillis > 0) {
                this.vibrate(this.pendingMillis);
                this.pendingMillis = 0;
            }
        }

        return 0;
    }

    public final void vibrate(int millis) {
        try {
            display.vibrate(millis);
            this.vibrating = millis > 0;
        } catch (Exception e) {
        }

    }
}
