/*
 * Checks the game's sound in the emulator: the main menu's looping music, how it gives way to an
 * effect, the volume and vibration options, and a Scheduler queue driven tick by tick. start()
 * resets the test sound device and brings the emulator to the main menu once, so the menu tests
 * share the running game's AppSettings.audio and options. Any test that changes them restores them
 * in a finally block. playing() finds the game's sound by skipping those started on the test
 * thread, so a test's own Scheduler is never taken for the game's.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.sound.sampled.Clip;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sound through the emulator's players, on the test sound device (FakeAudio) and without one. */
public class SoundTest {
	@BeforeClass
	public static void start() throws Exception {
		// The device is reset before the emulator starts, so the game's players open on it.
		FakeAudio.reset(true, -1);
		Emulator.toMainMenu();
	}

	@Test
	public void menuMusicLoopsInTheMainMenuUntilAnotherSoundComes() throws Exception {
		// Waiting on both the queue and the device, because a queued sound is not yet a playing
		// clip.
		Emulator.waitFor("menu music", () -> AppSettings.audio.isQueued(0) && playing() != null);
		FakeAudio.Sound music = playing();
		assertEquals(Clip.LOOP_CONTINUOUSLY, music.loops);
		// A sound effect makes the music give way; once it ends the menu starts the music again.
		AppSettings.audio.playOnce(3);
		// The music's clip is closed rather than kept, and a different sound, the effect, is now
		// playing.
		Emulator.waitFor("the music gives way", () -> music.closed && playing() != null);
		FakeAudio.Sound effect = playing();
		assertEquals(1, effect.loops);
		assertTrue(AppSettings.audio.isQueued(3));
		// Ending the clip stands in for the effect reaching its end.
		effect.end();
		// Checking for a sound other than the effect makes sure a new clip was started for the
		// music.
		Emulator.waitFor("music again", () -> playing() != null && playing() != effect);
		assertEquals(Clip.LOOP_CONTINUOUSLY, playing().loops);
		// Only the music is left queued, so the effect has left the queue.
		assertEquals(1, AppSettings.audio.getQueuedCount());
	}

	@Test
	public void soundsSwitchedOffInTheOptionsPlayNothing() throws Exception {
		Emulator.waitFor("menu music", () -> AppSettings.audio.isQueued(0) && playing() != null);
		try {
			// The options' entries raise a volume by ten; past 100 it is off.
			while (AppSettings.options[0] != 0) {
				AppSettings.timer.runCommand(-50);
			}
			// With its volume at 0, the music leaves the queue and its clip stops.
			Emulator.waitFor("music stopped", () -> !AppSettings.audio.isQueued(0) && playing() == null);
			while (AppSettings.options[1] != 0) {
				AppSettings.timer.runCommand(-51);
			}
			AppSettings.audio.playOnce(3);
			// With the effects' volume at 0, playOnce queues nothing.
			assertEquals(0, AppSettings.audio.getQueuedCount());
			// This gives the menu time to queue its music again, which it must not do with the
			// volume off.
			Thread.sleep(500);
			assertEquals("nothing more in the menu", 0, AppSettings.audio.getQueuedCount());
			assertEquals(null, playing());
		} finally {
			// Both volumes go back to 50, so later tests find sound on.
			AppSettings.options[0] = AppSettings.options[1] = 50;
		}
	}

	@Test
	public void vibrationFollowsItsSettingOnAPhoneThatVibrates() throws Exception {
		// The emulator's device has no vibrator; a phone with one stands in for it here.
		final org.microemu.device.Device device = org.microemu.device.DeviceFactory.getDevice();
		// The list is synchronized because the proxy can record pulses from a thread other than
		// the test's.
		final List<Integer> pulses = java.util.Collections.synchronizedList(new java.util.ArrayList<Integer>());
		// Every call except vibrate goes to the real device; vibrate records its duration and
		// reports success.
		org.microemu.device.DeviceFactory.setDevice((org.microemu.device.Device) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[]{org.microemu.device.Device.class}, (proxy, m, a) -> {
					if (m.getName().equals("vibrate")) {
						pulses.add((Integer) a[0]);
						return true;
					}
					return m.invoke(device, a);
				}));
		AudioManager original = AppSettings.audio;
		int setting = AppSettings.options[3];
		try {
			// The game's AudioManager was built on the emulator's own device before the swap.
			assertFalse("the emulator cannot vibrate", original.vibrationSupported);
			// A fresh manager built after the swap asks the proxy device, so vibration counts as
			// supported.
			AudioManager audio = new AudioManager();
			audio.init(Engine.soundIds.length);
			assertTrue(audio.vibrationSupported);
			AppSettings.audio = audio;
			// The options' vibration entry: switched on, it gives a 100 ms pulse.
			AppSettings.options[3] = 0;
			pulses.clear();
			AppSettings.timer.runCommand(-53);
			assertEquals(1, AppSettings.options[3]);
			assertEquals(java.util.Arrays.asList(100), pulses);
			pulses.clear();
			audio.vibrate(100);
			assertEquals(java.util.Arrays.asList(100), pulses);
			// Switched off: a running pulse is stopped and none follows.
			pulses.clear();
			AppSettings.timer.runCommand(-53);
			assertEquals(0, AppSettings.options[3]);
			// Switching off sends a zero duration, which stops a running pulse.
			assertEquals(java.util.Arrays.asList(0), pulses);
			audio.vibrate(100);
			assertEquals(java.util.Arrays.asList(0), pulses);
		} finally {
			AppSettings.audio = original;
			AppSettings.options[3] = setting;
			org.microemu.device.DeviceFactory.setDevice(device);
		}
	}

	/** The sound the game plays now, if any. */
	private static FakeAudio.Sound playing() {
		// The first sound still playing that the test thread did not start is taken as the game's.
		for (FakeAudio.Sound s : FakeAudio.started(null)) {
			if (s.playing && s.starter != Thread.currentThread()) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void oneQueuePlaysEachSoundToItsEndThenTheNext() throws Exception {
		Scheduler scheduler = new Scheduler();
		// The capacity is 3, so the fourth request is dropped.
		scheduler.init(3);
		List<FakeAudio.Sound> mine = FakeAudio.started(Thread.currentThread());
		// The third argument shows up as the clip's loop count: 1 here and 2 for sound 6.
		scheduler.schedule(5, 50, 1);
		scheduler.schedule(6, 50, 2);
		scheduler.schedule(7, 50, 1);
		scheduler.schedule(8, 50, 1);
		assertEquals("a full queue drops the request", 3, scheduler.getCount());
		assertFalse(scheduler.isQueued(8));
		scheduler.tick();
		scheduler.tick();
		List<FakeAudio.Sound> now = FakeAudio.started(Thread.currentThread());
		// Two ticks start only the head of the queue, once.
		assertEquals("only the head plays", mine.size() + 1, now.size());
		FakeAudio.Sound first = now.get(now.size() - 1);
		assertEquals(1, first.loops);
		assertTrue(scheduler.isQueued(5));
		first.end();
		// After its clip ends, one tick removes sound 5, closes its clip and starts sound 6.
		scheduler.tick();
		assertFalse(scheduler.isQueued(5));
		assertTrue(first.closed);
		now = FakeAudio.started(Thread.currentThread());
		assertEquals(2, now.get(now.size() - 1).loops);
		// Pausing stops the sound; it starts again from the beginning on resume.
		scheduler.pause();
		assertTrue(now.get(now.size() - 1).closed);
		// A tick while paused starts nothing.
		scheduler.tick();
		assertEquals(now.size(), FakeAudio.started(Thread.currentThread()).size());
		scheduler.resume();
		scheduler.tick();
		// Resuming starts a new clip for sound 6, and sounds 6 and 7 stay queued.
		assertEquals(now.size() + 1, FakeAudio.started(Thread.currentThread()).size());
		assertEquals(2, scheduler.getCount());
		scheduler.clear();
		assertEquals(0, scheduler.getCount());
		assertFalse(scheduler.isQueued(6));
	}

	@Test
	public void aSoundWhoseLineCannotOpenIsGivenUpAndTheQueueMovesOn() throws Exception {
		Scheduler scheduler = new Scheduler();
		scheduler.init(4);
		scheduler.schedule(5, 50, 1);
		scheduler.schedule(6, 50, 1);
		// With dead set, no line can open.
		FakeAudio.dead = true;
		try {
			scheduler.tick();
			assertEquals("it waits for its player a while", 2, scheduler.getCount());
			long start = System.currentTimeMillis();
			// Ticking continues until both sounds are given up, and the check below shows that
			// more than 1.5 s of retrying came first.
			Emulator.waitFor("given up", 5000, () -> {
				scheduler.tick();
				return scheduler.getCount() == 0;
			});
			assertTrue(System.currentTimeMillis() - start > 1500);
		} finally {
			FakeAudio.dead = false;
			// The menu music that could not start meanwhile starts again.
			AppSettings.audio.reset();
		}
	}

	@Test
	public void withoutASoundDeviceTheQueueMovesOnSilently() throws Exception {
		Scheduler scheduler = new Scheduler();
		scheduler.init(4);
		scheduler.schedule(5, 50, 1);
		// Loop count -1 is Clip.LOOP_CONTINUOUSLY, so even a looping sound must leave the queue.
		scheduler.schedule(0, 50, -1);
		scheduler.schedule(6, 50, 1);
		FakeAudio.on = false;
		try {
			scheduler.tick();
			scheduler.tick();
			scheduler.tick();
		} finally {
			FakeAudio.on = true;
		}
		assertEquals(0, scheduler.getCount());
	}
}
