package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** ms-demoMode 2 with its URL: the demo root menu 85, whose buy link hands the JAD's URL to the platform. */
public class DemoBuyTest {
	@Test
	public void theBuyLinkRequestsTheDemoUrlAndEndsTheMidlet() throws Exception {
		// The headless host answers platformRequest by reporting the URL; it opens nothing.
		final List<String> messages = new CopyOnWriteArrayList<String>();
		Message.addListener((level, title, text, e) -> messages.add(text));
		Emulator.toMainMenu("ms-demoMode: 2", "ms-demoUrl: http://localhost/demo-buy");
		assertEquals(85, AppSettings.timer.getMenuId());
		assertEquals(-81, AppSettings.timer.getSelectedField(1));
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("URL requested", () -> messages.toString().contains("http://localhost/demo-buy"));
		Emulator.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Engine.midlet) == null);
		assertEquals(1, Game.state);
	}
}
