/*
 * Checks the race HUD, the countdown and the race sounds along one quick race that startRace sets
 * up through the menus. The tests share that race and run in name order, so each one finds the
 * race as the one before left it. Most of them pause the race, draw the HUD alone on black with
 * drawHud, and judge each HUD part by counting pixels of its colour. A background thread polls the
 * audio queue and logs sound ids into sounds, which the tests read later. Exceptions on any thread
 * collect in errors, and noErrors fails the class if there are any.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The HUD, the countdown and the race sounds in a quick race started from the menus, on the test
 * sound device (each sound plays 200 ms). The tests run in name order along one race; HUD
 * snapshots are drawn in the pause menu, where the race stands still.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceHudTest {
	/**
	 * The colours the tests count or sample, compared as 0xRRGGBB with alpha masked off; a part is
	 * taken as drawn when its colour appears in the image.
	 */
	private static final int DIAL = 0x3C3C3C, LAP_ROW = 0xEA9610, BEST_ROW = 0xEB500E, DELTA_ROW = 0xEC1010,
			OUTLINE = 0xC0C0C0, PLAYER_MARKER = 0x4444FF, MARKER = 0xAAAAAA, NEEDLE = 0xFF4040, FRAME = 0xE6C800,
			RESULT = 0x2850C8;
	/**
	 * Filled by the default uncaught-exception handler from startRace, so failures on the game's
	 * own threads are caught too.
	 */
	private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
	/** Each time a sound id was queued, in order. */
	private static final List<Integer> sounds = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Cleared by noErrors so the polling thread ends after the last test.
	 */
	private static volatile boolean listening = true;
	/**
	 * Both are taken once the race state 9 is reached; the tests drive passes through scene and
	 * draw through hud.
	 */
	private static GameScene scene;
	private static Hud hud;

	@BeforeClass
	public static void startRace() throws Exception {
		// Installed before the game starts, so nothing thrown during the menus or the race goes
		// unrecorded.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		// The test sound device plays each sound for 200 ms, long enough for the 5 ms poll below
		// to see it queued.
		FakeAudio.reset(true, 200);
		Emulator.toMainMenu();
		// Each fire takes the item already selected and waits for the next menu: 30, 31, then 72.
		// The confirm from 72 comes after the listener starts.
		for (int menu : new int[]{30, 31, 72}) {
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("menu " + menu, () -> AppSettings.timer.getMenuId() == menu);
		}
		// Started before the confirm so the countdown sounds are not missed. Only a change from
		// not queued to queued is logged. A sound that stays queued across many polls therefore
		// counts once, and the same id is logged again only after it has left the queue.
		new Thread() {
			public void run() {
				boolean[] queued = new boolean[21];
				while (listening) {
					AudioManager audio = AppSettings.audio;
					// AppSettings.audio is read afresh each poll; while it is null, nothing is
					// logged.
					for (int id = 0; id < 21 && audio != null; id++) {
						boolean now = audio.isQueued(id);
						if (now && !queued[id]) {
							sounds.add(id);
						}
						queued[id] = now;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
		// The Engine may take up to a minute to load from the confirm to the race state 9.
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("race", 60000, () -> Game.state == 9);
		scene = AppSettings.scene;
		hud = AppSettings.timer.hud;
	}

	@AfterClass
	public static void noErrors() {
		listening = false;
		assertEquals("uncaught in the game: " + errors, 0, errors.size());
	}

	/**
	 * Reads one pixel and masks off alpha so it compares with the colour constants.
	 */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** How many pixels of the area have the colour (-1: any but black). */
	private static int count(Image image, int color, int x0, int y0, int x1, int y1) {
		// Reads the whole image, then counts only inside the rectangle clipped to the screen, with
		// x1 and y1 exclusive. For example, frameWidth asks for the single row from bandY - 7 to
		// bandY - 6.
		int[] rgb = new int[Game.width * Game.height];
		image.getRGB(rgb, 0, Game.width, 0, 0, Game.width, Game.height);
		int n = 0;
		for (int y = Math.max(0, y0); y < Math.min(Game.height, y1); y++) {
			for (int x = Math.max(0, x0); x < Math.min(Game.width, x1); x++) {
				int p = rgb[y * Game.width + x] & 0xFFFFFF;
				n += color == -1 ? (p != 0 ? 1 : 0) : (p == color ? 1 : 0);
			}
		}
		return n;
	}

	private static int count(Image image, int color) {
		return count(image, color, 0, 0, Game.width, Game.height);
	}

	/** The HUD alone, drawn as the race's paint draws it, on black. */
	private static Image drawHud() {
		// The black fill means count with -1 finds only what hud.draw put down.
		Image image = Image.createImage(Game.width, Game.height);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, Game.width, Game.height);
		hud.draw(g);
		return image;
	}

	/** The width of the countdown frame on the screen, 0 for none. */
	private static int frameWidth(Image screen) {
		// On this one row, the number of FRAME pixels across is the frame's width.
		return count(screen, FRAME, 0, TextRenderer.bandY - 25 + 18, Game.width, TextRenderer.bandY - 25 + 19);
	}

	@Test
	public void a_theCountdownShowsThreeFramesAndGoEachWithItsSoundOnceThenTheHud() throws Exception {
		// Frame widths in the order they appear, with consecutive repeats collapsed to one; the
		// expected sequence is 31, 34, 21, 77.
		List<Integer> widths = new ArrayList<Integer>();
		// Accelerate is pressed here and never released in this class, so the car is moving when b
		// waits for its speed.
		AppSettings.engine.keyPressed(Emulator.UP);
		// Keeps sampling while the countdown state 0 lasts and for the first second of racing, so
		// the go frame is seen too.
		while (AppSettings.state == 0 || AppSettings.elapsed < 1000) {
			Image race = Image.createImage(Game.width, Game.height); // the race's HUD, not the white flash over it
			AppSettings.timer.drawMenuItems(race.getGraphics());
			int w = frameWidth(race);
			if (w > 0 && (widths.isEmpty() || widths.get(widths.size() - 1) != w)) {
				widths.add(w);
			}
			Thread.sleep(50);
		}
		assertEquals("3, 2, 1, go", java.util.Arrays.asList(31, 34, 21, 77), widths);
		// Once the DIAL colour is on screen, the countdown frame row must be empty.
		Emulator.waitFor("the hud", () -> count(Emulator.paint(), DIAL) > 0);
		assertEquals(0, frameWidth(Emulator.paint()));
		// Waiting for an empty queue ensures every countdown sound has been queued and logged.
		Emulator.waitFor("sounds played", () -> AppSettings.audio.getQueuedCount() == 0);
		List<Integer> countdown = new ArrayList<Integer>();
		// Iterates over a copy, because the listener thread may still be appending to sounds.
		for (int id : new ArrayList<Integer>(sounds)) {
			if (id >= 17 && id <= 20) {
				countdown.add(id);
			}
		}
		// Ids 17 to 20 are the countdown's; each must come once, in the order 19, 18, 17, 20.
		assertEquals(java.util.Arrays.asList(19, 18, 17, 20), countdown);
		assertEquals("the start smoke's sound", 1, Collections.frequency(sounds, 16));
	}

	/** Where the needle of a readout ends: it starts at 150 degrees and turns a degree a unit. */
	private static int[] needleEnd(int readout) {
		// The readout is added to 150 degrees. Past 360 the angle wraps, and the wrapped angle is
		// held at 30. For example, readout 100 gives 250, readout 230 gives 380 and then 20, and
		// readout 260 gives 410, then 50, then 30.
		int angle = 150 + readout;
		if (angle >= 360 && (angle -= 360) > 30) {
			angle = 30;
		}
		// The dial's centre is at (width - 31, height - 33). The end point uses the table entry 90
		// degrees on for x and the entry at the angle for y, each shifted right by 4.
		int x = Game.width - 48 - 2 + 19, y = Game.height - 40 - 12 + 19;
		return new int[]{x + (TextRenderer.trigTable[angle + 90] >> 4), y + (TextRenderer.trigTable[angle] >> 4)};
	}

	@Test
	public void b_theSpeedReadoutFollowsTheCarInTheUnitOfSetting13() throws Exception {
		// Waits for a speed above 10, so the needle stands off its rest position.
		Emulator.waitFor("speed", () -> GameData.cars.get(0).getSpeed() > 10);
		// Pausing freezes the speed, so the readout computed here matches the one drawHud draws.
		Emulator.pauseRace();
		int unit = AppSettings.options[13];
		try {
			RaceTimerHud.updateShake(true);
			// The first readout is speed times 2.24, kept under 1000. The unit 1 readout is that
			// value times 412, shifted right by 8; for example, 100 gives 41200 >> 8 = 160.
			int mph = (int) (GameData.cars.get(0).getSpeed() * 2.24f) % 1000;
			int[][] readouts = {{0, mph}, {1, mph * 412 >> 8}};
			for (int[] r : readouts) {
				// Each unit setting is drawn into a fresh HUD image and checked at its own needle
				// end.
				AppSettings.options[13] = r[0];
				int[] end = needleEnd(r[1]);
				assertEquals("needle at " + r[1], NEEDLE, pixel(drawHud(), end[0], end[1]));
			}
		} finally {
			// Runs even after a failed assert, so later tests find the original unit and a running
			// race.
			AppSettings.options[13] = unit;
			Emulator.resumeRace();
		}
	}

	@Test
	public void c_aPaceNoteShowsItsFrameForFiveSecondsWithItsSounds() throws Exception {
		// The sample point is 87, or 102 when languageIndex is 4, on row 48.
		int x = 71 + (TextRenderer.languageIndex == 4 ? 15 : 0) + 16;
		// The track's first pace note (value 3) comes at checkpoint 1.
		Emulator.waitFor("pace note", 60000, () -> pixel(drawHud(), x, 48) == FRAME);
		// The race time at which the frame was first seen. It must still be shown at 4000 ms and
		// gone by 5200 ms.
		long shown = AppSettings.elapsed;
		assertEquals(1, GameData.cars.get(0).checkpoint);
		Emulator.waitFor("its sounds", () -> sounds.contains(6) && sounds.contains(5));
		// Comparing the last occurrences checks that 5 was queued after the latest 6.
		assertTrue("6, then 5 once 6 is over", sounds.lastIndexOf(6) < sounds.lastIndexOf(5));
		Emulator.waitFor("4 s on", () -> AppSettings.elapsed > shown + 4000);
		assertEquals(FRAME, pixel(drawHud(), x, 48));
		Emulator.waitFor("5 s on", () -> AppSettings.elapsed > shown + 5200);
		assertFalse(pixel(drawHud(), x, 48) == FRAME);
		// With sound effects off, a pace note plays nothing.
		int volume = AppSettings.options[1];
		// With setting 1 at 0, the event below must queue nothing.
		AppSettings.options[1] = 0;
		try {
			// A record holding the value 3, the same as the track's first pace note, is handed
			// straight to the HUD.
			hud.onEvent(new ByteRecord(new byte[]{3}, 0));
			assertFalse(AppSettings.audio.isQueued(6));
		} finally {
			AppSettings.options[1] = volume;
		}
	}

	@Test
	public void d_afterABestLapTheDeltaRowFlashesWithItsPromptForFourSeconds() throws Exception {
		// The pass is recorded while the race stands in the pause menu, as RaceDriver does.
		Emulator.pauseRace();
		// This pass completes a lap, and a positive bestLap shows it became the best, which starts
		// the flash.
		scene.recordPass(0);
		assertTrue(AppSettings.bestLap > 0);
		// The flash window ends 4000 ms after the pass.
		long until = AppSettings.elapsed + 4000;
		Emulator.resumeRace();
		int shown = 0, hidden = 0, prompt = 0;
		// Samples every 40 ms until 100 ms before the window ends, so every sample falls inside
		// the flash.
		while (AppSettings.elapsed < until - 100) {
			Image screen = drawHud();
			if (count(screen, DELTA_ROW) > 0) {
				shown++;
			} else {
				hidden++;
			}
			// Any non-black pixel in the band from y 136 to 146 counts as the best-lap prompt
			// being shown.
			prompt += count(screen, -1, 0, 136, Game.width, 146) > 0 ? 1 : 0;
			Thread.sleep(40);
		}
		// More than three draws each way shows the row blinked rather than staying on or off.
		assertTrue("flashing: " + shown + " shown, " + hidden + " hidden", shown > 3 && hidden > 3);
		assertTrue("the best-lap prompt", prompt > 3);
		// 600 ms past the window, the row must be steady and the prompt gone in ten draws 60 ms
		// apart.
		Emulator.waitFor("flash over", () -> AppSettings.elapsed > until + 600);
		for (int i = 0; i < 10; i++) {
			Image screen = drawHud();
			assertTrue(count(screen, DELTA_ROW) > 0);
			assertEquals(0, count(screen, -1, 0, 136, Game.width, 146));
			Thread.sleep(60);
		}
	}

	@Test
	public void e_theHudShowsEachPartAndEachOptionOffHidesItsPart() throws Exception {
		Emulator.pauseRace();
		// A full copy, so the finally block can restore every option, including any left changed
		// by a failed assert.
		int[] settings = AppSettings.options.clone();
		try {
			RaceTimerHud.updateShake(true);
			int rowHeight = TextRenderer.fonts[0].lineHeight;
			int right = Game.width - 40;
			// Position x/6 at the top right, lap x/n below it.
			int[][] rows = {{10, 10 + 2 * rowHeight + 2}, {10 + rowHeight + 2 + 25, 10 + rowHeight + 2 + 25 + 2 * rowHeight + 2}};
			// With a line height of 10, the two row areas are y 10 to 32 and y 47 to 69, both from
			// 40 px left of the right edge.
			Image all = drawHud();
			assertTrue(count(all, DIAL) > 0 && count(all, LAP_ROW) > 0 && count(all, BEST_ROW) > 0 && count(all, DELTA_ROW) > 0
					&& count(all, OUTLINE) > 0);
			for (int[] row : rows) {
				// Both right-hand rows must hold something while every option is on.
				assertTrue(count(all, -1, right, row[0], Game.width, row[1]) > 0);
			}
			// The outline markers are checked with every option on.
			assertOutlineMarkers();
			// The coloured pass of a polyline starts at its first point too, 1 px right of the grey one.
			Image line = Image.createImage(Game.width, Game.height);
			RaceTimerHud.drawPolyline(line.getGraphics(), new int[]{0, 0, 30, 0, 30, -30}, -1);
			// The origin is the one assertOutlineMarkers uses. The point 15 px in lies on the
			// first segment, from 0 to 30 at height 0, and must be white.
			assertEquals(0xFFFFFF, pixel(line, 2 + 15, Game.height - RaceTimerHud.maxY - 4));
			// Settings 6 to 12: dial, position, lap time, best lap, laps, outline, delta.
			Object[][] parts = {{6, DIAL}, {7, rows[0]}, {8, LAP_ROW}, {9, BEST_ROW}, {10, rows[1]}, {11, OUTLINE}, {12, DELTA_ROW}};
			// Turns off one option at a time, reapplies the options, draws, and restores that
			// option before the next one, so only one part is ever hidden.
			for (Object[] part : parts) {
				int option = (Integer) part[0];
				AppSettings.options[option] = 0;
				MenuScreen.applyHudOptions();
				Image screen = drawHud();
				// The position and lap rows share the right column. With either off, the second
				// row area empties and the first still holds text.
				if (part[1] instanceof int[]) {
					// The row left moves up into the first place.
					assertEquals("option " + option, 0, count(screen, -1, right, rows[1][0], Game.width, rows[1][1]));
					assertTrue(count(screen, -1, right, rows[0][0], Game.width, rows[0][1]) > 0);
				} else {
					// A coloured part must vanish completely from the image.
					assertEquals("option " + option, 0, count(screen, (Integer) part[1]));
				}
				// Every option except 6 must leave the dial drawn.
				assertTrue("option " + option + " leaves the dial", option == 6 || count(screen, DIAL) > 0);
				AppSettings.options[option] = settings[option];
			}
		} finally {
			// Restores all options and reapplies them before resuming, so f sees the normal HUD.
			System.arraycopy(settings, 0, AppSettings.options, 0, settings.length);
			MenuScreen.applyHudOptions();
			Emulator.resumeRace();
		}
	}

	/** One marker per active car on the outline, where the car is, the player's in its own colour. */
	private static void assertOutlineMarkers() {
		// A car's world x and z scale by 0.004 onto the outline, which is then moved by the
		// timer's shape offsets. For example, x 5000 lands at 2 + 20 - shapeOffsetX.
		int originX = 2, originY = Game.height - RaceTimerHud.maxY - 4;
		int[][] at = new int[6][];
		for (int i = 0; i < 6; i++) {
			// enemies[i].index picks the car drawn for slot i.
			CarInfo car = GameData.cars.get(scene.enemies[i].index);
			at[i] = new int[]{originX + (int) (car.position.x * 0.04f * 0.1f) - AppSettings.timer.shapeOffsetX,
				originY + (int) (car.position.z * 0.04f * 0.1f) - AppSettings.timer.shapeOffsetY};
		}
		// Car 5 drops out: its marker goes.
		CarInfo out = GameData.cars.get(scene.enemies[5].index);
		// Car 5 is inactive for this one draw only, and the finally block restores it so the race
		// goes on with six cars.
		out.active = false;
		Image screen;
		try {
			screen = drawHud();
		} finally {
			out.active = true;
		}
		// The markers as they should look: a 5x5 black square with a 3x3 core, car 0 drawn last.
		java.util.Map<Integer, Integer> expected = new java.util.HashMap<Integer, Integer>();
		// Filled from car 4 down to car 0. Where squares overlap, the later put wins, as car 0 is
		// drawn last on screen.
		for (int i = 4; i >= 0; i--) {
			for (int dy = -2; dy <= 2; dy++) {
				for (int dx = -2; dx <= 2; dx++) {
					boolean core = Math.abs(dx) < 2 && Math.abs(dy) < 2;
					// The key is y * 1000 + x, split back apart below; this holds while x stays
					// under 1000.
					expected.put((at[i][1] + dy) * 1000 + at[i][0] + dx, core ? (i == 0 ? PLAYER_MARKER : MARKER) : 0);
				}
			}
		}
		for (java.util.Map.Entry<Integer, Integer> e : expected.entrySet()) {
			assertEquals(e.getValue().intValue(), pixel(screen, e.getKey() % 1000, e.getKey() / 1000));
		}
		// Only the player's 3x3 core, 9 pixels, may have the player's colour.
		assertEquals(9, count(screen, PLAYER_MARKER));
		// The spot of car 5 is checked only when no drawn marker's square covers it.
		if (!expected.containsKey(at[5][1] * 1000 + at[5][0])) {
			assertFalse("no marker for a car out", pixel(screen, at[5][0], at[5][1]) == MARKER);
		}
	}

	@Test
	public void f_afterTheFinishTheHudShowsTheResultImage() throws Exception {
		Emulator.pauseRace();
		// Player passes are recorded until the state turns 2, ending the race whatever lap it
		// stood on.
		while (AppSettings.state != 2) {
			scene.recordPass(0);
		}
		Emulator.resumeRace();
		Image screen = drawHud();
		// The result image covers the centre of the screen.
		assertEquals(RESULT, pixel(screen, Game.width / 2, Game.height / 2));
		assertEquals("only the result", 0, count(screen, DIAL));
		// The result stays on the real screen after the finish message has gone.
		Emulator.waitFor("finish message over", () -> !Game.isMessageShown());
		assertEquals(RESULT, pixel(Emulator.paint(), Game.width / 2, Game.height / 2));
	}
}
