/*
 * Drives a rival cup race through RaceDriver from the main menu and checks the line-up and
 * standings. It then leaves the cup unfinished, restarts the session and checks that the cup can
 * be resumed with the same choices.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A rival race (level 0, cup 2, opened with the About screen's code): the rival in the standings;
 * the cup left after it is offered at cup mode's start (40) and kept across a restart.
 */
public class CupRivalTest {
    @Test
    public void aRivalRaceIsMarkedAndTheUnfinishedCupIsKept() throws Exception {
        GameScene session = RaceDriver.toMainMenu();
        RaceDriver.choose(5, 3);
        // The code is typed key by key on menu 3; the right softkey then goes back to menu 1.
        for (char key : "276237".toCharArray()) {
            Emulator.press(key);
        }
        RaceDriver.press(Emulator.RIGHT_SOFT, 1);
        RaceDriver.choose(1, 42);
        RaceDriver.choose(0, 48);
        // Item 3 on 44 and item 2 on 45 are the character and car that resumeCup restores below.
        RaceDriver.choose(2, 44);
        RaceDriver.choose(3, 45);
        RaceDriver.choose(2, 46);
        RaceDriver.startRace();
        assertEquals(1, session.raceType);
        assertArrayEquals(new int[]{3, 4, 5, 6, 0, 1}, session.carIds);
        assertEquals(4, session.rivalCharacter);
        assertEquals(4, session.playerId);
        RaceDriver.finishRace(1, 4, 0);
        // The player's car id, carIds[0] = 3, sits in standings row 2 = playerSlot, and the
        // rival's id 4 heads the standings.
        assertEquals(2, Difficulty.playerSlot);
        assertEquals(4, session.standings[0][0]);
        assertEquals(3, session.standings[2][0]);
        RaceDriver.award(46);
        RaceDriver.press(Emulator.RIGHT_SOFT, 47);
        RaceDriver.choose(1, 48);
        RaceDriver.press(Emulator.RIGHT_SOFT, 42);
        RaceDriver.press(Emulator.RIGHT_SOFT, 1);
        // Fire on the main menu now reaches 40, the unfinished cup's offer; the right softkey
        // leaves it without taking it.
        RaceDriver.press(Emulator.FIRE, 40);
        RaceDriver.press(Emulator.RIGHT_SOFT, 1);

        RaceDriver.exitAndLoad(session);
        assertTrue(session.hasSavedCup());
        // The race counts below are read with level 0, the level raced: cup 2 shows one race done,
        // cup 0 none.
        session.level = 0;
        assertEquals(1, session.getRacesDone(2));
        assertEquals(0, session.getRacesDone(0));
        session.selectedCup = 2;
        session.resumeCup();
        assertEquals(3, session.playerCharacter);
        assertEquals(2, session.carIndex);
        assertFalse(session.isCharacterLocked(6));
    }
}
