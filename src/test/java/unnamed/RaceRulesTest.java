/*
 * Scripts races as timed line passes and checks how GameScene times laps, saves best laps, ranks
 * finished and unfinished cars and eliminates the last car. newRace resets the per-car arrays and
 * AppSettings before each test. pass sets the race time and calls recordPass for cars in the given
 * order, and finish sets state 2 and calls scene.finish. The remaining tests cover the rank from
 * tick, collisions from GameData.cars.step, the line check in setPosition, a record lookup in
 * ModelParser and a Driver lapping each stage in GameData.m_aStageId.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The race rules of GameScene (recordPass, rankCars through finish, elimination, updatePositions) on
 * the scene and cars the Engine builds when it reaches the main menu, and an opponent's Driver
 * lapping each shipped track. The game loop stays in the menu meanwhile, so it never steps the race.
 */
public class RaceRulesTest {
	/**
	 * Built once by the Engine; each test mutates it, relying on newRace to reset what the race
	 * rules read.
	 */
	private static GameScene scene;

	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.toMainMenu();
		scene = AppSettings.scene;
	}

	/** The race state restartRace leaves, without placing the cars. */
	@Before
	public void newRace() {
		// All six slots are reset; positions start as identity, so before any ranking car i is in
		// place i.
		for (int i = 0; i < 6; i++) {
			scene.linePasses[i] = 0;
			scene.elapsedTimes[i] = 0L;
			scene.lastPassTimes[i] = 0L;
			scene.lapTimes[i] = 0L;
			scene.carFinished[i] = false;
			scene.positions[i] = i;
			// A fresh Node, since the elimination test leaves the out car's node hidden.
			scene.enemies[i].node = new Node();
			((CarHandle) scene.enemies[i]).active = true;
			GameData.cars.get(i).active = true;
		}
		scene.finishCounter = 0;
		scene.trackIndex = 0;
		// Loads track 0's stage only when pointCount is below 0; the record lookup and Driver
		// tests release the stage.
		if (GameData.stageModel.pointCount < 0) {
			GameData.stageModel.load(GameData.m_aStageId[0]);
		}
		AppSettings.bestLap = 0L;
		AppSettings.elapsed = 0L;
		// State 1 is racing; recordPass and tick are called against it.
		AppSettings.state = 1;
	}

	private static void pass(long elapsed, int... cars) {
		// The time is set once for all the listed cars, so they pass in the same frame, in list
		// order.
		AppSettings.elapsed = elapsed;
		for (int car : cars) {
			scene.recordPass(car);
		}
	}

	/** Ends the race as tick does once the finish sequence is over; this ranks the cars. */
	private static void finish() {
		// State 2 is set first, matching the order tick uses before calling scene.finish.
		AppSettings.state = 2;
		scene.finish();
	}

	@Test
	public void lapsAreTimedFromTheFirstPassAndTheLastPassFinishes() {
		scene.raceType = 0;
		scene.lapsToFinish = 2;
		// The first pass of every car opens its first lap; no lap time is recorded yet.
		pass(1000L, 0, 1, 2, 3, 4, 5);
		assertEquals("the first pass records no time", 0L, scene.elapsedTimes[0]);
		assertEquals(1, scene.linePasses[0]);

		// The first lap runs from race time 0, not from the pass at 1000: 31000 - 0 = 31000.
		pass(31000L, 0);
		assertEquals("the first lap is timed from the race start", 31000L, scene.elapsedTimes[0]);
		assertEquals("best lap", 31000L, AppSettings.bestLap);
		// The flash lasts until the pass time plus 4000: 31000 + 4000.
		assertEquals("the new best lap flashes in the HUD", 35000L, AppSettings.timer.hud.flashUntil);
		assertEquals(1, AppSettings.state);

		// 63000 - 31000 = 32000. This is the third pass, one more than lapsToFinish, so it
		// finishes the car.
		pass(63000L, 0);
		assertEquals(32000L, scene.elapsedTimes[0]);
		assertEquals("a slower lap keeps the best", 31000L, AppSettings.bestLap);
		// lapTimes holds the total race time at the finish, 63000.
		assertEquals("the third pass of a two-lap race finishes it", 63000L, scene.lapTimes[0]);
		assertEquals(2, AppSettings.state);
		// A pass after the finish leaves the count at 3.
		pass(99000L, 0);
		assertEquals("no pass counts after the finish", 3, scene.linePasses[0]);
	}

	/** The lap record of a track, as the game saves it: after the settings and cup records, per track a best lap and a best time per lap count. */
	private static long savedBestLap(int track) throws Exception {
		// Saves first, so record 1 reflects the current best laps.
		Difficulty.save();
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("records", false);
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// Skips 4 bytes per option and 48 ints, then 48 bytes per earlier track; for track 5 that
		// is 240 bytes more.
		in.skipBytes(4 * (AppSettings.options.length + 3 + 3 * 15) + 48 * track);
		return in.readLong();
	}

	@Test
	public void theBestLapIsKeptPerTrack() throws Exception {
		// Laps far shorter than any driven here, on tracks 5 and 6.
		scene.raceType = 0;
		scene.lapsToFinish = 3;
		scene.trackIndex = 5;
		pass(1000L, 0);
		// Laps: 5000 - 0 = 5000, then 14000 - 5000 = 9000, then 18000 - 14000 = 4000.
		pass(5000L, 0);
		assertEquals("the best lap of the track", 5000L, savedBestLap(5));
		pass(14000L, 0);
		assertEquals("a slower lap is not", 5000L, savedBestLap(5));
		pass(18000L, 0);
		assertEquals("a faster one is", 4000L, savedBestLap(5));

		// Called directly to start a second race, on track 6, in the same test.
		newRace();
		scene.raceType = 0;
		scene.lapsToFinish = 3;
		scene.trackIndex = 6;
		pass(1000L, 0);
		pass(6000L, 0);
		assertEquals(6000L, savedBestLap(6));
		// Track 6's 6000 leaves track 5's 4000 as it was.
		assertEquals("each track keeps its own", 4000L, savedBestLap(5));
	}

	@Test
	public void carsFinishingInTheSameFrameGetPlacesOfTheirOwnAndUnfinishedCarsAreEstimated() {
		scene.raceType = 0;
		scene.lapsToFinish = 2;
		// Lap 1 completes at 30000 for cars 4, 2, 0, 5 and 3, and at 31000 for car 1. Cars 4 and 2
		// finish at 60000, then cars 0 and 5 at 61000.
		pass(1000L, 0, 1, 2, 3, 4, 5);
		pass(30000L, 4, 2, 0, 5, 3);
		pass(31000L, 1);
		pass(60000L, 4, 2);
		pass(61000L, 0, 5);
		// Cars 1 and 3 are on their last lap, 3 further round than 1.
		GameData.cars.get(1).checkpoint = 10;
		GameData.cars.get(3).checkpoint = 30;
		finish();

		// Indexed by car, giving each car's place counted from 0.
		int[] expected = {3, 5, 1, 4, 0, 2};
		for (int car = 0; car < 6; car++) {
			assertEquals("position of car " + car, expected[car], scene.positions[car]);
		}
		// The player is in place 3, so getFinishPosition reports it counted from 1.
		assertEquals(4, scene.getFinishPosition());
		// Car 1's last lap (31000 ms) spread over 48 checkpoints, 38 of them left.
		assertEquals(61000L + 31000L / 48 * 38, scene.standings[5][1]);
		for (int row = 0; row < 6; row++) {
			// Row r of the standings holds the car in place r, by its id from carIds.
			assertEquals("standings row " + row, scene.carIds[indexOf(expected, row)], scene.standings[row][0]);
			assertTrue("standings are in time order", row == 0 || scene.standings[row][1] > scene.standings[row - 1][1]);
		}
	}

	@Test
	public void opponentsStillOnTheirFirstLapAreEstimatedBehindThePlayerEachInAPlaceOfItsOwn() {
		scene.raceType = 0;
		scene.lapsToFinish = 1;
		// In a one-lap race the player's second pass, at 40000, finishes it; the other cars are
		// left on lap 1.
		pass(1000L, 0, 1, 2, 3, 4, 5);
		pass(40000L, 0);
		// Cars 1 to 3 side by side, 4 and 5 further back.
		int[] checkpoints = {0, 40, 40, 40, 20, 10};
		for (int car = 1; car < 6; car++) {
			GameData.cars.get(car).checkpoint = checkpoints[car];
		}
		finish();
		// Cars 1 to 3 tie on checkpoint 40 but still take places 3, 2 and 1; car 4 at checkpoint
		// 20 and car 5 at checkpoint 10 follow.
		int[] expected = {0, 3, 2, 1, 4, 5};
		for (int car = 0; car < 6; car++) {
			assertEquals("position of car " + car, expected[car], scene.positions[car]);
		}
	}

	@Test
	public void aRecordOfAnUnknownTypeIsSkippedWhenRecordsAreLookedUp() {
		// Object 0 holds a record of type 9, object 2 a type 4 record.
		byte[] data = {0, 0, 0, 0, 1, 0, 0, 0, 9, 0, 0, 0, 2, 1, 0, 0, 0, 4, 0, 0, 50};
		ModelParser.getInstance().parse(3, data, 0, data.length);
		// The lookup must return a type 4 record, passing over the object holding the type 9 one.
		assertEquals(4, ModelParser.getInstance().findRecord(4, 1).getType());
		GameData.stageModel.release();
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		// -1 when the value is absent.
		return -1;
	}

	@Test
	public void theLastCarOfEachLapIsOutAndThePlayerOutEndsTheRace() {
		// Race type 3 with setupRace is the elimination race here.
		scene.raceType = 3;
		scene.lapsToFinish = 3;
		scene.setupRace();
		pass(1000L, 0, 1, 2, 3, 4, 5);
		// Completing lap 1 in the order 1, 0, 2, 3, 4, 5 puts car 5 last, so it is out at once.
		pass(30000L, 1, 0, 2, 3, 4, 5);
		assertTrue("the last car of lap 1 is out", scene.carFinished[5]);
		assertFalse("hidden", scene.enemies[5].node.visible);
		assertFalse("inactive", ((CarHandle) scene.enemies[5]).active);
		assertFalse(GameData.cars.get(5).active);
		assertEquals(1, scene.finishCounter);
		assertFalse(scene.carFinished[4]);
		assertTrue(scene.enemies[4].node.visible);
		assertEquals(1, AppSettings.state);

		pass(60000L, 1);
		pass(61000L, 2);
		pass(62000L, 3);
		pass(63000L, 4);
		// Car 4 is still in, because the player has not yet crossed on lap 2.
		assertFalse(scene.carFinished[4]);
		// The player is last on lap 2, so it is out, and that ends the race.
		pass(64000L, 0);
		assertTrue("the player, last of lap 2, is out", scene.carFinished[0]);
		assertEquals("and the race is over", 2, AppSettings.state);
		finish();
		// Expected places by car: 1, 2, 3 and 4 take 0 to 3, the player 4 and car 5 5. The player,
		// out later, ranks ahead of car 5.
		assertEquals("the later eliminated ranks ahead", 4, scene.positions[0]);
		assertEquals(5, scene.positions[5]);
		int[] expected = {4, 0, 1, 2, 3, 5};
		for (int car = 0; car < 6; car++) {
			assertEquals("position of car " + car, expected[car], scene.positions[car]);
		}
		// The finish eliminates a third car, car 4, the last one still running.
		assertTrue("the third elimination goes to the last running car", scene.carFinished[4]);
		assertEquals(3, scene.eliminatedCount);
	}

	@Test
	public void theRankCountsOpponentsAheadOnLapsCheckpointsAndDistance() {
		CarInfo player = GameData.cars.get(0);
		player.checkpoint = 20;
		player.distance = 50.0F;
		scene.linePasses[0] = 2;
		// Against the player's 2 laps, checkpoint 20 and distance 50, car 1 leads on laps, car 2
		// on checkpoint 21 and car 3 on distance 60. Car 4 is behind at 40 and car 5 is a lap
		// down, so rank = 1 + 3 = 4.
		int[] laps = {0, 3, 2, 2, 2, 1};
		int[] checkpoints = {0, 5, 21, 20, 20, 40};
		float[] distances = {0, 0, 0, 60.0F, 40.0F, 0};
		for (int i = 1; i < 6; i++) {
			scene.linePasses[i] = laps[i];
			GameData.cars.get(i).checkpoint = checkpoints[i];
			GameData.cars.get(i).distance = distances[i];
		}
		// tick is called directly, since the game loop does not step the race while in the menu.
		scene.tick();
		assertEquals("cars 1, 2 and 3 lead", 4, Difficulty.rank);

		// With car 1 eliminated, only cars 2 and 3 count as ahead, giving rank 3.
		scene.carFinished[1] = true;
		scene.tick();
		assertEquals("an eliminated car is not counted", 3, Difficulty.rank);
	}

	@Test
	public void overlappingCarsArePushedApartAndABrakingCarHoldsItsPlaceAgainstAHeavierOne() {
		// Cars 2 to 5 are inactive, so the step resolves only the pair below.
		for (int i = 2; i < 6; i++) {
			GameData.cars.get(i).active = false;
		}
		CarInfo player = GameData.cars.get(0);
		CarInfo other = GameData.cars.get(1);
		// Both rounds start from the same ids, speeds and positions; only the player's brake
		// differs, 0 then 1.
		for (int braking = 0; braking < 2; braking++) {
			player.setId(0);
			other.setId(2);
			player.setSpeed(0.0F, 1.0F);
			other.setSpeed(0.0F, 1.0F);
			player.reset();
			other.reset();
			// Car 1 starts 8 ahead in x and 4 in z, overlapping the player's bounds.
			other.setPosition(player.position.x + 8.0F, player.position.y, player.position.z + 4.0F);
			player.throttle = other.throttle = other.brake = 0.0F;
			player.brake = braking;
			float x = player.position.x;
			float otherX = other.position.x;
			assertTrue(Collision.overlaps(player.bounds, other.bounds));
			// One step of all active cars must separate the pair.
			GameData.cars.step();
			assertFalse("pushed apart", Collision.overlaps(player.bounds, other.bounds));
			if (braking == 1) {
				assertEquals("the braking player holds its place", x, player.position.x, 0.5F);
				assertTrue("the heavier car gives way", other.position.x > otherX + 1.0F);
			} else {
				assertTrue("the player gives way", player.position.x < x - 1.0F);
				assertEquals(otherX, other.position.x, 0.5F);
			}
		}
	}

	@Test
	public void backingOverTheLineAndCrossingItAgainIsNoLap() {
		scene.raceType = 0;
		scene.lapsToFinish = 2;
		CarInfo car = GameData.cars.get(3);
		car.reset();
		StageModel track = GameData.stageModel;
		// The line is at vertex 0, with the last vertex just before it and vertex 1 just after.
		Vector3 line = track.vertices[0];
		Vector3 before = track.vertices[track.pointCount - 1];
		Vector3 after = track.vertices[1];
		// Each move blends the two points: 0.8/0.2 is on the near side, 0.2/0.8 across the line,
		// then 0.9/0.1 back behind it.
		float[][] moves = {{0.8F, 0.2F}, {0.2F, 0.8F}, {0.9F, 0.1F}};
		for (float[] move : moves) {
			// setPosition runs the line check, so each move can count a pass.
			car.setPosition(before.x * move[0] + after.x * move[1], line.y, before.z * move[0] + after.z * move[1]);
		}
		assertEquals("one pass over the line", 1, scene.linePasses[3]);
		// Crossing forward again, after having backed over the line, adds no pass.
		car.setPosition(after.x, line.y, after.z);
		assertEquals(1, scene.linePasses[3]);
	}

	/**
	 * The player's car, as the Driver takes it over after the finish, with all its listeners (the
	 * player's Stage, the HUD and the track effects) taking each checkpoint's records.
	 */
	@Test
	public void aDriverLapsEveryShippedTrack() {
		// A one-lap race with cars 1 to 5 inactive, so only the Driver's car runs.
		scene.raceType = 0;
		scene.lapsToFinish = 1;
		for (int i = 1; i < 6; i++) {
			GameData.cars.get(i).active = false;
		}
		// Loaded once, before the loop over the tracks.
		scene.enemies[0].loadModel();
		CarInfo car = GameData.cars.get(0);
		Driver driver = new Driver();
		driver.setCar(car);
		for (int track = 0; track < GameData.m_aStageId.length; track++) {
			scene.trackIndex = track;
			GameData.stageModel.load(GameData.m_aStageId[track]);
			car.setSpeed(StageModel.pairDistance[0], StageModel.speedCap[0]);
			car.setId(scene.carIds[0]);
			// The Driver plans on the stage just loaded, then the car is put back at the start.
			driver.plan();
			car.reset();
			AppSettings.state = 1;
			scene.linePasses[0] = 0;
			scene.lastPassTimes[0] = 0L;
			AppSettings.elapsed = 0L;
			// The track length is the sum of x–z distances between consecutive vertices, with wrap
			// closing the loop back to vertex 0.
			float length = 0.0F;
			for (int k = 0; k < GameData.stageModel.pointCount; k++) {
				Vector3 a = GameData.stageModel.vertices[k];
				Vector3 b = GameData.stageModel.wrap(GameData.stageModel.vertices, k + 1);
				length += (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.z - a.z) * (b.z - a.z));
			}
			// Two minutes of race frames, as the Engine steps them.
			long startPass = 0L;
			// 1650 frames of 73 ms each make 120450 ms. The loop stops early once the start pass
			// and one lap, 2 passes, are done.
			for (int frame = 0; frame < 1650 && scene.linePasses[0] < 2; frame++) {
				GameData.cars.step();
				driver.update();
				// The time of the start pass, so the lap is measured from it.
				if (scene.linePasses[0] == 1 && startPass == 0L) {
					startPass = AppSettings.elapsed;
				}
				AppSettings.elapsed += 73L;
			}
			assertEquals("track " + track + ": start pass and lap", 2, scene.linePasses[0]);
			float seconds = (scene.lastPassTimes[0] - startPass) / 1000.0F;
			// The time for a lap at top speed on length / 10. The lap driven must be slower than
			// that but under 1.5 times it.
			float fastest = length / 10.0F / car.getTopSpeed();
			assertTrue("track " + track + ": lap of " + seconds + " s, " + fastest + " s at top speed",
					seconds > fastest && seconds < fastest * 1.5F);
			// Releases the stage and resets the effects, so the next track starts with neither
			// left over.
			GameData.stageModel.release();
			EffectScheduler.getInstance().reset();
		}
	}
}
