/*
 * Holds static state shared across the game: engine, audio, timer and scene references, race clock
 * values that GameScene reads and writes every tick, and launch options that load reads from
 * application properties. load sets a numeric option to 0 when its property is not a number or is
 * above 2, and also when the matching URL property is absent.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class AppSettings {
    public static Engine engine;
    public static TimeIndicator timer;
    public static GameScene scene;
    /** The same GameScene as scene, set by its init. */
    public static GameScene session;
    /** Record time of the last time trial's track. */
    public static long bestTime;
    public static AudioManager audio;
    public static long elapsed;
    /**
     * Player's best lap in ms for the current race; 0 means none yet, and restartRace sets it back
     * to 0.
     */
    public static long bestLap;
    public static long startTime;
    public static long endTime;
    public static long remainingTime;
    /**
     * Race phase driven by GameScene.tick: 0 counts down to endTime, 1 is racing, 2 follows the
     * player's finish.
     */
    public static int state;
    public static int[] options;
    public static final byte[][] characterData = new byte[][]{{35, 25, 70, 60, 0}, {35, 30, 65, 60, 0}, {45, 55, 60, 40, 1}, {55, 50, 55, 40, 1}, {70, 75, 35, 70, 2}, {75, 75, 30, 80, 2}, {90, 90, 90, 90, 2}};
    public static final int[] indexMap = new int[]{0, 91, 1, 92, 2, 93, 3, 94, 4, 95, 5, 96, 6, 97, 7, 98, 8, 99};
    public static String[] codes = new String[]{"SRGA", "SRST"};
    public static int upSell = 0;
    public static String upSellUrl;
    public static int demoMode = 0;
    public static String demoUrl;
    public static boolean loaded = false;
    public static boolean devCreditDisabled = false;

    public AppSettings() {
    }

    public static final void load(MIDlet midlet) {
        String property;
        if ((property = midlet.getAppProperty("DevCreditDisable")) != null) {
            devCreditDisabled = property.toLowerCase().equals("true");
        }

        if ((property = midlet.getAppProperty("ms-upSell")) != null) {
            try {
                upSell = Integer.parseInt(property);
            } catch (NumberFormatException e) {
                upSell = 0;
            }

            if (upSell > 2) {
                upSell = 0;
            }
        }

        // This check runs after the parse, so a missing URL turns up-sell off whatever ms-upSell
        // held.
        upSellUrl = midlet.getAppProperty("ms-upSellUrl");
        if (upSellUrl == null) {
            upSell = 0;
        }

        if ((property = midlet.getAppProperty("ms-demoMode")) != null) {
            try {
                demoMode = Integer.parseInt(property);
            } catch (NumberFormatException e) {
                demoMode = 0;
            }

            if (demoMode > 2) {
                demoMode = 0;
            }
        }

        demoUrl = midlet.getAppProperty("ms-demoUrl");
        if (demoUrl == null) {
            demoMode = 0;
        }

    }
}
