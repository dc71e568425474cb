package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** ms-demoMode 1 with its URL: the demo root menu, quick races in place of last items, the demo's end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoModeTest {
	/**
	 * Filled by the listener registered in start and read by c_.
	 */
	static final List<String> messages = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		Message.addListener((level, title, text, e) -> messages.add(text));
		// An up-sell without its URL stays off.
		Emulator.toMainMenu("ms-demoMode: 1", "ms-demoUrl: http://localhost/buy", "ms-upSell: 1");
	}

	/**
	 * Items are (label, command, field) triples, so the last item's label sits at length - 3 and
	 * its command at length - 2.
	 */
	static int[] lastItem() {
		int[] menu = MenuScreen.menuData[AppSettings.timer.menuIndex];
		return new int[]{menu[menu.length - 3], menu[menu.length - 2]};
	}

	@Test
	public void a_menusOfferTheQuickRaceAsTheirLastItem() throws Exception {
		assertEquals(1, AppSettings.demoMode);
		assertEquals(0, AppSettings.upSell);
		assertEquals(83, AppSettings.timer.getMenuId());
		assertEquals(170, lastItem()[0]);
		// A negative command goes to runCommand instead of opening a menu.
		assertEquals(-14, lastItem()[1]);
		// Options (-72)
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		// Both option menu ids are accepted, because which one opens depends on vibration support.
		Emulator.waitFor("options", () -> AppSettings.timer.getMenuId() == 2 || AppSettings.timer.getMenuId() == 77);
		assertEquals(-14, lastItem()[1]);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("root menu", () -> AppSettings.timer.getMenuId() == 83);
		// The demo's own screen, whose only action is its soft key's quick race
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("demo screen", () -> AppSettings.timer.getMenuId() == 84);
		// With no items, the right softkey runs menu[6], which here goes back to 83.
		assertEquals(0, MenuScreen.menuData[AppSettings.timer.menuIndex][8]);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("root menu", () -> AppSettings.timer.getMenuId() == 83);
	}

	@Test
	public void b_theRootMenusLastItemStartsAQuickRace() throws Exception {
		// The root's selection is 0 again after a_, so four downs reach its last item.
		for (int i = 0; i < 4; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("race", 60000, () -> Game.state == 9);
		// The race started from the root's last item runs in session mode 0.
		assertEquals(0, AppSettings.session.mode);
	}

	@Test
	public void c_quittingTheRaceEndsTheDemoOnTheBuyScreen() throws Exception {
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("pause menu", () -> Game.state == 10);
		// In the pause menu (state 10), one up and seven downs select the entry that opens the
		// quit dialog 11.
		Emulator.press(Emulator.UP);
		for (int i = 0; i < 7; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("quit dialog", () -> AppSettings.timer.getMenuId() == 11);
		// Item 1 of the dialog ends the race on the buy screen 86, with the session mode reset to
		// -1.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("buy screen", () -> Game.state == 8 && AppSettings.timer.getMenuId() == 86);
		assertEquals(-1, AppSettings.session.mode);
		// In demo mode 1 the buy link does nothing.
		Emulator.press(Emulator.LEFT_SOFT);
		// Gives the left softkey time to act before the asserts show that it changed nothing.
		Thread.sleep(1000);
		assertEquals(86, AppSettings.timer.getMenuId());
		assertEquals(8, Game.state);
		for (String message : messages) {
			assertEquals(-1, message.indexOf("localhost"));
		}
		// Its other soft key ends the MIDlet.
		Emulator.press(Emulator.RIGHT_SOFT);
		// The host drops the MIDlet's context once the MIDlet has ended.
		Emulator.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Engine.midlet) == null);
	}
}
