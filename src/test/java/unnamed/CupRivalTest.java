package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * A rival race (level 0, cup 2, opened here with the About screen's code): the rival marked on the
 * track and in the standings; the cup left after it is offered again, and its run is what the
 * record store gives the next start.
 */
public class CupRivalTest {
    @Test
    public void aRivalRaceIsMarkedAndTheUnfinishedCupIsKeptAcrossARestart() throws Exception {
        RaceDriver.watchErrors();
        Emulator.toMainMenu();
        GameScene session = AppSettings.session;
        RaceDriver.item(5);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(3);
        for (char key : "276237".toCharArray()) {
            Emulator.press(key);
        }
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(1);
        RaceDriver.item(1);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(42);
        RaceDriver.select(0);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(48);
        RaceDriver.select(2);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(44);
        RaceDriver.select(3);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(45);
        RaceDriver.select(2);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(46);
        assertEquals(2, session.selectedCup);

        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(1, session.raceType);
        assertEquals(1, session.trackIndex);
        // The rival is the opponent in slot 1, with a character of its own.
        assertArrayEquals(new int[]{3, 4, 5, 6, 0, 1}, session.carIds);
        assertEquals(4, session.rivalCharacter);
        assertEquals(4, session.playerId);
        RaceDriver.finishRace(1, 4, 0);
        // The rival's row first (rival mark), the player's third (player mark).
        assertEquals(3, session.getFinishPosition());
        assertEquals(2, Difficulty.playerSlot);
        assertEquals(4, session.standings[0][0]);
        assertEquals(3, session.standings[2][0]);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("cup table", () -> RaceDriver.menu() == 70 && session.raceIndex == 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("award", () -> MenuScreen.menuData[AppSettings.timer.menuIndex][4] == 46);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(46);
        // Left from the overview: cup mode now opens on the saved cup's choice (menu 40).
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(47);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(48);
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(42);
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(1);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(40);
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(1);

        // Exit (-63, yes: -62), then the next start's load on the same store.
        RaceDriver.item(6);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(10);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("MIDlet destroyed", () -> org.microemu.MIDletBridge.getMIDletContext(Engine.midlet) == null);
        RaceDriver.assertNoErrors();
        session.resetAll();
        Difficulty.clearRecords();
        session.init();
        assertTrue(session.hasSavedGhost());
        session.level = 0;
        assertEquals(1, session.getRacesDone(2));
        assertEquals(0, session.getRacesDone(0));
        session.selectedCup = 2;
        session.resumeCup();
        assertEquals(3, session.playerCharacter);
        assertEquals(2, session.carIndex);
        assertFalse(session.isCharacterLocked(6));
        assertFalse(session.isLevelLocked(2));
    }
}
