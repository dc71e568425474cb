package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The session's cup and record rules, on the GameScene the Engine builds, the game in its menu. */
public class SessionRulesTest {
    private static GameScene session;

    private static void cupRace(int... positions) {
        System.arraycopy(positions, 0, session.positions, 0, 6);
        session.finishCup();
    }

    @Test
    public void cupsKeepTheirRunAndBestAndRewardOnlyAWinAndTimeTrialsOnlyABetterTime() throws Exception {
        session = RaceDriver.toMainMenu();
        session.applyCharacter();
        session.startCup(0, 0);
        // Player third (6 points), car 4 first (10): unfinished, kept for this cup only.
        cupRace(2, 3, 4, 5, 0, 1);
        session.awardCup();
        assertEquals(1, session.getRacesDone(0));
        assertEquals(0, session.getRacesDone(1));
        assertEquals(0, session.getCupScore(0));
        // Player first (16) but car 4 second (18): silver, the tracks, no reward, no level.
        cupRace(0, 3, 4, 5, 1, 2);
        assertEquals(1, Difficulty.playerSlot);
        session.awardCup();
        assertEquals(0, session.getRacesDone(0));
        assertEquals(16, session.getCupScore(0));
        assertEquals(1, session.getCupMedal(0));
        assertFalse(session.isTrackLocked(1));
        assertEquals(-1, session.unlockedLevel);
        assertTrue(session.isCupLocked(2));
        // Lost again: the best score and medal stay.
        session.startCup(0, 0);
        cupRace(5, 0, 1, 2, 3, 4);
        cupRace(5, 0, 1, 2, 3, 4);
        session.awardCup();
        assertEquals(16, session.getCupScore(0));
        assertEquals(1, session.getCupMedal(0));
        // Cup 1 won: its reward character; a total of 26 opens level 1 and cup 2.
        session.startCup(0, 1);
        cupRace(0, 1, 2, 3, 4, 5);
        session.awardCup();
        assertEquals(1, session.unlockedCharacter);
        assertEquals(1, session.unlockedLevel);
        assertFalse(session.isCupLocked(2));
        assertTrue(session.isLevelLocked(2));

        session.mode = 2;
        session.raceType = 2;
        session.trackIndex = 4;
        for (long time : new long[]{70000L, 75000L}) {
            session.newRecord = false;
            session.lapTimes[0] = time;
            session.finish();
            assertEquals(time == 70000L, session.newRecord);
            assertEquals(70000L, AppSettings.bestTime);
            Emulator.waitFor("menus again", () -> Game.state == 8);
        }
    }
}
