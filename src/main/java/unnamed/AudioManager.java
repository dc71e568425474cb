/*
 * Sits between game code and a Scheduler that queues sounds, plus a VibrationController that is
 * kept only when the device supports vibration. The static midlet must be set before init, which
 * builds both; every other method uses the scheduler and so needs init first. Each frame, update
 * ticks the scheduler and the vibration, then plays any sound handed to queue once it is no longer
 * queued. Sound and vibration requests are dropped while Game.pending is nonzero or while their
 * AppSettings.options slot is 0.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AudioManager
{
    private Scheduler scheduler;
    /**
     * Null when the device cannot vibrate; every vibration call checks for that.
     */
    private VibrationController vibration;
    public boolean vibrationSupported;
    public static MIDlet midlet;
    /**
     * Index into Hud.soundIds and Hud.slots for a deferred sound, or -1 when none is waiting.
     */
    private int pendingSound;
    /**
     * True only for the first update after queue, which just gives the scheduler an extra tick
     * before the queued check.
     */
    private boolean hasPending;

    public AudioManager() {
        this.pendingSound = -1;
        this.hasPending = false;
    }

    public final void init(final int capacity) {
        (this.scheduler = new Scheduler()).init(capacity);
        (this.vibration = new VibrationController()).init(Display.getDisplay(AudioManager.midlet), 0);
        this.vibrationSupported = VibrationController.isSupported();
        if (!this.vibrationSupported) {
            this.vibration = null;
        }
    }

    public final void vibrate(final int millis) {
        // Vibrates only when setting 3 is nonzero and no pause is pending.
        if (this.vibration != null && AppSettings.options[3] != 0 && Game.pending == 0) {
            this.vibration.vibrate(millis);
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
        if (this.vibration != null && AppSettings.options[3] == 0) {
            this.vibration.stop();
        }
    }

    /**
     * Sets the sound playing to the volume of the given setting.
     */
    public final void updateVolume(final int setting) {
        this.scheduler.setVolume(AppSettings.options[setting]);
    }

    /**
     * Only stops vibration; the scheduler is restarted through play.
     */
    public final void resume() {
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
        // A deferred sound waits until its Hud.soundIds entry is no longer queued, then goes
        // through playOnce, so the playSound gates still apply; the pending index is cleared even
        // when a gate drops the sound.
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
        // The result is always 0.
        return 0;
    }

    public final int schedule(final Labels labels, final long[] soundIds, final int[] musicFlags) {
        return this.scheduler.schedule(labels, soundIds, musicFlags);
    }

    private void scheduleSound(final int sound, final int volume, final int loopCount) {
        this.scheduler.schedule(sound, volume, loopCount);
    }

    public final boolean isQueued(final int sound) {
        return this.scheduler.isQueued(sound);
    }

    public final void setVolume(final int level) {
        this.scheduler.setVolume(level);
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
    public final void playSound(final int sound, final int loopCount) {
        if (AppSettings.options[GameData.soundSlots[sound]] == 0) {
            return;
        }
        if (Game.pending != 0) {
            return;
        }
        if (this.isQueued(sound)) {
            return;
        }
        if (AppSettings.state == 2 && GameData.soundSlots[sound] != 0) {
            return;
        }
        this.scheduleSound(sound, AppSettings.options[GameData.soundSlots[sound]], loopCount);
    }

    public final void playOnce(final int sound) {
        this.playSound(sound, 1);
    }

    /**
     * Overwrites any sound still pending, so only the latest call is played.
     */
    public final void queue(final int pendingSound) {
        this.pendingSound = pendingSound;
        this.hasPending = true;
    }
}
