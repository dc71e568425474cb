package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Quick race from the main menu: character (locked ones refused), car, confirm, the race, its standings. */
public class QuickRaceTest {
    @Test
    public void aQuickRaceIsSetUpRunAndEndsOnItsStandings() throws Exception {
        RaceDriver.watchErrors();
        Emulator.toMainMenu();
        GameScene session = AppSettings.session;
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(30);
        assertEquals(0, session.mode);
        // Character 1 is locked at first start: the popup shows and fire is refused.
        RaceDriver.select(1);
        assertTrue(RaceDriver.lockPopupShown());
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(30, RaceDriver.menu());
        RaceDriver.select(0);
        assertFalse(RaceDriver.lockPopupShown());
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(31);
        assertEquals(0, session.playerCharacter);
        RaceDriver.select(2);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(72);
        assertEquals(2, session.carIndex);

        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(0, session.trackIndex);
        assertEquals(0, session.raceType);
        // A quick race on track 0 runs the laps of that track's first cup race.
        assertEquals(2, session.lapsToFinish);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5}, session.carIds);
        assertEquals(100, session.getProgress());

        // Opponent 3 wins, the player is second, the others are ranked by the race's estimate.
        RaceDriver.finishRace(3, 0);
        assertEquals(1, Difficulty.playerSlot);
        assertEquals(2, session.getFinishPosition());
        assertEquals(0, session.showTimes);
        assertEquals(3, session.standings[0][0]);
        assertEquals(0, session.standings[1][0]);
        boolean[] seen = new boolean[6];
        for (int row = 0; row < 6; row++) {
            seen[(int) session.standings[row][0]] = true;
            assertTrue(session.standings[row][1] > 0);
            if (row > 0) {
                assertTrue(session.standings[row][1] > session.standings[row - 1][1]);
            }
        }
        assertArrayEquals(new boolean[]{true, true, true, true, true, true}, seen);
        Emulator.paint();

        // Its soft key goes back to the main menu.
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(1);
        assertEquals(-1, session.mode);
    }
}
