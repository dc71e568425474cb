/*
 * Starts the MIDlet and checks that its first screen is state 4, the language chooser.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void theMidletStartsOnTheLanguageChooser() throws Exception {
		Emulator.start();
		Emulator.waitFor("language chooser", () -> Game.state == 4);
		assertEquals(4, Game.state);
	}
}
