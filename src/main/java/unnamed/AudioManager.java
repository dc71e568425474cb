package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AudioManager
{
    private Scheduler scheduler;
    private VibrationController vibration;
    public boolean available;
    public static MIDlet midlet;
    private int pendingSound;
    private boolean hasPending;

    public AudioManager() {
        this.pendingSound = -1;
        this.hasPending = false;
    }

    /**
     * The vibration controller is dropped when unsupported, so every later use checks for null.
     */
    public final void init(final int n) {
        (this.scheduler = new Scheduler()).init(n);
        (this.vibration = new VibrationController()).init(Display.getDisplay(AudioManager.midlet), 0);
        this.available = VibrationController.isSupported();
        if (!this.available) {
            this.vibration = null;
        }
    }

    public final void vibrate(final int n) {
        // Vibrates only when setting 3 is nonzero and no pause is pending.
        if (this.vibration != null && AppSettings.indexes[3] != 0 && Game.pending == 0) {
            this.vibration.vibrate(n);
        }
    }

    public final void pause() {
        this.scheduler.pause();
        if (this.vibration != null) {
            this.vibration.stop();
        }
    }

    /**
     * Lets the scheduler play again after pause.
     */
    public final void play() {
        this.scheduler.resume();
    }

    /**
     * Stops a running vibration when setting 3 has been switched off.
     */
    public final void applySettings() {
        if (this.vibration != null && AppSettings.indexes[3] == 0) {
            this.vibration.stop();
        }
    }

    /**
     * Sets the sound playing to the volume of setting n.
     */
    public final void updateVolume(final int n) {
        this.scheduler.setMode(AppSettings.indexes[n]);
    }

    public final void resume() {
        // Only cancels vibration; the scheduler is not resumed here.
        this.stopPlayer();
    }

    private void stopPlayer() {
        if (this.vibration != null) {
            this.vibration.stop();
        }
    }

    public final int update() {
        this.scheduler.tick();
        if (this.vibration != null) {
            this.vibration.update();
        }
        // A queued sound waits one extra tick after queue. After that it plays once its id is no
        // longer queued.
        if (this.pendingSound != -1) {
            if (this.hasPending) {
                this.hasPending = false;
                this.scheduler.tick();
            }
            else if (!this.isQueued(Hud.soundIds[this.pendingSound])) {
                this.playOnce(Hud.slots[this.pendingSound]);
                this.pendingSound = -1;
            }
        }
        return 0;
    }

    public final int schedule(final Labels labels, final long[] array, final int[] array2) {
        return this.scheduler.schedule(labels, array, array2);
    }

    private void scheduleSound(final int n, final int n2, final int n3) {
        this.scheduler.schedule(n, n2, n3);
    }

    public final boolean isQueued(final int n) {
        return this.scheduler.isQueued(n);
    }

    public final void setMode(final int mode) {
        this.scheduler.setMode(mode);
    }

    public final void reset() {
        this.scheduler.clear();
    }

    public final int getQueuedCount() {
        return this.scheduler.getCount();
    }

    /**
     * Skipped when its setting slot is 0, when a pause is pending, when already queued, or in race
     * state 2 for any slot but 0. The slot value goes to the scheduler.
     */
    public final void playSound(final int n, final int n2) {
        if (AppSettings.indexes[GameData.soundSlots[n]] == 0) {
            return;
        }
        if (Game.pending != 0) {
            return;
        }
        if (this.isQueued(n)) {
            return;
        }
        if (AppSettings.state == 2 && GameData.soundSlots[n] != 0) {
            return;
        }
        this.scheduleSound(n, AppSettings.indexes[GameData.soundSlots[n]], n2);
    }

    public final void playOnce(final int n) {
        this.playSound(n, 1);
    }

    public final void queue(final int pendingSound) {
        this.pendingSound = pendingSound;
        this.hasPending = true;
    }
}
