package unnamed;

import org.junit.Test;
import com.mascotcapsule.micro3d.v3.AffineTrans;

public class P5ExploreTest {
    static String t(AffineTrans a) { return a.m00 + "," + a.m03 + "," + a.m13 + "," + a.m23; }
    static int count(Node n) { int c = 1; for (int i = 0; i < n.children.size; i++) c += count(n.children.get(i)); return c; }

    @Test
    public void explore() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((th, e) -> { System.out.println("UNCAUGHT in " + th); e.printStackTrace(System.out); });
        Emulator.toMainMenu();
        for (int m : new int[]{30, 31, 72}) {
            Emulator.press(Emulator.FIRE);
            Emulator.waitFor("menu " + m, () -> AppSettings.timer.getMenuId() == m);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("race", 60000, () -> Game.state == 9);
        AppSettings.engine.keyPressed(Emulator.UP);
        for (int i = 0; i < 20; i++) {
            Node root = GameData.renderer;
            System.out.println("st=" + AppSettings.state + " rootW=" + t(root.worldTrans) + " rootL=" + t(root.localTrans) + " nodes=" + count(root)
                + " car0 W=" + t(AppSettings.scene.enemies[0].node.worldTrans) + " physics=" + GameData.renderer.physics);
            Thread.sleep(500);
        }
    }
}
