package unnamed;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * One queue of sounds, played one after another through MMAPI players. Sound n is the resource
 * soundIds[n]; a sound whose music flag is set gives way as soon as another sound is queued.
 */
public final class Scheduler implements PlayerListener
{
    private long[] soundIds;
    private int[] musicFlags;
    private int[] queue;
    private int[] volumes;
    private int[] loops;
    private int count;
    private Player player;
    private boolean finished;
    private boolean paused;
    private long startTime;

    public final void init(final int capacity) {
        this.queue = new int[capacity];
        this.volumes = new int[capacity];
        this.loops = new int[capacity];
        this.schedule(null, Engine.soundIds, Engine.musicFlags);
    }

    /**
     * Sets the sound table: the resource id and the music flag of each sound id. Returns the
     * number of sounds.
     */
    public final int schedule(final Labels labels, final long[] soundIds, final int[] musicFlags) {
        this.soundIds = soundIds;
        this.musicFlags = musicFlags;
        return soundIds.length;
    }

    /**
     * Queues the sound at volume 0..100, played loopCount times (-1 loops until it gives way). A
     * full queue drops the request.
     */
    public final void schedule(final int sound, final int volume, final int loopCount) {
        if (this.count == this.queue.length) {
            return;
        }
        this.queue[this.count] = sound;
        this.volumes[this.count] = volume;
        this.loops[this.count] = loopCount;
        ++this.count;
        this.paused = false;
    }

    public final boolean isQueued(final int sound) {
        for (int i = 0; i < this.count; ++i) {
            if (this.queue[i] == sound) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the head once its player has finished or stalled, or when it is music and another
     * sound waits, then starts the next one.
     */
    public final void tick() {
        if (this.paused || this.count == 0) {
            return;
        }
        if (this.player != null && (this.finished || this.stalled() || (this.musicFlags[this.queue[0]] == 1 && this.count > 1))) {
            this.player.close();
            this.player = null;
            this.drop();
        }
        if (this.player == null && this.count > 0) {
            this.start();
        }
    }

    private void drop() {
        --this.count;
        System.arraycopy(this.queue, 1, this.queue, 0, this.count);
        System.arraycopy(this.volumes, 1, this.volumes, 0, this.count);
        System.arraycopy(this.loops, 1, this.loops, 0, this.count);
    }

    /**
     * Creates the head's player from its resource and starts it. Where the machine cannot play it,
     * the sound is dropped and the game goes on silently.
     */
    private void start() {
        this.finished = false;
        try {
            this.player = Manager.createPlayer(new ByteArrayInputStream(Game.resources.getData(this.soundIds[this.queue[0]])), "audio/x-wav");
            this.player.addPlayerListener(this);
            this.player.realize();
            this.player.setLoopCount(this.loops[0]);
            this.setVolume(this.volumes[0]);
            if (this.player != null) {
                this.player.start();
                this.startTime = System.currentTimeMillis();
            }
        }
        catch (Exception e) {
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
            this.drop();
        }
    }

    /**
     * A sound played once whose player is still at its start a second after starting never
     * started: MicroEmulator hands out such a player when the sound line cannot be opened, and it
     * reports no end of media. It is given up so that the queue moves on.
     */
    private boolean stalled() {
        return this.loops[0] != -1 && this.player.getMediaTime() <= 0L && System.currentTimeMillis() - this.startTime > 1000L;
    }

    /**
     * END_OF_MEDIA comes after every pass; the sound has finished once its player is no longer
     * started.
     */
    public final void playerUpdate(final Player player, final String event, final Object data) {
        if (player == this.player && PlayerListener.END_OF_MEDIA.equals(event) && player.getState() != Player.STARTED) {
            this.finished = true;
        }
    }

    /**
     * Stops the sound playing; it starts again from the beginning on resume, or when a new sound
     * is queued.
     */
    public final void pause() {
        this.paused = true;
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    public final void resume() {
        this.paused = false;
    }

    public final void clear() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
        this.count = 0;
    }

    /**
     * Sets the volume (0..100) of the sound playing.
     */
    public final void setVolume(final int level) {
        if (this.player != null) {
            final VolumeControl volume = (VolumeControl)this.player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(level);
            }
            // A player without a volume control (the emulator's) gives volume 0 only by stopping.
            else if (level == 0) {
                this.player.close();
                this.player = null;
                this.drop();
            }
        }
    }

    public final int getCount() {
        return this.count;
    }
}
