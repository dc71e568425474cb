/*
 * Drives the menus to a timed one-lap run of the player's car alone, then checks that the run's
 * time becomes the track's record. trial() sets laps and a time and calls finish() directly, so
 * records can be checked for each lap count, both before and after exitAndLoad restarts and
 * reloads the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The third mode (-4): championship, track (locked refused), character, count, a timed run alone. */
public class ThirdModeTest {
    @Test
    public void aTimedRaceOnAChosenTrackKeepsItsRecord() throws Exception {
        GameScene session = RaceDriver.toMainMenu();
        RaceDriver.choose(2, 60);
        RaceDriver.choose(1, 62);
        RaceDriver.press(Emulator.RIGHT_SOFT, 60);
        RaceDriver.choose(0, 61);
        // Choosing the locked track is refused, and the first track is picked instead.
        RaceDriver.refused(1);
        RaceDriver.choose(0, 64);
        RaceDriver.choose(0, 65);
        RaceDriver.choose(0, 72);
        assertEquals(Arrays.asList(13, 26, 9), RaceDriver.startRace());
        assertEquals(2, session.raceType);
        assertEquals(1, session.lapsToFinish);
        // Cars 1 to 5 are inactive, so the player runs alone.
        for (int i = 1; i < 6; i++) {
            assertFalse(GameData.cars.get(i).active);
        }
        RaceDriver.finishRace(0);
        assertEquals(0, session.standings[0][0]);
        assertTrue(session.standings[0][1] > 0);
        assertTrue(session.newRecord);
        assertEquals(session.standings[0][1], AppSettings.bestTime);
        RaceDriver.press(Emulator.FIRE, 1);

        // Records are per track and laps: a faster 1-lap run keeps the slower 2-lap record, over a restart.
        long oneLap = AppSettings.bestTime;
        // Two laps at twice the one-lap time set the first two-lap record.
        trial(session, 2, oneLap * 2, true, oneLap * 2);
        trial(session, 1, oneLap - 1, true, oneLap - 1);
        Emulator.waitFor("result", () -> Game.nextScene == 0 && Game.state == 8 && RaceDriver.menu() == 70);
        RaceDriver.press(Emulator.FIRE, 1);
        RaceDriver.exitAndLoad(session);
        // A slower two-lap run after reloading keeps the stored record of oneLap * 2.
        trial(session, 2, oneLap * 2 + 1, false, oneLap * 2);
        // An equal time is not a new record.
        trial(session, 1, oneLap, false, oneLap - 1);
    }

    /**
     * newRecord is cleared first, so only this finish() can set it.
     */
    private static void trial(GameScene session, int laps, long time, boolean record, long best) {
        session.lapsToFinish = laps;
        session.lapTimes[0] = time;
        session.newRecord = false;
        session.finish();
        assertEquals(record, session.newRecord);
        assertEquals(best, AppSettings.bestTime);
    }
}
