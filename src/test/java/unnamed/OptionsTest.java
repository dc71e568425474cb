/*
 * Boots the MIDlet with VibratingDevice as the emulated phone, walks once to the options menu,
 * then runs the tests in name order, so each starts from the menu and settings the one before
 * left. After each key press the tests read AppSettings.options directly: slots 0 to 2 hold the
 * volumes, 3 vibration, 4 backlight and 13 units. The last test exits, reads the single record
 * back by hand, then through session.init.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The options menu on a phone that vibrates (so the game offers menu 2 with the vibration item),
 * then the exit menu, which ends the MIDlet with the settings written to the record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
	/** The emulator's default device, but with a vibrator; it notes each vibrate call's duration. */
	public static class VibratingDevice extends J2SEDevice {
		/**
		 * Static, so the tests can read it without a handle on the device instance the host
		 * creates; test b clears it before each press it checks.
		 */
		static final List<Integer> pulses = new ArrayList<Integer>();

		/**
		 * Reporting true lets the call count as done, and a zero duration is recorded too, which
		 * is how test b sees the stop.
		 */
		public boolean vibrate(int duration) {
			pulses.add(duration);
			return true;
		}
	}

	@BeforeClass
	public static void toOptions() throws Exception {
		// Calls the host directly rather than Emulator.start, because only here is --device
		// passed, naming VibratingDevice by its class name.
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--device",
				VibratingDevice.class.getName(), "--propertiesjad", "racer.jad", "unnamed.GameMidlet"});
		Emulator.waitFor("language chooser", () -> Game.state == 4);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("sound prompt", () -> Game.state == 3);
		// Yes on the sound prompt sets music and sound to 50, the values test a starts from.
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("main menu", 60000, () -> Game.state == 8 && AppSettings.timer.getMenuId() == 1);
		// Four presses from item 0 reach item 4, the options entry.
		for (int i = 0; i < 4; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE); // options (-72)
		// With a vibrator, options open as menu 2, not the 77 MenuTest sees on the default device.
		assertEquals(2, AppSettings.timer.getMenuId());
	}

	private static int[] settings() {
		return AppSettings.options;
	}

	/**
	 * At most ten presses toward the item, then an assertion, so a list that skips the item fails
	 * instead of looping.
	 */
	private static void select(int item) throws Exception {
		for (int i = 0; i < 10 && AppSettings.timer.selection != item; i++) {
			Emulator.press(AppSettings.timer.selection < item ? Emulator.DOWN : Emulator.UP);
		}
		assertEquals(item, AppSettings.timer.selection);
	}

	@Test
	public void a_volumesStepOnFireWrapAndClampOnLeftRightWithSoundAndEffectsExclusive() throws Exception {
		int[] s = settings();
		assertEquals(50, s[0]);
		assertEquals(50, s[1]);
		Emulator.paint();
		// Music (-50): fire steps by 10 and wraps after 100 to 0.
		select(0);
		// From 50, five fire presses give 60, 70, 80, 90 and 100; the fire after the right press
		// wraps to 0.
		for (int value = 60; value <= 100; value += 10) {
			Emulator.press(Emulator.FIRE);
			assertEquals(value, s[0]);
		}
		Emulator.press(Emulator.RIGHT);
		assertEquals(100, s[0]); // right clamps at 100
		Emulator.press(Emulator.FIRE);
		assertEquals(0, s[0]);
		Emulator.press(Emulator.LEFT);
		assertEquals(0, s[0]); // left clamps at 0
		Emulator.press(Emulator.RIGHT);
		assertEquals(10, s[0]);
		// Sound (-51) and effects (-52) exclude each other, by fire or by left/right.
		select(1);
		// Sound goes from 50 to 60; fire on effects then sets effects to 10 and drops sound to 0.
		Emulator.press(Emulator.FIRE);
		assertEquals(60, s[1]);
		select(2);
		Emulator.press(Emulator.FIRE);
		assertEquals(10, s[2]);
		assertEquals(0, s[1]);
		Emulator.press(Emulator.RIGHT);
		assertEquals(20, s[2]);
		select(1);
		Emulator.press(Emulator.RIGHT);
		assertEquals(10, s[1]);
		assertEquals(0, s[2]);
		Emulator.press(Emulator.LEFT);
		assertEquals(0, s[1]);
		select(2);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.LEFT);
		assertEquals(0, s[2]);
		Emulator.press(Emulator.RIGHT);
		assertEquals(10, s[2]);
		assertEquals(10, s[0]); // music is not touched by either
		Emulator.paint();
	}

	@Test
	public void b_vibrationTogglesAndPulses100msWhenTurnedOn() throws Exception {
		int[] s = settings();
		select(3);
		// Vibration is on before the first press.
		assertEquals(1, s[3]);
		VibratingDevice.pulses.clear();
		Emulator.press(Emulator.FIRE); // -53: off, the running vibration stops
		assertEquals(0, s[3]);
		assertEquals(Arrays.asList(0), VibratingDevice.pulses);
		VibratingDevice.pulses.clear();
		Emulator.press(Emulator.FIRE); // -53: on, with a 100 ms pulse
		assertEquals(1, s[3]);
		assertEquals(Arrays.asList(100), VibratingDevice.pulses);
		Emulator.paint();
	}

	@Test
	public void c_backlightAndUnitsToggle() throws Exception {
		int[] s = settings();
		// Backlight starts at 0, so the first fire turns it on.
		select(4);
		Emulator.press(Emulator.FIRE); // -54 on: Driver2.apply
		assertEquals(1, s[4]);
		Emulator.paint();
		Emulator.press(Emulator.FIRE);
		assertEquals(0, s[4]);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, s[4]);
		select(5);
		// Item 5 drives slot 13, so menu items and settings slots don't line up one to one.
		assertEquals(0, s[13]);
		Emulator.press(Emulator.FIRE); // -55 on setting 13
		assertEquals(1, s[13]);
		Emulator.paint();
		Emulator.press(Emulator.FIRE);
		assertEquals(0, s[13]);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, s[13]);
		Emulator.paint();
	}

	@Test
	public void d_exitEndsTheMidletAndTheSettingsAreReadBackFromTheRecordStore() throws Exception {
		// Snapshot after tests a to c, to compare with what the exit writes.
		int[] before = settings().clone();
		Emulator.press(Emulator.RIGHT_SOFT); // back (-20)
		assertEquals(1, AppSettings.timer.getMenuId());
		select(6);
		Emulator.press(Emulator.FIRE); // -63
		assertEquals(10, AppSettings.timer.getMenuId());
		Emulator.paint();
		assertTrue(MIDletBridge.getMIDletContext(Engine.midlet) != null);
		// Down moves the exit question to yes (-62).
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE); // -62
		Emulator.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Engine.midlet) == null);
		assertEquals(1, Game.state);

		// The MIDlet is gone but the memory record store lives on in this JVM, so it is opened
		// without creating it, and exactly one record is expected.
		RecordStore store = RecordStore.openRecordStore("records", false);
		assertEquals(1, store.getNumRecords());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The record is read as consecutive ints, one per setting, in array order.
		int[] written = new int[before.length];
		for (int i = 0; i < written.length; i++) {
			written[i] = in.readInt();
		}
		assertArrayEquals(before, written);
		// The next start's load reads them back.
		AppSettings.options = null;
		AppSettings.session.init();
		assertArrayEquals(before, AppSettings.options);
		// The snapshot must differ from the listed array, and backlight and units must be on, so
		// the comparison above can't pass on unchanged values.
		assertFalse(Arrays.equals(new int[]{0, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0}, before));
		assertTrue(before[13] == 1 && before[4] == 1);
	}
}
