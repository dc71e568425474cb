package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The elimination race of the second cup (race type 3, three laps of track 3), driven through the
 * Engine's keys: the player keeps ahead of the slowest car in lap 1, then waits before the line
 * until every other running car has finished lap 2, and crosses it last.
 */
public class EliminationTest {
	private static Throwable crash;

	@Test
	public void theLastCarOfEachLapIsOutAndThePlayerOutEndsTheRace() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		Emulator.toMainMenu();
		GameScene scene = AppSettings.scene;
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		RaceDriver.waitForMenu(42);
		Emulator.press(Emulator.FIRE);
		RaceDriver.waitForMenu(48);
		RaceDriver.select(1);
		Emulator.press(Emulator.FIRE);
		RaceDriver.waitForMenu(44);
		Emulator.press(Emulator.FIRE);
		RaceDriver.waitForMenu(45);
		Emulator.press(Emulator.FIRE);
		RaceDriver.waitForMenu(46);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("race", 60000, () -> Game.state == 9);
		assertEquals(3, scene.raceType);
		assertEquals(3, scene.lapsToFinish);
		Emulator.waitFor("countdown over", 10000, () -> AppSettings.state == 1);

		CarInfo player = GameData.cars.get(0);
		int line = GameData.stageModel.pointCount;
		int out = -1;
		int outCheckpoint = -1;
		int[] ranksWhenOut = null;
		long end = System.currentTimeMillis() + 150000;
		while (AppSettings.state == 1 && crash == null && System.currentTimeMillis() < end) {
			boolean othersHome = true;
			for (int i = 1; i < 6; i++) {
				othersHome &= scene.carFinished[i] || scene.linePasses[i] > 2;
			}
			if (scene.linePasses[0] == 2 && player.checkpoint >= line - 3 && !othersHome) {
				// Wait before the line for the others to finish lap 2.
				Autopilot.key(Emulator.UP, false);
				Autopilot.key(Emulator.DOWN, player.getSpeed() > 1.0F);
			} else {
				Autopilot.drive(player, 1.0F);
			}
			if (out < 0 && scene.finishCounter == 1) {
				for (int i = 1; i < 6; i++) {
					if (scene.carFinished[i]) {
						out = i;
					}
				}
				ranksWhenOut = scene.linePasses.clone();
				outCheckpoint = GameData.cars.get(out).checkpoint;
			}
			Thread.sleep(5);
		}
		Autopilot.releaseAll();
		assertEquals(null, crash);

		// Lap 1: the last car home, an opponent, was put out, hidden and stopped.
		assertTrue("an opponent out in lap 1", out > 0);
		for (int i = 0; i < 6; i++) {
			assertTrue("car " + i + " was home before it", i == out || ranksWhenOut[i] >= 2);
		}
		assertFalse(scene.enemies[out].node.visible);
		assertFalse(((CarHandle) scene.enemies[out]).active);
		assertFalse(GameData.cars.get(out).active);
		assertEquals("it drives no more", outCheckpoint, GameData.cars.get(out).checkpoint);

		// Lap 2: the player home last is out, and that ends the race.
		assertEquals(2, AppSettings.state);
		assertTrue(scene.carFinished[0]);
		assertEquals(2, scene.finishCounter);
		for (int i = 1; i < 6; i++) {
			assertTrue("car " + i + " went on", i == out || !scene.carFinished[i] && scene.linePasses[i] == 3);
		}
		Emulator.paint();

		Emulator.waitFor("standings", 30000, () -> crash != null || Game.state == 8 && RaceDriver.menu() == 70);
		assertEquals(null, crash);
		// The running cars ahead, then the player, then the car out in lap 1; three are marked out.
		assertEquals(4, scene.positions[0]);
		assertEquals(5, scene.positions[out]);
		assertEquals(4, Difficulty.playerSlot);
		assertEquals(3, scene.eliminatedCount);
		assertEquals(scene.carIds[0], scene.standings[4][0]);
		assertEquals(scene.carIds[out], scene.standings[5][0]);
	}
}
