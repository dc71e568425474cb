/*
 * Drives a fresh launch through the language chooser and the sound prompt, then checks that the
 * game rests on main menu 1 with the loader in phase 2 and that the screen paints.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void languageAndSoundPromptLeadThroughTheSplashesToTheMainMenu() throws Exception {
		Emulator.toMainMenu();
		assertEquals(8, Game.state);
		assertEquals(1, AppSettings.timer.getMenuId());
		assertEquals(2, Game.jobs.phase);
		// "Yes" on the sound prompt turns music and sound on
		assertEquals(50, AppSettings.options[0]);
		assertEquals(50, AppSettings.options[1]);
		Emulator.paint();
	}
}
