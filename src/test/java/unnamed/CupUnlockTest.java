/*
 * Wins a level-0 elimination cup through RaceDriver and follows the unlock screens for its reward
 * character and track. It then picks reset all in the options, restarts the session and checks
 * that the unlocks, medal and total score are gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 0's cup 1 won (an elimination race): its reward character (76) and track (75); then
 * "reset all" in the options, and what the record store gives the next start.
 */
public class CupUnlockTest {
    @Test
    public void aWonCupUnlocksItsRewardAndResetAllClearsIt() throws Exception {
        GameScene session = RaceDriver.toMainMenu();
        RaceDriver.choose(1, 42);
        RaceDriver.choose(0, 48);
        RaceDriver.choose(1, 44);
        assertTrue(session.canUnlockCharacter(1));
        RaceDriver.choose(0, 45);
        RaceDriver.choose(0, 46);
        RaceDriver.startRace();
        assertEquals(3, session.raceType);
        RaceDriver.finishRace(0);
        // The last car of each lap is out.
        assertTrue(session.carFinished[5] && session.carFinished[4]);
        // Once the race is over, every finish counted is also counted as an elimination.
        assertEquals(session.finishCounter, session.eliminatedCount);
        RaceDriver.award(51);
        // Fire on the award screen goes to 76 (character 1), then 75 (track 3), then back to the
        // cup menu 48.
        RaceDriver.press(Emulator.FIRE, 76);
        assertEquals(1, session.unlockedCharacter);
        Emulator.paint();
        RaceDriver.press(Emulator.FIRE, 75);
        assertEquals(3, session.unlockedTrack);
        RaceDriver.press(Emulator.FIRE, 48);
        assertFalse(session.isCharacterLocked(1));
        // A won cup stores its score, here 10 for cup 1.
        assertEquals(10, session.getCupScore(1));

        RaceDriver.press(Emulator.RIGHT_SOFT, 42);
        RaceDriver.press(Emulator.RIGHT_SOFT, 1);
        // The options menu's id depends on whether the device reports vibration: 2 with it, 77
        // without.
        int options = AppSettings.audio.vibrationSupported ? 2 : 77;
        RaceDriver.choose(4, options);
        // The options menu's last item is its item count [8] minus one, leading to menu 13; item 1
        // there returns to the options.
        RaceDriver.choose(MenuScreen.menuData[AppSettings.timer.menuIndex][8] - 1, 13);
        RaceDriver.choose(1, options);
        RaceDriver.press(Emulator.RIGHT_SOFT, 1);
        RaceDriver.exitAndLoad(session);
        session.level = 0;
        assertTrue(session.isCharacterLocked(1));
        assertTrue(session.isTrackLocked(3));
        // After the reset and restart, cup 1 reports -1 for its medal and the total score is 0.
        assertEquals(-1, session.getCupMedal(1));
        assertEquals(0, session.getTotalScore());
    }
}
