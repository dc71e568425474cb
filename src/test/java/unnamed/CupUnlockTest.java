package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * A one-race cup won outright: the elimination race of level 0's cup 1, its standings with the
 * cars that are out, and the unlock screens of its reward character (76) and its track (75); then
 * "reset all" in the options, and what the record store gives the next start.
 */
public class CupUnlockTest {
    @Test
    public void winningACupUnlocksItsRewardCharacterAndItsTrack() throws Exception {
        RaceDriver.watchErrors();
        Emulator.toMainMenu();
        GameScene session = AppSettings.session;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(42);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(48);
        RaceDriver.select(1);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(44);
        // Character 1 is locked, and it is the prize of this cup: the popup and the cup's note.
        RaceDriver.select(1);
        assertTrue(RaceDriver.lockPopupShown());
        assertTrue(session.canUnlockCharacter(1));
        RaceDriver.select(0);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(45);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(46);
        Emulator.paint();

        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(3, session.trackIndex);
        assertEquals(3, session.raceType);
        assertEquals(3, session.lapsToFinish);
        RaceDriver.finishRace(0);
        // The last car of each lap is out: 5 after the first, 4 after the second; the race ranks
        // the rest and counts its eliminations.
        assertTrue(session.carFinished[5]);
        assertTrue(session.carFinished[4]);
        assertEquals(0, session.showTimes);
        assertEquals(0, Difficulty.playerSlot);
        assertEquals(0, session.standings[0][0]);
        assertEquals(session.finishCounter, session.eliminatedCount);
        assertTrue(session.eliminatedCount >= 2);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("cup table", () -> RaceDriver.menu() == 70 && session.raceIndex == 1);
        assertTrue(session.cupCompleted);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("award", () -> MenuScreen.menuData[AppSettings.timer.menuIndex][4] == 51);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(51);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(76);
        assertEquals(1, session.unlockedCharacter);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(75);
        assertEquals(3, session.unlockedTrack);
        Emulator.paint();
        // 10 points: level 1 (18) stays locked, so no level screen.
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(48);
        assertFalse(session.isCharacterLocked(1));
        assertFalse(session.isTrackLocked(3));
        assertTrue(session.isLevelLocked(1));
        assertEquals(10, session.getCupScore(1));
        assertEquals(2, session.getCupMedal(1));

        // Options, reset all (menu 13, yes: -57).
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(42);
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(1);
        RaceDriver.item(4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("options", () -> RaceDriver.menu() == 2 || RaceDriver.menu() == 77);
        RaceDriver.item(MenuScreen.menuData[AppSettings.timer.menuIndex][8] - 1);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(13);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("options", () -> RaceDriver.menu() == 2 || RaceDriver.menu() == 77);
        assertTrue(session.isCharacterLocked(1));
        // Exit (-63, yes: -62): the store is written as the game ends.
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(1);
        RaceDriver.item(6);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(10);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("MIDlet destroyed", () -> org.microemu.MIDletBridge.getMIDletContext(Engine.midlet) == null);
        RaceDriver.assertNoErrors();

        // The next start's load, on the same store: nothing of the cup is left.
        session.unlockCharacters();
        session.unlockTracks();
        session.init();
        session.level = 0;
        assertTrue(session.isCharacterLocked(1));
        assertTrue(session.isTrackLocked(3));
        assertEquals(0, session.getCupScore(1));
        assertEquals(-1, session.getCupMedal(1));
        assertEquals(0, session.getTotalScore());
        assertFalse(session.isCupLocked(1));
        assertTrue(session.isCupLocked(2));
    }
}
