package unnamed;
import org.junit.Test;
public class RaceDebugTest {
    static volatile boolean steer = true;
    static volatile int heldKey = 0;
    static void steerStep() {
        CarInfo car = PlayerController.car;
        StageModel t = GameData.stageModel;
        Vector3 p = t.wrap(t.vertices, car.checkpoint + 2);
        float x = p.x - car.position.x, z = p.z - car.position.z;
        Matrix m = car.matrix;
        double err = Math.atan2(x * m.m00 + z * m.m20, x * m.m02 + z * m.m22);
        int want = err > 0.05 ? Emulator.RIGHT : err < -0.05 ? Emulator.LEFT : 0;
        if (want != heldKey) {
            if (heldKey != 0) AppSettings.engine.keyReleased(heldKey);
            if (want != 0) AppSettings.engine.keyPressed(want);
            heldKey = want;
        }
    }
    @Test
    public void dbg() throws Exception {
        final Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((th, e) -> { crash[0] = e; e.printStackTrace(); });
        Emulator.toMainMenu();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("character menu", () -> AppSettings.timer.getMenuId() == 30);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("car menu", () -> AppSettings.timer.getMenuId() == 31);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("confirm", () -> AppSettings.timer.getMenuId() == 72);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("race", 60000, () -> Game.state == 9);
        long t0 = System.currentTimeMillis();
        System.out.println("mode=" + AppSettings.scene.mode + " type=" + AppSettings.scene.raceType + " laps=" + AppSettings.scene.lapsToFinish + " track=" + AppSettings.scene.trackIndex);
        Emulator.waitFor("countdown over", () -> AppSettings.state == 1);
        System.out.println("countdown took " + (System.currentTimeMillis() - t0));
        AppSettings.engine.keyPressed(Emulator.UP);
        long end = System.currentTimeMillis() + 110000;
        long next = 0;
        while (System.currentTimeMillis() < end && crash[0] == null) {
            if (AppSettings.state == 1) steerStep();
            if (System.currentTimeMillis() > next) {
                next = System.currentTimeMillis() + 2000;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) { CarInfo c = GameData.cars.get(i); sb.append(" [" + i + " cp" + c.checkpoint + " v" + (int) c.getSpeed() + " r" + AppSettings.scene.ranks[i] + (c.active ? "" : " off") + "]"); }
                System.out.println("t=" + (System.currentTimeMillis() - t0) + " G" + Game.state + " S" + AppSettings.state + " el=" + AppSettings.elapsed + " rank=" + Difficulty.rank + " best=" + AppSettings.bestLap + " menu=" + AppSettings.timer.getMenuId() + sb);
            }
            if (Game.state == 8) break;
            Thread.sleep(30);
        }
        System.out.println("end state " + Game.state + " menu " + AppSettings.timer.getMenuId());
        for (int i = 0; i < 6; i++) System.out.println("pos " + AppSettings.scene.positions[i] + " standing " + AppSettings.scene.standings[i][0] + " " + AppSettings.scene.standings[i][1]);
    }
}
