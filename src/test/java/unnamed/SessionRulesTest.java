package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The session's rules on the GameScene the Engine builds, while the game stays in the main menu:
 * which race each mode sets up, how a cup is scored, kept and rewarded, and the time-trial record.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionRulesTest {
    private static GameScene session;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.toMainMenu();
        session = AppSettings.session;
    }

    private static void finishCupRace(int... positions) {
        System.arraycopy(positions, 0, session.positions, 0, 6);
        session.finishCup();
    }

    @Test
    public void a_eachModeSetsUpItsOwnRace() {
        // A cup race is the cup's triple: level 2, cup 6, race 3 is track 5, elimination, 5 laps.
        session.mode = 1;
        session.startCup(2, 6);
        session.raceIndex = 2;
        session.resetRace();
        assertEquals(5, session.trackIndex);
        assertEquals(3, session.raceType);
        assertEquals(5, session.lapsToFinish);
        session.setupRace();
        assertEquals(5, Difficulty.segmentCount(session.segmentStart, session.segmentEnd));
        // A quick race runs the laps of its track's first cup race: track 3 is only raced in 3 laps.
        session.mode = 0;
        session.trackIndex = 3;
        session.resetRace();
        assertEquals(0, session.raceType);
        assertEquals(3, session.lapsToFinish);
        session.trackIndex = 8;
        session.resetRace();
        assertEquals(2, session.lapsToFinish);
        session.setupRace();
        assertEquals(0, Difficulty.segmentCount(session.segmentStart, session.segmentEnd));
        // The third mode: against the clock, the count picked in menu 65 as laps.
        session.mode = 2;
        session.opponentCount = 4;
        session.resetRace();
        assertEquals(2, session.raceType);
        assertEquals(4, session.lapsToFinish);
        // Six different characters from the player's on; a rival only in a rival race.
        session.playerCharacter = 5;
        session.placeRacers();
        assertArrayEquals(new int[]{5, 6, 0, 1, 2, 3}, session.carIds);
        assertEquals(-1, session.rivalCharacter);
        session.raceType = 1;
        session.placeRacers();
        assertEquals(6, session.rivalCharacter);
        assertEquals(6, session.playerId);
        session.mode = -1;
    }

    @Test
    public void b_aCupIsScoredKeptWhileUnfinishedAndRewardedOnlyWhenWon() {
        session.resetAll();
        Difficulty.clearRecords();
        session.playerCharacter = 0;
        session.applyCharacter();
        session.startCup(0, 0);
        // Race 1: the player third (6 points), car 4 first (10).
        finishCupRace(2, 3, 4, 5, 0, 1);
        assertFalse(session.cupCompleted);
        assertEquals(4, session.standings[0][0]);
        assertEquals(10, session.standings[0][1]);
        assertEquals(2, Difficulty.playerSlot);
        assertEquals(6, session.standings[2][1]);
        session.awardCup();
        // The run is kept for this cup only, and nothing is awarded yet.
        assertEquals(1, session.getRacesDone(0));
        assertEquals(0, session.getRacesDone(1));
        assertTrue(session.hasSavedGhost());
        assertEquals(0, session.getCupScore(0));
        assertTrue(session.isTrackLocked(1));
        // Race 2: the player first (16 points) but car 4 second (18): second in the cup, silver,
        // the cup's tracks, no reward character; 16 is below level 1's 18.
        finishCupRace(0, 3, 4, 5, 1, 2);
        assertTrue(session.cupCompleted);
        assertEquals(1, Difficulty.playerSlot);
        session.awardCup();
        assertEquals(0, session.getRacesDone(0));
        assertEquals(16, session.getCupScore(0));
        assertEquals(1, session.getCupMedal(0));
        assertEquals(1, session.unlockedTrack);
        assertEquals(-1, session.unlockedCharacter);
        assertEquals(-1, session.unlockedLevel);
        assertTrue(session.isLevelLocked(1));
        assertTrue(session.isCupLocked(2));
        // Played again and lost: the best score and medal stay.
        session.startCup(0, 0);
        assertEquals(1, session.bestMedal);
        finishCupRace(5, 0, 1, 2, 3, 4);
        finishCupRace(5, 0, 1, 2, 3, 4);
        session.awardCup();
        assertEquals(16, session.getCupScore(0));
        assertEquals(1, session.getCupMedal(0));
        // Cup 1 won outright: its reward character, and a total of 26 opens level 1 and cup 2.
        session.startCup(0, 1);
        assertTrue(session.canUnlockCharacter(1));
        finishCupRace(0, 1, 2, 3, 4, 5);
        session.awardCup();
        assertEquals(1, session.unlockedCharacter);
        assertFalse(session.isCharacterLocked(1));
        assertEquals(3, session.unlockedTrack);
        assertEquals(1, session.unlockedLevel);
        assertFalse(session.isLevelLocked(1));
        assertFalse(session.isCupLocked(2));
        assertTrue(session.isLevelLocked(2));
        assertEquals(26, session.getTotalScore());
        // Level 1's cups reward its own class of characters in turn.
        session.level = 1;
        assertEquals(2, session.getRewardCharacter(0));
        assertEquals(3, session.getRewardCharacter(1));
        assertEquals(2, session.getRewardCharacter(2));
        assertTrue(session.isCupLocked(1));
        assertFalse(session.isCupLocked(0));
    }

    @Test
    public void c_aTimeTrialRecordIsKeptOnlyWhenBeaten() throws Exception {
        Difficulty.clearRecords();
        session.mode = 2;
        session.raceType = 2;
        session.trackIndex = 4;
        session.lapTimes[0] = 70000L;
        session.newRecord = false;
        session.finish();
        assertTrue(session.newRecord);
        assertEquals(70000L, AppSettings.bestTime);
        assertEquals(70000L, session.standings[0][1]);
        Emulator.waitFor("menus again", () -> Game.state == 8);
        session.newRecord = false;
        session.lapTimes[0] = 75000L;
        session.finish();
        assertFalse(session.newRecord);
        assertEquals(70000L, AppSettings.bestTime);
        Emulator.waitFor("menus again", () -> Game.state == 8);
        // Kept per track.
        session.trackIndex = 5;
        session.lapTimes[0] = 90000L;
        session.finish();
        assertTrue(session.newRecord);
        Emulator.waitFor("menus again", () -> Game.state == 8);
        session.mode = -1;
    }
}
