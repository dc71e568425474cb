package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The third mode (-4): championship, track (locked ones refused), character, the count picked in
 * menu 65, confirm, a race against the clock alone, and its standings with the track record.
 */
public class ThirdModeTest {
    @Test
    public void aTimedRaceOnAChosenTrackKeepsItsRecord() throws Exception {
        RaceDriver.watchErrors();
        Emulator.toMainMenu();
        GameScene session = AppSettings.session;
        RaceDriver.item(2);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(60);
        assertEquals(2, session.mode);
        // Each championship lists its three tracks.
        RaceDriver.select(1);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(62);
        assertEquals(1, session.championship);
        Emulator.press(Emulator.RIGHT_SOFT);
        RaceDriver.waitForMenu(60);
        RaceDriver.select(0);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(61);
        // Track 1 is locked at first start.
        RaceDriver.select(1);
        assertTrue(RaceDriver.lockPopupShown());
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(61, RaceDriver.menu());
        RaceDriver.select(0);
        assertFalse(RaceDriver.lockPopupShown());
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(64);
        assertEquals(0, session.trackIndex);
        RaceDriver.select(0);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(65);
        RaceDriver.select(1);
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(72);
        assertEquals(1, session.opponentCount);

        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(2, session.raceType);
        assertEquals(1, session.lapsToFinish);
        // Alone on the track: the opponents are not in the race.
        for (int i = 1; i < 6; i++) {
            assertFalse(GameData.cars.get(i).active);
        }
        RaceDriver.finishRace(0);
        // One row, the player's time, a new record for the track.
        assertEquals(0, session.showTimes);
        assertEquals(0, Difficulty.playerSlot);
        assertEquals(0, session.standings[0][0]);
        long time = session.standings[0][1];
        assertTrue(time > 0);
        assertTrue(session.newRecord);
        assertEquals(time, AppSettings.bestTime);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        RaceDriver.waitForMenu(1);
        assertEquals(-1, session.mode);
    }
}
