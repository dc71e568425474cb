package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Cup mode: level, cup, character and car (locked ones refused), overview, each race with its
 * standings and the cup table, the saved cup offered again (52), the award with its unlock
 * screens, and what the record store gives the next start.
 */
public class CupTest {
    @Test
    public void aCupIsRacedLeftResumedAwardedAndKept() throws Exception {
        GameScene session = RaceDriver.toMainMenu();
        RaceDriver.choose(1, 42);
        RaceDriver.refused(1);
        RaceDriver.choose(0, 48);
        RaceDriver.refused(2);
        RaceDriver.choose(0, 44);
        RaceDriver.refused(1);
        RaceDriver.choose(0, 45);
        RaceDriver.choose(1, 46);
        Emulator.paint();
        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(0, session.trackIndex);
        RaceDriver.finishRace(3, 0);
        RaceDriver.award(46);
        assertEquals(1, session.showPoints);
        assertEquals(8, session.standings[1][1]);
        assertEquals(10, session.standings[0][1]);
        // Left from the overview (47), then offered again and resumed (52).
        RaceDriver.press(Emulator.RIGHT_SOFT, 47);
        RaceDriver.choose(1, 48);
        RaceDriver.choose(0, 52);
        RaceDriver.choose(0, 46);
        assertEquals(1, session.raceIndex);
        assertEquals(1, session.carIndex);

        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(1, session.trackIndex);
        RaceDriver.finishRace(0, 2);
        RaceDriver.award(51);
        // 8 + 10 points, first in the cup: gold; its track 1, then level 1 (18).
        assertEquals(0, Difficulty.playerSlot);
        assertEquals(18, session.getCupScore(0));
        assertEquals(2, session.getCupMedal(0));
        Emulator.paint();
        RaceDriver.press(Emulator.FIRE, 75);
        Emulator.paint();
        RaceDriver.press(Emulator.FIRE, 78);
        Emulator.paint();
        RaceDriver.press(Emulator.FIRE, 48);
        RaceDriver.press(Emulator.RIGHT_SOFT, 42);
        RaceDriver.press(Emulator.RIGHT_SOFT, 1);

        RaceDriver.exitAndLoad(session);
        session.level = 0;
        assertEquals(18, session.getCupScore(0));
        assertEquals(2, session.getCupMedal(0));
        assertFalse(session.isTrackLocked(1));
        assertTrue(session.isTrackLocked(3));
        assertFalse(session.isLevelLocked(1));
        assertFalse(session.isCupLocked(2));
        assertTrue(session.isCharacterLocked(1));
        assertFalse(session.hasSavedCup());
    }
}
