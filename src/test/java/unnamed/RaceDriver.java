package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the menus and a running race for the session tests. A race is finished through the race's
 * own code path: the cars cross the start line by driving (the player held on accelerate), then
 * the remaining line passes go through GameScene.recordPass, each one made while the game stands
 * in its pause menu (so the game thread is not stepping the race meanwhile) and the race resumed
 * between them, so that each pass gets a race time of its own.
 */
final class RaceDriver {
    private static final StringBuffer errors = new StringBuffer();

    /** From here on, an exception the host prints (game thread, paint) is kept for noErrors. */
    static void watchErrors() {
        final java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                err.write(b);
                errors.append((char) b);
            }
        }, true));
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

    /** Moves the selection of the current menu to the item with this field value. */
    static void select(int field) throws Exception {
        int[] row = MenuScreen.menuData[AppSettings.timer.menuIndex];
        int key = row[10] == 2 ? Emulator.RIGHT : Emulator.DOWN;
        int back = row[10] == 2 ? Emulator.LEFT : Emulator.UP;
        for (int i = 0; i < row[8] && AppSettings.timer.getSelectedField(2) != field; i++) {
            Emulator.press(back);
        }
        while (AppSettings.timer.getSelectedField(2) != field) {
            Emulator.press(key);
        }
    }

    /** Moves the selection of the current (up/down) menu to the item at this index. */
    static void item(int index) throws Exception {
        while (AppSettings.timer.selection > index) {
            Emulator.press(Emulator.UP);
        }
        while (AppSettings.timer.selection < index) {
            Emulator.press(Emulator.DOWN);
        }
    }

    /** Draws the current screen and tells whether it shows the lock popup. */
    static boolean lockPopupShown() throws Exception {
        Emulator.paint();
        java.lang.reflect.Field popup = MenuScreen.class.getDeclaredField("showPopup");
        popup.setAccessible(true);
        return popup.getBoolean(null);
    }

    /** Confirms the menu 72 shown before a race and records the Engine states up to the race. */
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
        return GameData.cars.get(AppSettings.scene.enemies[car].index).active;
    }

    private static void pause() throws Exception {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("pause menu", () -> Game.state == 10);
    }

    private static void resume() throws Exception {
        assertEquals(10, AppSettings.timer.getSelectedField(1) == -60 ? 10 : -1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("race again", () -> Game.state == 9);
    }

    /**
     * Runs a started race to its result screen: the cars given finish in that order (the player
     * is car 0); the others are left running and ranked by the race's estimate.
     */
    static void finishRace(int... order) throws Exception {
        GameScene scene = AppSettings.scene;
        Emulator.waitFor("countdown over", () -> AppSettings.state == 1);
        AppSettings.engine.keyPressed(Emulator.UP);
        Emulator.waitFor("every car on its first lap", 120000, () -> {
            for (int i = 0; i < 6; i++) {
                if (active(i) && scene.ranks[i] < 1) {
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
                    pause();
                    scene.recordPass(i);
                    resume();
                }
            }
        }
        for (int car : order) {
            pause();
            scene.recordPass(car);
            resume();
        }
        Emulator.waitFor("standings", 60000, () -> Game.state == 8 && menu() == 70);
        assertNoErrors();
    }
}
