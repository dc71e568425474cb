package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: reads the application properties, shows the Engine and runs its loop.
 */
public final class GameMidlet extends MIDlet {
    private Engine engine;

    protected final void startApp() {
        if (engine == null) {
            AppSettings.load(this);
            Game.infoText = getAppProperty("MIDlet-Version");
            engine = new Engine(this);
            Display.getDisplay(this).setCurrent(engine);
            engine.start();
        } else {
            Display.getDisplay(this).setCurrent(engine);
        }
    }

    protected final void pauseApp() {
        engine.pauseGame();
    }

    protected final void destroyApp(boolean unconditional) {
        engine.shutdown();
    }

    /**
     * Engine.exitApp calls this once state 1 has ended the loop.
     */
    public final void quitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
