package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;

/**
 * Menus and races for the session tests. A race is finished through its own code: the cars cross
 * the line driving (the player on accelerate), then each further pass is a GameScene.recordPass
 * made while the game stands in its pause menu, resumed in between so each pass has its own time.
 */
final class RaceDriver {
    private static final StringBuffer errors = new StringBuffer();

    /** Starts the game; an exception the host prints from then on fails assertNoErrors. */
    static GameScene toMainMenu() throws Exception {
        final java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                err.write(b);
                errors.append((char) b);
            }
        }, true));
        Emulator.toMainMenu();
        return AppSettings.session;
    }

    static void assertNoErrors() {
        assertFalse(errors.toString(), errors.indexOf("Exception") >= 0);
    }

    static int menu() {
        return AppSettings.timer.getMenuId();
    }

    static void waitForMenu(int id) throws Exception {
        Emulator.waitFor("menu " + id, () -> Game.state == 8 && menu() == id);
    }

    static void press(int key, int next) throws Exception {
        Emulator.press(key);
        waitForMenu(next);
    }

    /** Selects the item with this field (left/right menus) or at this index (up/down menus). */
    static void select(int item) throws Exception {
        int[] row = MenuScreen.menuData[AppSettings.timer.menuIndex];
        boolean field = row[10] == 2;
        int up = field ? Emulator.LEFT : Emulator.UP;
        for (int i = 0; i < row[8] && (field ? AppSettings.timer.getSelectedField(2) : AppSettings.timer.selection) != item; i++) {
            Emulator.press(up);
        }
        while ((field ? AppSettings.timer.getSelectedField(2) : AppSettings.timer.selection) != item) {
            Emulator.press(field ? Emulator.RIGHT : Emulator.DOWN);
        }
    }

    static void choose(int item, int next) throws Exception {
        select(item);
        press(Emulator.FIRE, next);
    }

    /** A locked item: the lock popup is drawn over it and fire leaves the menu as it is. */
    static void refused(int item) throws Exception {
        select(item);
        java.lang.reflect.Field popup = MenuScreen.class.getDeclaredField("showPopup");
        popup.setAccessible(true);
        // The game thread may be drawing too, with showPopup cleared mid-draw.
        Emulator.waitFor("lock popup", 2000, () -> Emulator.paint() != null && popup.getBoolean(null));
        int menu = menu();
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(menu, menu());
    }

    /** Confirms the last menu before a race; the Engine states up to the race. */
    static List<Integer> startRace() throws Exception {
        List<Integer> states = new ArrayList<Integer>();
        Emulator.press(Emulator.FIRE);
        long end = System.currentTimeMillis() + 60000;
        while (Game.state != 9 && System.currentTimeMillis() < end) {
            if (states.isEmpty() || states.get(states.size() - 1) != Game.state) {
                states.add(Game.state);
            }
            Thread.sleep(5);
        }
        states.add(Game.state);
        return states;
    }

    private static boolean active(int car) {
        return GameData.cars.get(car).active;
    }

    private static void pass(int car) throws Exception {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("pause menu", () -> Game.state == 10);
        AppSettings.scene.recordPass(car);
        assertEquals(-60, AppSettings.timer.getSelectedField(1));
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("race again", () -> Game.state == 9);
    }

    /** Runs a started race to its standings, the cars given finishing in that order (0 the player). */
    static void finishRace(int... order) throws Exception {
        GameScene scene = AppSettings.scene;
        Emulator.waitFor("countdown over", () -> AppSettings.state == 1);
        AppSettings.engine.keyPressed(Emulator.UP);
        Emulator.waitFor("every car on its first lap", 120000, () -> {
            for (int i = 0; i < 6; i++) {
                if (active(i) && scene.linePasses[i] < 1) {
                    return false;
                }
            }
            return true;
        });
        AppSettings.engine.keyReleased(Emulator.UP);
        Thread.sleep(300);
        for (int lap = 1; lap < scene.lapsToFinish; lap++) {
            for (int i = 0; i < 6; i++) {
                if (active(i)) {
                    pass(i);
                }
            }
        }
        for (int car : order) {
            pass(car);
        }
        Emulator.waitFor("standings", 60000, () -> Game.state == 8 && menu() == 70);
        assertNoErrors();
        Emulator.paint();
    }

    /** From the standings of a cup race: the cup table, then the award leading to this menu. */
    static void award(int next) throws Exception {
        int race = AppSettings.session.raceIndex;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("cup table", () -> menu() == 70 && AppSettings.session.raceIndex == race + 1);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("award", () -> MenuScreen.menuData[AppSettings.timer.menuIndex][4] == next);
        press(Emulator.FIRE, next);
    }

    /** Exit from the main menu (-63, yes: -62), then the next start's load on the same store. */
    static void exitAndLoad(GameScene session) throws Exception {
        select(6);
        press(Emulator.FIRE, 10);
        select(1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Engine.midlet) == null);
        assertNoErrors();
        session.resetAll();
        Difficulty.clearRecords();
        session.init();
    }
}
