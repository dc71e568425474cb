package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickRaceTest {
    @Test
    public void quickRaceStarts() throws Exception {
        final Throwable[] crash = new Throwable[1];
        Emulator.toMainMenu();
        Emulator.press(Emulator.FIRE); // quick race (-2)
        Emulator.waitFor("character menu", () -> AppSettings.timer.getMenuId() == 30);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("car menu", () -> AppSettings.timer.getMenuId() == 31);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("confirm", () -> AppSettings.timer.getMenuId() == 72);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("race", 60000, () -> Game.state == 9);
        Emulator.waitFor("countdown over", () -> AppSettings.state == 1);
        AppSettings.engine.keyPressed(Emulator.UP);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            CarInfo car = GameData.cars.get(0);
            System.out.println("state=" + Game.state + " race=" + AppSettings.state + " cp=" + car.checkpoint + " d=" + car.distance + " v=" + car.getSpeed() + " rank=" + Difficulty.rank + " ranks0=" + AppSettings.scene.ranks[0]);
            Thread.sleep(1000);
        }
        assertEquals(9, Game.state);
    }
}
