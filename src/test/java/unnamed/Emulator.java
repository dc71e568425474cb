package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless host and drives it through the Engine's keys. */
final class Emulator {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static Engine start(String... jadLines) throws Exception {
		java.io.File jad = new java.io.File("racer.jad");
		if (jadLines.length > 0) {
			jad = java.io.File.createTempFile("test", ".jad");
			jad.deleteOnExit();
			StringBuilder text = new StringBuilder(new String(java.nio.file.Files.readAllBytes(
					java.nio.file.Paths.get("racer.jad")), "UTF-8"));
			for (String line : jadLines) {
				text.append(line).append('\n');
			}
			java.nio.file.Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
		}
		String[] args = {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(),
				"unnamed.GameMidlet"};
		Headless.main(args);
		waitFor("engine created", () -> AppSettings.engine != null);
		return AppSettings.engine;
	}

	/** Presses and releases a key, one frame apart, as a user would. */
	static void press(int keyCode) throws Exception {
		hold(keyCode, 150);
		Thread.sleep(250);
	}

	/** Through the emulator's event queue, as a phone's keys come, never in the middle of a paint. */
	static void hold(int keyCode, long millis) throws Exception {
		org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess(Engine.midlet).getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(millis);
		display.keyReleased(keyCode);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		waitFor(what, 30000, condition);
	}

	static void waitFor(String what, long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Language chooser (first language) and sound prompt (yes), then the splash screens to the main menu. */
	static Engine toMainMenu(String... jadLines) throws Exception {
		Engine engine = start(jadLines);
		waitFor("language chooser", () -> Game.state == 4);
		press(FIRE);
		waitFor("sound prompt", () -> Game.state == 3);
		press(FIRE);
		waitFor("main menu", 60000, () -> Game.state == 8 && AppSettings.timer.getMenuId() == rootMenu());
		return engine;
	}

	static int rootMenu() {
		return AppSettings.demoMode == 1 ? 83 : AppSettings.demoMode == 2 ? 85 : AppSettings.upSell > 0 ? 82 : 1;
	}

	/** Paints the current screen into an off-screen image, as the host's repaint does. */
	static Image paint() {
		Image image = Image.createImage(Game.width, Game.height);
		Graphics g = image.getGraphics();
		AppSettings.engine.paint(g);
		return image;
	}

	/** Releases accelerate and opens the pause menu, so the race stands still while a test looks. */
	static void pauseRace() throws Exception {
		AppSettings.engine.keyReleased(Emulator.UP);
		Emulator.waitFor("keys up", () -> !Game.isKeyDown());
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("pause menu", () -> Game.state == 10);
	}

	static void resumeRace() throws Exception {
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("race again", () -> Game.state == 9);
		AppSettings.engine.keyPressed(Emulator.UP);
	}

	static boolean contains(Node parent, Node child) {
		for (int i = 0; i < parent.children.size; i++) {
			if (parent.children.get(i) == child) {
				return true;
			}
		}
		return false;
	}
}
