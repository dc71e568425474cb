package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * On a first start, level 0's cup 1 raced with character 0 and driven by the arrow keys: the
 * player wins it, and the win gives the cup's reward character (76).
 */
public class CupWinTest {
	@Test
	public void characterZeroWinsALevelZeroCupByPlay() throws Exception {
		GameScene session = RaceDriver.toMainMenu();
		RaceDriver.choose(1, 42);
		RaceDriver.choose(0, 48);
		RaceDriver.choose(1, 44);
		RaceDriver.choose(0, 45);
		RaceDriver.choose(0, 46);
		RaceDriver.startRace();
		Emulator.waitFor("countdown over", 10000, () -> AppSettings.state == 1);
		CarInfo player = GameData.cars.get(0);
		long end = System.currentTimeMillis() + 240000;
		while (AppSettings.state == 1 && System.currentTimeMillis() < end) {
			Autopilot.drive(player, 1.0F);
			Thread.sleep(5);
		}
		Autopilot.releaseAll();
		Emulator.waitFor("standings", 60000, () -> Game.state == 8 && RaceDriver.menu() == 70);
		RaceDriver.assertNoErrors();
		assertEquals("the player's place", 0, session.positions[0]);
		RaceDriver.award(51);
		RaceDriver.press(Emulator.FIRE, 76);
		assertEquals(1, session.unlockedCharacter);
		assertFalse(session.isCharacterLocked(1));
	}
}
