/*
 * Plays one quick race through the real menus with RaceDriver. It refuses a locked item, makes two
 * choices that lead through menus 31 and 72, and confirms so the Engine runs up to the race. Car 3
 * and then the player finish. The test then checks the standings and that fire leaves them with
 * mode -1.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Quick race (-2): character (locked ones refused), car, confirm, the race and its standings. */
public class QuickRaceTest {
    @Test
    public void aQuickRaceIsSetUpRunAndEndsOnItsStandings() throws Exception {
        GameScene session = RaceDriver.toMainMenu();
        RaceDriver.press(Emulator.FIRE, 30);
        assertEquals(0, session.mode);
        RaceDriver.refused(1);
        RaceDriver.choose(0, 31);
        RaceDriver.choose(2, 72);
        assertEquals(2, session.carIndex);
        // The Engine states seen from the confirm, each change once, ending at the race state 9.
        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(0, session.raceType);
        // Track 0's first cup race has 2 laps.
        assertEquals(2, session.lapsToFinish);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5}, session.carIds);

        RaceDriver.finishRace(3, 0);
        assertEquals(2, session.getFinishPosition());
        assertEquals(0, session.showPoints);
        assertEquals(3, session.standings[0][0]);
        assertEquals(0, session.standings[1][0]);
        // Each of the six car ids must appear exactly once in the standings, and the times must
        // rise strictly from row to row.
        boolean[] seen = new boolean[6];
        for (int row = 0; row < 6; row++) {
            seen[(int) session.standings[row][0]] = true;
            assertTrue(row == 0 || session.standings[row][1] > session.standings[row - 1][1]);
        }
        assertArrayEquals(new boolean[]{true, true, true, true, true, true}, seen);
        RaceDriver.press(Emulator.FIRE, 1);
        assertEquals(-1, session.mode);
    }
}
