package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving from the language chooser ends the MIDlet. */
public class ExitTest {
	@Test
	public void rightSoftKeyOnTheLanguageChooserEndsTheMidlet() throws Exception {
		Emulator.start();
		Emulator.waitFor("language chooser", () -> Game.state == 4);
		Emulator.press(Emulator.RIGHT_SOFT);
		// The Engine reaches state 1, its loop ends through exitApp and the MIDlet is destroyed.
		Emulator.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Engine.midlet) == null);
		assertEquals(1, Game.state);
	}
}
