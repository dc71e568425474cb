package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Pause in a race (right soft key or the host), resume, retry and quit; the host's pause in the
 * menus; exit from the main menu. One quick race, in the order a player would go.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
	static int startCheckpoint;
	static float startDistance;

	@BeforeClass
	public static void startQuickRace() throws Exception {
		FakeAudio.reset(true, -1);
		Emulator.toMainMenu();
		for (int menu : new int[]{30, 31, 72}) {
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("menu " + menu, () -> AppSettings.timer.getMenuId() == menu);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("race", 60000, () -> Game.state == 9);
		startCheckpoint = GameData.cars.get(0).checkpoint;
		startDistance = GameData.cars.get(0).distance;
		Emulator.waitFor("countdown over", () -> AppSettings.state == 1);
	}

	static int pauseMenu() {
		return AppSettings.audio.vibrationSupported ? 20 : 22;
	}

	static void pause() throws Exception {
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("pause menu", () -> Game.state == 10 && AppSettings.timer.getMenuId() == pauseMenu());
	}

	/** Moves the menu's selection to the item. */
	static void select(int item) throws Exception {
		for (int i = 0; i < 9 && AppSettings.timer.selection > item; i++) {
			Emulator.press(Emulator.UP);
		}
		for (int i = 0; i < 9 && AppSettings.timer.selection < item; i++) {
			Emulator.press(Emulator.DOWN);
		}
	}

	/** Picks the pause menu's item (0 resume, 1 retry, last quit) and, for retry and quit, says yes. */
	static void choose(int item) throws Exception {
		select(item);
		Emulator.press(Emulator.FIRE);
		if (item > 0) {
			Emulator.waitFor("dialog", () -> AppSettings.timer.getMenuId() == 11 || AppSettings.timer.getMenuId() == 12);
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.FIRE);
		}
	}

	/** The race clock once it stands still (the frame that opened the pause menu may still tick it). */
	static long stoppedClock() throws Exception {
		Emulator.waitFor("race clock stands still", () -> {
			long elapsed = AppSettings.elapsed;
			Thread.sleep(300);
			return elapsed == AppSettings.elapsed;
		});
		return AppSettings.elapsed;
	}

	/** Resumes from the pause menu, watching the race clock as the race goes on. */
	static void resumeAndCheckClock(long elapsed) throws Exception {
		select(0);
		long pressed = System.currentTimeMillis();
		AppSettings.engine.keyPressed(Emulator.FIRE);
		try {
			Emulator.waitFor("race again", () -> Game.state == 9);
			long end = System.currentTimeMillis() + 500;
			while (System.currentTimeMillis() < end) {
				long allowed = elapsed + System.currentTimeMillis() - pressed + 100;
				long now = AppSettings.elapsed;
				assertTrue("race clock " + now + " ran on by the pause (paused at " + elapsed + ")", now <= allowed);
				Thread.sleep(1);
			}
		} finally {
			AppSettings.engine.keyReleased(Emulator.FIRE);
		}
		Emulator.waitFor("clock runs", () -> AppSettings.elapsed > elapsed);
	}

	@Test
	public void a_rightSoftKeyPausesTheRaceAndResumeKeepsItsTime() throws Exception {
		// Driving, so that the retry below has somewhere to come back from.
		AppSettings.engine.keyPressed(Emulator.UP);
		Emulator.waitFor("race time", () -> AppSettings.elapsed > 3000);
		AppSettings.engine.keyReleased(Emulator.UP);
		pause();
		long elapsed = stoppedClock();
		Thread.sleep(1500);
		assertEquals(elapsed, AppSettings.elapsed);
		assertEquals(1, AppSettings.state);
		resumeAndCheckClock(elapsed);
	}

	@Test
	public void b_retryRestartsTheSameRace() throws Exception {
		int track = AppSettings.session.trackIndex;
		assertTrue(GameData.cars.get(0).distance != startDistance || GameData.cars.get(0).checkpoint != startCheckpoint);
		pause();
		choose(1);
		Emulator.waitFor("race", () -> Game.state == 9);
		assertEquals(0, AppSettings.state);
		assertEquals(0, AppSettings.elapsed);
		assertEquals(track, AppSettings.session.trackIndex);
		assertEquals(startCheckpoint, GameData.cars.get(0).checkpoint);
		assertEquals(startDistance, GameData.cars.get(0).distance, 0.001f);
		Emulator.waitFor("countdown over", () -> AppSettings.state == 1);
		Emulator.waitFor("race time", () -> AppSettings.elapsed > 1000);
	}

	@Test
	public void ba_noOnADialogInTheCountdownKeepsItsTimeLeft() throws Exception {
		pause();
		choose(1);
		Emulator.waitFor("countdown", () -> Game.state == 9 && AppSettings.state == 0);
		pause();
		Thread.sleep(500);
		long left = AppSettings.remainingTime;
		select(1);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("dialog", () -> AppSettings.timer.getMenuId() == 11 || AppSettings.timer.getMenuId() == 12);
		Thread.sleep(1500);
		// "no", back to the pause menu, then resume: the countdown goes on from where it stopped.
		select(0);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("pause menu again", () -> AppSettings.timer.getMenuId() == pauseMenu());
		select(0);
		long resumed = System.currentTimeMillis();
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("countdown over", () -> AppSettings.state == 1);
		long took = System.currentTimeMillis() - resumed;
		assertTrue("countdown ran " + took + " ms of " + left, took > left - 300 && took < left + 1000);
		Emulator.waitFor("race time", () -> AppSettings.elapsed > 500);
	}

	@Test
	public void c_hostPauseInTheRaceComesBackPaused() throws Exception {
		MIDletAccess host = MIDletBridge.getMIDletAccess(Engine.midlet);
		host.pauseApp();
		Emulator.waitFor("pause menu", () -> Game.state == 10 && AppSettings.timer.getMenuId() == pauseMenu());
		long elapsed = stoppedClock();
		host.startApp();
		// Shown again: the pause is handled (music may play per its setting), the race stays paused.
		Emulator.waitFor("shown again", () -> Game.pending == 0);
		Thread.sleep(1000);
		assertEquals(10, Game.state);
		assertEquals(pauseMenu(), AppSettings.timer.getMenuId());
		assertEquals(elapsed, AppSettings.elapsed);
		resumeAndCheckClock(elapsed);
	}

	@Test
	public void cb_anotherScreenOverTheRacePausesIt() throws Exception {
		// A phone interruption: the host shows its own screen, then the game's again.
		Display display = Display.getDisplay(Engine.midlet);
		display.setCurrent(new Form("call"));
		Emulator.waitFor("pause menu", () -> Game.state == 10 && AppSettings.timer.getMenuId() == pauseMenu());
		long elapsed = stoppedClock();
		display.setCurrent(AppSettings.engine);
		Emulator.waitFor("shown again", () -> Game.pending == 0);
		Thread.sleep(1000);
		assertEquals(10, Game.state);
		assertEquals(elapsed, AppSettings.elapsed);
		resumeAndCheckClock(elapsed);
	}

	@Test
	public void d_quitReturnsToTheMainMenuAndSaves() throws Exception {
		RecordStore store = RecordStore.openRecordStore("records", true);
		assertEquals("nothing saved yet", 0, store.getNumRecords());
		store.closeRecordStore();
		pause();
		choose(MenuScreen.menuData[AppSettings.timer.menuIndex][8] - 1);
		Emulator.waitFor("main menu", () -> Game.state == 8 && AppSettings.timer.getMenuId() == 1);
		assertEquals(-1, AppSettings.session.mode);
		assertEquals(0, Game.pending);
		store = RecordStore.openRecordStore("records", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	/** The sound the game plays now, if any. */
	static FakeAudio.Sound playing() {
		for (FakeAudio.Sound s : FakeAudio.started(null)) {
			if (s.playing) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void e_hostPauseInTheMenusSilencesTheMusicUntilResumed() throws Exception {
		Emulator.waitFor("menu music", () -> AppSettings.audio.isQueued(0) && playing() != null);
		MIDletAccess host = MIDletBridge.getMIDletAccess(Engine.midlet);
		host.pauseApp();
		Emulator.waitFor("resume menu", () -> Game.state == 11 && AppSettings.timer.getMenuId() == 21);
		Emulator.waitFor("silence", () -> playing() == null);
		host.startApp();
		Emulator.waitFor("shown again", () -> Game.pending == 0);
		Thread.sleep(500);
		assertEquals(11, Game.state);
		assertEquals(21, AppSettings.timer.getMenuId());
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("main menu", () -> Game.state == 8 && AppSettings.timer.getMenuId() == 1);
		// The music's setting (options[0], 50 after "yes" on the sound prompt) is on.
		Emulator.waitFor("menu music again", () -> playing() != null);
	}

	@Test
	public void f_quittingACupRaceReturnsToTheCupMenu() throws Exception {
		// Cup (-3), then level, cup, character and car, then the cup's race (its soft key, -11)
		select(1);
		for (int menu : new int[]{42, 48, 44, 45, 46}) {
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("menu " + menu, () -> AppSettings.timer.getMenuId() == menu);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("race", 60000, () -> Game.state == 9);
		assertEquals(1, AppSettings.session.mode);
		pause();
		choose(MenuScreen.menuData[AppSettings.timer.menuIndex][8] - 1);
		Emulator.waitFor("cup menu", () -> Game.state == 8 && AppSettings.timer.getMenuId() == 46);
		assertEquals(1, AppSettings.session.mode);
		// Back to the main menu: leave the cup (47, -47), then back from the cup and level lists.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("leave the cup?", () -> AppSettings.timer.getMenuId() == 47);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("cups", () -> AppSettings.timer.getMenuId() == 48);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("levels", () -> AppSettings.timer.getMenuId() == 42);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("main menu", () -> AppSettings.timer.getMenuId() == 1);
	}

	@Test
	public void g_exitFromTheMainMenuEndsTheMidlet() throws Exception {
		select(MenuScreen.menuData[AppSettings.timer.menuIndex][8] - 1);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("exit dialog", () -> AppSettings.timer.getMenuId() == 10);
		Emulator.press(Emulator.DOWN);
		assertEquals(-62, AppSettings.timer.getSelectedField(1));
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Engine.midlet) == null);
		assertEquals(1, Game.state);
	}
}
