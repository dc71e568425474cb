package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cup mode from the main menu: level, cup, character and car, the overview, each race in turn with
 * its standings and the cup table, the saved cup offered again, the award and its unlocks, and
 * what the record store gives the next start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CupTest {
    static GameScene session;

    @BeforeClass
    public static void start() throws Exception {
        RaceDriver.watchErrors();
        Emulator.toMainMenu();
        session = AppSettings.session;
    }

    @Test
    public void a_theFirstRaceOfACupIsKeptWhenTheCupIsLeft() throws Exception {
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(42);
        assertEquals(1, session.mode);
        // Level 1 needs a score of 18: locked, refused.
        RaceDriver.select(1);
        assertTrue(RaceDriver.lockPopupShown());
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(42, RaceDriver.menu());
        RaceDriver.select(0);
        assertFalse(RaceDriver.lockPopupShown());
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(48);
        assertEquals(0, session.level);
        // Cup 2 needs a score of 18 too.
        RaceDriver.select(2);
        assertTrue(RaceDriver.lockPopupShown());
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(48, RaceDriver.menu());
        RaceDriver.select(0);
        assertFalse(RaceDriver.lockPopupShown());
        assertEquals(2, session.getRaceCount(0));
        assertEquals(0, session.getCupScore(0));
        assertEquals(20, session.getCupMax(0));
        assertEquals(-1, session.getCupMedal(0));
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(44);
        assertEquals(0, session.selectedCup);
        RaceDriver.select(1);
        assertTrue(RaceDriver.lockPopupShown());
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(44, RaceDriver.menu());
        RaceDriver.select(0);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(45);
        RaceDriver.select(1);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(46);
        assertEquals(1, session.carIndex);
        assertTrue(session.carChosen);
        assertEquals(0, session.raceIndex);
        Emulator.paint();

        // Race 1 of 2: track 0, a race of 2 laps.
        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(0, session.trackIndex);
        assertEquals(0, session.raceType);
        assertEquals(2, session.lapsToFinish);
        RaceDriver.finishRace(3, 0);
        assertEquals(2, session.getFinishPosition());
        Emulator.paint();
        // The cup table: points per car so far.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("cup table", () -> RaceDriver.menu() == 70 && session.raceIndex == 1);
        assertEquals(1, session.showTimes);
        assertEquals(1, Difficulty.playerSlot);
        assertEquals(8, session.standings[1][1]);
        assertEquals(3, session.standings[0][0]);
        assertEquals(10, session.standings[0][1]);
        assertFalse(session.cupCompleted);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("award", () -> MenuScreen.menuData[AppSettings.timer.menuIndex][4] == 46);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(46);
        assertEquals(1, session.raceIndex);
        // Leaving the cup from its overview; the cup list then offers the saved cup.
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(47);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(48);
        RaceDriver.select(0);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(52);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(46);
        assertEquals(1, session.raceIndex);
        assertEquals(0, session.playerCharacter);
        assertEquals(1, session.carIndex);
    }

    @Test
    public void b_theLastRaceCompletesTheCupWithItsMedalAndUnlocks() throws Exception {
        assertTrue(session.isTrackLocked(1));
        assertTrue(session.isLevelLocked(1));
        assertTrue(session.isCupLocked(2));
        // Race 2 of 2: track 1, won by the player.
        Emulator.paint();
        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(1, session.trackIndex);
        assertEquals(1, session.raceIndex);
        RaceDriver.finishRace(0, 2);
        assertEquals(1, session.getFinishPosition());
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("cup table", () -> RaceDriver.menu() == 70 && session.raceIndex == 2);
        assertTrue(session.cupCompleted);
        // 8 + 10 points: first in the cup table.
        assertEquals(0, Difficulty.playerSlot);
        assertEquals(0, session.standings[0][0]);
        assertEquals(18, session.standings[0][1]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("award", () -> MenuScreen.menuData[AppSettings.timer.menuIndex][4] == 51);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(51);
        // First place: gold, better than the cup's best medal so far (none).
        assertEquals(1, session.getFinishPosition());
        assertEquals(2, session.getMedal(0, 1));
        assertEquals(-1, session.bestMedal);
        Emulator.paint();
        assertEquals(18, session.getCupScore(0));
        assertEquals(2, session.getCupMedal(0));
        // The cup's reward, character 0, was never locked: no character screen. Its track 1 and
        // then level 1 (score 18) are shown unlocked one after the other.
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(75);
        assertEquals(1, session.unlockedTrack);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(78);
        assertEquals(1, session.unlockedLevel);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(48);
        assertFalse(session.isTrackLocked(1));
        assertFalse(session.isLevelLocked(1));
        assertFalse(session.isCupLocked(2));
        assertEquals(0, session.getSavedRace());
        RaceDriver.select(2);
        assertFalse(RaceDriver.lockPopupShown());
    }

    @Test
    public void c_recordsAndUnlocksAreReadBackAfterTheGameEnds() throws Exception {
        // Exit from the main menu (-63, then yes: -62).
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(42);
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(1);
        RaceDriver.item(6);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(10);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("MIDlet destroyed", () -> org.microemu.MIDletBridge.getMIDletContext(Engine.midlet) == null);
        RaceDriver.assertNoErrors();

        // The next start's load, on the same record store.
        session.resetAll();
        Difficulty.clearRecords();
        session.init();
        session.level = 0;
        assertEquals(18, session.getCupScore(0));
        assertEquals(2, session.getCupMedal(0));
        assertEquals(-1, session.getCupMedal(2));
        assertFalse(session.isTrackLocked(1));
        assertTrue(session.isTrackLocked(3));
        assertFalse(session.isLevelLocked(1));
        assertTrue(session.isLevelLocked(2));
        assertFalse(session.isCupLocked(2));
        assertTrue(session.isCharacterLocked(1));
        assertFalse(session.hasSavedGhost());
    }
}
