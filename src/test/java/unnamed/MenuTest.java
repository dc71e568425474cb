package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus on the emulator's default device (no vibrator): language chooser and sound prompt,
 * the main menu's items, help, about with its unlock code, and the options' reset.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	private static int[] soundAnswer;

	/** Second language, then "No" on the sound prompt. */
	@BeforeClass
	public static void toMainMenu() throws Exception {
		Emulator.start();
		Emulator.waitFor("language chooser", () -> Game.state == 4);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("sound prompt", () -> Game.state == 3);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("main menu", 60000, () -> Game.state == 8 && AppSettings.timer.getMenuId() == 1);
		soundAnswer = AppSettings.options.clone();
	}

	private static TimeIndicator menus() {
		return AppSettings.timer;
	}

	private static void select(int item) throws Exception {
		for (int i = 0; i < 10 && menus().selection != item; i++) {
			Emulator.press(menus().selection < item ? Emulator.DOWN : Emulator.UP);
		}
		assertEquals(item, menus().selection);
	}

	/** One key press, let go once the loop has used it and painted the frame after. */
	private static void step(int keyCode) throws Exception {
		AppSettings.engine.keyPressed(keyCode);
		Emulator.waitFor("key used", () -> Game.gameAction == 0);
		for (int i = 0; i < 2; i++) { // the second frame begins after the first is painted
			final int frame = MenuScreen.scrollX;
			Emulator.waitFor("frame painted", () -> MenuScreen.scrollX != frame);
		}
		AppSettings.engine.keyReleased(keyCode);
	}

	private static boolean red(Image screen) {
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 0, Game.height / 2, 1, 1);
		return (pixel[0] >> 16 & 255) > (pixel[0] & 255) + 64;
	}

	private static String text(int label) {
		byte[] text = Labels.entries[label].text;
		return new String(text, 0, text.length - 1);
	}

	@Test
	public void a_chosenLanguageAndNoOnTheSoundPromptTurnsMusicSoundAndEffectsOff() {
		assertEquals("L2 T1", text(1)); // the second language's labels
		assertEquals(0, soundAnswer[0]);
		assertEquals(0, soundAnswer[1]);
		assertEquals(0, soundAnswer[2]);
		assertEquals(1, soundAnswer[3]);
		Emulator.paint();
	}

	@Test
	public void b_mainMenuItemsOpenWhatTheirCommandsSay() throws Exception {
		// Quick race, cup (no saved cup run: level choice), third mode, help, options (no
		// vibration: 77), about, exit.
		int[] opened = {30, 42, 60, 4, 77, 3, 10};
		int[] modes = {0, 1, 2, -1, -1, -1, -1};
		for (int item = 0; item < opened.length; item++) {
			select(item);
			Emulator.press(Emulator.FIRE);
			assertEquals("item " + item, opened[item], menus().getMenuId());
			assertEquals("item " + item, modes[item], AppSettings.session.mode);
			Emulator.paint();
			// Back (-20), or "No" (-61) on the exit question.
			Emulator.press(item == 6 ? Emulator.FIRE : Emulator.RIGHT_SOFT);
			assertEquals(8, Game.state);
			assertEquals(1, menus().getMenuId());
			assertEquals(item, menus().selection);
			assertEquals(-1, AppSettings.session.mode);
		}
		Emulator.paint();
	}

	@Test
	public void c_helpTopicsShowTheirTextsAndScroll() throws Exception {
		select(3);
		Emulator.press(Emulator.FIRE);
		assertEquals(4, menus().getMenuId());
		int[] titles = {150, 32, 33, 34, 151};
		java.lang.reflect.Field choice = MenuScreen.class.getDeclaredField("pendingChoice");
		choice.setAccessible(true);
		for (int item = 0; item < 5; item++) {
			select(item);
			Emulator.press(Emulator.FIRE); // -70
			assertEquals(5, menus().getMenuId());
			assertEquals(titles[item], MenuScreen.menuData[menus().menuIndex][2]);
			assertEquals(item, choice.getInt(null)); // text label 152 + item
			Emulator.paint();
			assertTrue(menus().moreBelow);
			assertFalse(menus().moreAbove);
			int line = TextRenderer.fonts[0].lineHeight + 1;
			int steps = 0;
			// The first text is scrolled to its end, the others a line down and back.
			while (menus().moreBelow && steps < (item == 0 ? 200 : 1)) {
				step(Emulator.DOWN);
				steps++;
				assertEquals(-steps * line, menus().textScroll);
				assertTrue(menus().moreAbove);
			}
			if (item == 0) {
				assertFalse(menus().moreBelow);
				Emulator.paint();
				step(Emulator.DOWN); // at the end it stays
				assertEquals(-steps * line, menus().textScroll);
			}
			while (menus().moreAbove && steps-- > 0) {
				step(Emulator.UP);
			}
			assertEquals(0, menus().textScroll);
			Emulator.press(Emulator.RIGHT_SOFT);
			assertEquals(4, menus().getMenuId());
			assertEquals(item, menus().selection);
		}
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(1, menus().getMenuId());
		// A last segment that ends at the text's end is drawn as well.
		menus().drawText(Image.createImage(Game.width, Game.height).getGraphics(), "A|B\0".getBytes(), 40, 0);
		assertEquals(2, TextRenderer.fonts[menus().fontIndex].lineCount);
	}

	@Test
	public void d_aboutShowsTheInfoTextWithItsFooterAndTheCodeUnlocksEverything() throws Exception {
		select(5);
		Emulator.press(Emulator.FIRE);
		assertEquals(3, menus().getMenuId());
		Image screen = Emulator.paint();
		// Entry 146 and the MIDlet's version fill the info text's markers.
		assertEquals("L2 T145 A|L2 T145 B|" + text(146) + "|" + Game.infoText.toUpperCase() + "|", text(145));
		// The footer: a run of its colour as wide as the image, centred below the text.
		Image footer = Game.resources.getImage(236884821636857L);
		int[] colour = new int[1];
		footer.getRGB(colour, 0, 1, 0, 0, 1, 1);
		int[] row = new int[footer.getWidth()];
		boolean found = false;
		for (int y = TextRenderer2.minY; y < TextRenderer2.maxY && !found; y++) {
			screen.getRGB(row, 0, row.length, TextRenderer.centerX - row.length / 2, y, row.length, 1);
			found = true;
			for (int pixel : row) {
				found &= pixel == colour[0];
			}
		}
		assertTrue("footer drawn", found);

		Difficulty session = AppSettings.session;
		assertTrue(session.isCharacterLocked(1));
		for (char key : "276238".toCharArray()) { // one wrong key
			Emulator.press(key);
		}
		assertTrue(session.isCharacterLocked(1));
		for (char key : "27623".toCharArray()) {
			Emulator.press(key);
		}
		AppSettings.engine.keyPressed('7');
		Emulator.waitFor("flash", Game::isMessageShown);
		assertTrue("red flash", red(Emulator.paint()));
		AppSettings.engine.keyReleased('7');
		Emulator.waitFor("flash over", () -> !Game.isMessageShown());
		assertFalse(red(Emulator.paint()));
		for (int character = 0; character < 7; character++) {
			assertFalse(session.isCharacterLocked(character));
		}
		for (int track = 0; track < 9; track++) {
			assertFalse(session.isTrackLocked(track));
		}
		for (int level = 0; level < 3; level++) {
			assertFalse(session.isLevelLocked(level));
		}
		for (int cup = 0; cup < GameData.cupTargets[session.level].length; cup++) {
			assertFalse(session.isCupLocked(cup));
		}
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(1, menus().getMenuId());
	}

	@Test
	public void e_resetAllAsksThenRelocksAndGoesBackToTheOptions() throws Exception {
		Difficulty session = AppSettings.session;
		assertFalse(session.isCharacterLocked(1));
		select(4);
		Emulator.press(Emulator.FIRE);
		assertEquals(77, menus().getMenuId());
		select(5);
		Emulator.press(Emulator.FIRE);
		assertEquals(13, menus().getMenuId());
		Emulator.paint();
		Emulator.press(Emulator.FIRE); // "No" (-72)
		assertEquals(77, menus().getMenuId());
		assertFalse(session.isCharacterLocked(1));
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE); // "Yes" (-57)
		assertEquals(77, menus().getMenuId());
		assertEquals(0, menus().selection);
		Emulator.paint();
		for (int character = 1; character < 7; character++) {
			assertTrue(session.isCharacterLocked(character));
		}
		for (int track = 1; track < 9; track++) {
			assertTrue(session.isTrackLocked(track));
		}
		assertTrue(session.isLevelLocked(2));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(1, menus().getMenuId());
		assertEquals(0, menus().selection); // every menu's remembered selection is cleared
	}

	@Test
	public void f_aKeyPressedBetweenTheLoopsUpdateAndPaintActsOnce() throws Exception {
		select(4);
		Emulator.press(Emulator.FIRE);
		assertEquals(77, menus().getMenuId());
		select(0);
		int music = AppSettings.options[0];
		// Idle the loop (a state with no update or paint), then run one frame's update and paint
		// by hand with a press of "right" arriving between them, and the next frame.
		Game.state = 7;
		Thread.sleep(300); // a frame in progress ends
		Image screen = Image.createImage(Game.width, Game.height);
		menus().update();
		AppSettings.engine.keyPressed(Emulator.RIGHT);
		menus().paint(screen.getGraphics());
		AppSettings.engine.keyReleased(Emulator.RIGHT);
		menus().update();
		menus().paint(screen.getGraphics());
		menus().update();
		menus().paint(screen.getGraphics());
		assertEquals(music + 10, AppSettings.options[0]);
		Game.state = 8;
	}
}
