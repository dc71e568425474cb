/*
 * Starts the MIDlet with up-sell attributes and checks the promotion root menu. Its second entry,
 * command -80, requests the configured URL, which the emulator reports as a message, and then
 * destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** ms-upSell 2 with its URL: the promotion root menu 82 and its more-games link. */
public class UpSellTest {
	@Test
	public void theMoreGamesLinkRequestsTheUpSellUrlAndEndsTheMidlet() throws Exception {
		final List<String> messages = new CopyOnWriteArrayList<String>();
		// The listener is added before the MIDlet starts, so the URL request cannot be missed.
		Message.addListener((level, title, text, e) -> messages.add(text));
		// A demo mode without its URL stays off.
		Emulator.toMainMenu("ms-upSell: 2", "ms-upSellUrl: http://localhost/more-games", "ms-demoMode: 1");
		// The demo-mode attribute comes without its URL and stays off.
		assertEquals(0, AppSettings.demoMode);
		assertEquals(82, AppSettings.timer.getMenuId());
		Emulator.press(Emulator.DOWN);
		assertEquals(-80, AppSettings.timer.getSelectedField(1));
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("URL requested", () -> messages.toString().contains("http://localhost/more-games"));
		Emulator.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Engine.midlet) == null);
		assertEquals(1, Game.state);
	}
}
