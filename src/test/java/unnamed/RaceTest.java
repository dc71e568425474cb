/*
 * Drives one quick race from the main menu inside the @BeforeClass method, sampling the game's
 * static state every 5 ms and saving what it sees in static fields, so that each @Test only
 * asserts on those records after the race has reached the standings. Vibrate calls are routed
 * through a proxy device that records pulse lengths. A fresh AudioManager replaces the old one,
 * and its queue is polled for crash sounds. The sampling loop branches on AppSettings.state: while
 * it is 1 it drives and gathers steering, speed, sound and rank, and once it is 2 it snapshots the
 * line passes and holds brake and left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One quick race from the main menu, driven through the Engine's keys from the countdown to the
 * standings, watched as it runs; each test then checks one job of the race on what was seen.
 */
public class RaceTest {
	/**
	 * Read from AppSettings.scene after the main menu is reached; the tests later read linePasses,
	 * positions and standings from it.
	 */
	private static GameScene scene;
	/**
	 * Synchronized because the proxy's vibrate handler runs on whichever thread calls it, while
	 * the tests read the list from the JUnit thread.
	 */
	private static final List<Integer> pulses = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * The real device, kept so the proxy can forward every other call to it and restoreDevice can
	 * put it back.
	 */
	private static org.microemu.device.Device device;
	/**
	 * Last uncaught throwable from any thread; once non-null it ends the sampling loop and the
	 * standings wait early.
	 */
	private static Throwable crash;

	// What the race showed.
	private static long countdownMillis;
	/**
	 * -1 marks the value as not yet measured, since a sum of absolute distances is never negative.
	 */
	private static float countdownMove = -1.0F;
	/**
	 * Starts at 0 and only moves through Math.min, so it reaches -1 only if full left lock was
	 * seen while LEFT was held.
	 */
	private static float steeringLeft;
	private static float steeringRight;
	private static float playerTopSpeed;
	/**
	 * Indexed by car, 0..5, where index 0 is the player's car.
	 */
	private static final float[] topSpeeds = new float[6];
	private static final int[] checkpointsPassed = new int[6];
	private static boolean crashSound;
	private static final Set<Integer> ranksSeen = new HashSet<Integer>();
	/**
	 * Each entry holds {linePasses[0], lastPassTimes[0], player checkpoint} at the moment the
	 * player's pass count changed.
	 */
	private static final List<long[]> passes = new ArrayList<long[]>();
	/**
	 * Stays -1 unless a second line pass is seen.
	 */
	private static long bestLapAfterFirstLap = -1L;
	private static long flashUntilAfterFirstLap = -1L;
	/**
	 * Stays null until the first frame with state 2, so a null value means the finish sequence
	 * never began.
	 */
	private static int[] ranksAtFinish;
	private static int finishSequenceCheckpoints;
	/**
	 * MAX_VALUE lets the first Math.min take the first sample as it is.
	 */
	private static float finishSequenceSpeed = Float.MAX_VALUE;
	private static int finishSequenceFrames;
	private static int finishSequenceKeyed;

	@BeforeClass
	public static void race() throws Exception {
		// Exceptions on game threads would otherwise never reach JUnit.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		FakeAudio.reset(true, 300);
		Emulator.toMainMenu();
		scene = AppSettings.scene;
		// The emulator's device has no vibrator; a phone with one stands in for it (as in SoundTest).
		device = org.microemu.device.DeviceFactory.getDevice();
		// The proxy answers vibrate by recording its first argument as the pulse length and
		// returning true, without touching the real device; every other method is invoked on the
		// saved device.
		org.microemu.device.DeviceFactory.setDevice((org.microemu.device.Device) java.lang.reflect.Proxy.newProxyInstance(
				RaceTest.class.getClassLoader(), new Class<?>[]{org.microemu.device.Device.class}, (proxy, m, a) -> {
					if (m.getName().equals("vibrate")) {
						pulses.add((Integer) a[0]);
						return true;
					}
					return m.invoke(device, a);
				}));
		// The old AudioManager is reset before the new one, sized to Engine.soundIds, takes its
		// place.
		AudioManager audio = new AudioManager();
		audio.init(Engine.soundIds.length);
		AppSettings.audio.reset();
		AppSettings.audio = audio;

		// Each FIRE press waits for the next menu id before the next press, so each press reaches
		// the screen it is meant for.
		Emulator.press(Emulator.FIRE);
		RaceDriver.waitForMenu(30);
		Emulator.press(Emulator.FIRE);
		RaceDriver.waitForMenu(31);
		Emulator.press(Emulator.FIRE);
		RaceDriver.waitForMenu(72);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("race", 60000, () -> Game.state == 9);

		// Accelerate and steer right through the countdown: the cars wait on the grid.
		long start = System.currentTimeMillis();
		CarInfo player = GameData.cars.get(0);
		// The grid position is saved before the keys go down; the later sum compares x and z only,
		// and ignores height.
		float x = player.position.x;
		float z = player.position.z;
		Autopilot.key(Emulator.UP, true);
		Autopilot.key(Emulator.RIGHT, true);
		Emulator.waitFor("countdown over", 10000, () -> AppSettings.state == 1);
		countdownMillis = System.currentTimeMillis() - start;
		countdownMove = Math.abs(player.position.x - x) + Math.abs(player.position.z - z);

		// Seeded with the current checkpoints, so only real changes during the race are counted.
		int[] lastCheckpoint = new int[6];
		for (int i = 0; i < 6; i++) {
			lastCheckpoint[i] = GameData.cars.get(i).checkpoint;
		}
		int lastRank = 0;
		long end = System.currentTimeMillis() + 150000;
		// Still steering right, the player drives into car 1 beside it on the grid.
		long bumpEnd = System.currentTimeMillis() + 2000;
		while (Game.state == 9 && crash == null && System.currentTimeMillis() < end) {
			int state = AppSettings.state;
			if (state == 1) {
				if (System.currentTimeMillis() > bumpEnd) {
					Autopilot.drive(player, 1.0F);
				}
				// Steering is only counted while the matching key is held, so a value set by
				// anything else is not credited to that key.
				if (Autopilot.held(Emulator.LEFT)) {
					steeringLeft = Math.min(steeringLeft, player.steering);
				}
				if (Autopilot.held(Emulator.RIGHT)) {
					steeringRight = Math.max(steeringRight, player.steering);
				}
				playerTopSpeed = Math.max(playerTopSpeed, player.getSpeed());
				crashSound |= AppSettings.audio.isQueued(2) || AppSettings.audio.isQueued(3);
				// Only ranks seen after 1000 ms of race time are collected.
				if (AppSettings.elapsed > 1000L) {
					ranksSeen.add(Difficulty.rank);
				}
			} else if (state == 2) {
				if (ranksAtFinish == null) {
					// Cloned so that later passes by other cars cannot change the snapshot.
					ranksAtFinish = scene.linePasses.clone();
					// The player's keys no longer count: brake and steer left.
					Autopilot.key(Emulator.UP, false);
					Autopilot.key(Emulator.RIGHT, false);
					Autopilot.key(Emulator.DOWN, true);
					Autopilot.key(Emulator.LEFT, true);
				}
				finishSequenceSpeed = Math.min(finishSequenceSpeed, player.getSpeed());
				finishSequenceFrames++;
				// Counts frames where the car shows both held keys; the finish test requires this
				// in fewer than half the frames.
				if (player.brake == 1.0F && player.steering == -1.0F) {
					finishSequenceKeyed++;
				}
			}
			for (int i = 0; i < 6; i++) {
				CarInfo car = GameData.cars.get(i);
				topSpeeds[i] = Math.max(topSpeeds[i], car.getSpeed());
				// One change per sample is counted, so two checkpoints crossed within one 5 ms
				// sleep would count as one.
				if (car.checkpoint != lastCheckpoint[i]) {
					checkpointsPassed[i]++;
					if (i == 0 && state == 2) {
						finishSequenceCheckpoints++;
					}
					lastCheckpoint[i] = car.checkpoint;
				}
			}
			if (scene.linePasses[0] != lastRank) {
				lastRank = scene.linePasses[0];
				Thread.sleep(10); // past the rest of recordPass
				passes.add(new long[]{lastRank, scene.lastPassTimes[0], player.checkpoint});
				// Pass 2 is the end of the first lap: at that moment the best lap must equal that
				// lap's time, and the HUD flash time is read alongside it.
				if (lastRank == 2) {
					bestLapAfterFirstLap = AppSettings.bestLap;
					flashUntilAfterFirstLap = AppSettings.timer.hud.flashUntil;
				}
			}
			Thread.sleep(5);
		}
		// The keys are released before waiting, so they are not left held into the standings menu.
		Autopilot.key(Emulator.DOWN, false);
		Autopilot.key(Emulator.LEFT, false);
		Emulator.waitFor("standings", 30000, () -> crash != null || Game.state == 8 && RaceDriver.menu() == 70);
	}

	@AfterClass
	public static void restoreDevice() {
		// Puts the real device back, so later test classes do not get the proxy.
		org.microemu.device.DeviceFactory.setDevice(device);
	}

	@Test
	public void theCountdownHoldsTheCarsOnTheGridForFiveSeconds() {
		assertEquals(null, crash);
		// Accepts a window of 4.5–6.5 s around the five-second countdown to allow for timing
		// jitter.
		assertTrue("countdown of " + countdownMillis + " ms", countdownMillis > 4500 && countdownMillis < 6500);
		assertEquals("the player's car waited with the keys held", 0.0F, countdownMove, 0.0F);
	}

	@Test
	public void thePlayersCarMovesUnderTheArrowKeys() {
		assertEquals(-1.0F, steeringLeft, 0.0F);
		assertEquals(1.0F, steeringRight, 0.0F);
		assertTrue("top speed " + playerTopSpeed, playerTopSpeed > 40.0F);
		// Needs more checkpoint changes than two rounds of the stage's point count.
		assertTrue(checkpointsPassed[0] > 2 * GameData.stageModel.pointCount);
	}

	@Test
	public void fiveOpponentsDriveTheTrack() {
		for (int i = 1; i < 6; i++) {
			assertTrue("car " + i + " reached " + topSpeeds[i], topSpeeds[i] > 40.0F);
			assertTrue("car " + i + " drove a lap", ranksAtFinish[i] >= 2);
		}
	}

	@Test
	public void thePlayersCollisionsAreHeardAndFelt() {
		assertTrue("crash sound", crashSound);
		assertTrue("a 100 ms pulse in " + pulses, pulses.contains(100));
	}

	@Test
	public void thePositionUpdatesAsCarsPassEachOther() {
		assertTrue("ranks seen " + ranksSeen, ranksSeen.size() >= 2);
		for (int rank : ranksSeen) {
			assertTrue(rank >= 1 && rank <= 6);
		}
	}

	@Test
	public void aLapIsRecordedEachTimeTheLineIsCrossedAndTheBestOneShownInTheHud() {
		// With pass times 0, 31000 and 60000, the laps are 31000 and 29000, the best is 29000,
		// bestLapAfterFirstLap is 31000 and flashUntilAfterFirstLap is 35000.
		assertEquals("start pass and two laps: " + passes.size(), 3, passes.size());
		assertEquals("the start pass times nothing", 0L, passes.get(0)[1]);
		long best = Long.MAX_VALUE;
		for (int i = 0; i < passes.size(); i++) {
			long[] pass = passes.get(i);
			// The player's checkpoint at each pass must be 0 or 1, which places the pass on the
			// line.
			assertTrue("pass " + i + " at the line: " + pass[2], pass[2] <= 1L);
			if (i > 0) {
				// The first lap is timed from the race start, the next from line to line.
				long lap = pass[1] - passes.get(i - 1)[1];
				assertTrue("lap " + i + ": " + lap, lap > 20000L);
				best = Math.min(best, lap);
			}
		}
		assertEquals(passes.get(1)[1], bestLapAfterFirstLap);
		assertEquals(passes.get(1)[1] + 4000L, flashUntilAfterFirstLap);
		assertEquals(best, AppSettings.bestLap);
	}

	@Test
	public void theFinishSequenceHandsThePlayersCarToTheDriver() {
		assertNotNull("the race reached its finish sequence", ranksAtFinish);
		// Three passes for the player: the start pass and two laps.
		assertEquals(3, ranksAtFinish[0]);
		assertTrue("on through the finish sequence: " + finishSequenceCheckpoints, finishSequenceCheckpoints >= 4);
		assertTrue("still at speed: " + finishSequenceSpeed, finishSequenceSpeed > 15.0F);
		assertTrue("the held brake and left key drove " + finishSequenceKeyed + " of " + finishSequenceFrames,
				finishSequenceKeyed * 2 < finishSequenceFrames);
	}

	@Test
	public void theStandingsRankFinishedAndUnfinishedCars() {
		assertEquals(8, Game.state);
		assertEquals(70, RaceDriver.menu());
		// positions maps a car to its standings row, and the player's row must equal
		// Difficulty.playerSlot.
		assertEquals(scene.positions[0], Difficulty.playerSlot);
		boolean[] seen = new boolean[6];
		for (int car = 0; car < 6; car++) {
			seen[scene.positions[car]] = true;
			assertEquals("row of car " + car, scene.carIds[car], scene.standings[scene.positions[car]][0]);
			// Those home before the player are ahead of it; those still on their lap, behind.
			assertEquals("car " + car + " home first", car > 0 && ranksAtFinish[car] > scene.lapsToFinish,
					scene.positions[car] < scene.positions[0]);
		}
		// The rows form a permutation with every row filled once, and column 1 rises strictly from
		// row to row.
		for (int row = 0; row < 6; row++) {
			assertTrue(seen[row]);
			assertTrue(row == 0 || scene.standings[row][1] > scene.standings[row - 1][1]);
		}
		assertFalse(scene.carFinished[0]);
	}
}
