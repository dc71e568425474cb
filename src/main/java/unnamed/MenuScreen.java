/*
 * Runs the game's menus on top of TextRenderer. menuData holds one int row per menu; init opens a
 * root menu picked by chooseMenu, and choosing an item or softkey leads to a negative action id in
 * runCommand. runCommand changes session or AppSettings fields, then opens another menu with
 * showMenu, chains to another case, or changes Game.state to leave the menus. drawState paints the
 * content of the open row, drawMenu its item list and drawHeader its title and softkey labels; all
 * three read menus[menuIndex] and the shared selection. Several paths rewrite the open row right
 * after showMenu, so showMenu must come first; the file ends with start-up screens drawn with a
 * platform font.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fonts, selection, showMenu, menus, menuIndex and text scrolling are used here without being
 * declared, so they are inherited; subclasses supply the three abstract hooks below.
 */
public abstract class MenuScreen extends TextRenderer {
    /**
     * Marker passed to ByteString.fill in every template fill here; labels that take two values,
     * such as 134 (score and maximum), get two fill calls in that order.
     */
    public static final byte[] delimiter;
    /**
     * One row per menu: index 0 menu id, 2 title label, 3 and 4 left softkey label and action, 5
     * and 6 right softkey label and action, 7 a value matching drawState's cases, 8 item count, 9
     * drawMenu style; from 11 each item takes three ints (label, action, third int). Negative
     * actions match runCommand cases, positive ones menu ids in this table. Example: row 10 has
     * title 4, content case 50, two items in style 7, label 2 running -61 and label 1 running -62.
     */
    public static final int[][] menuData = {{1, 1, 27, 5, 0, 0, 0, 1, 7, 7, 1, 32, -2, 0, 33, -3, 0, 34, -4, 0, 30, 4,
            0, 28, -72, 0, 144, 3, 0, 4, -63, 0},
            {83, 1, 27, 5, 0, 0, 0, 1, 5, 7, 1, 164, 84, 0, 30, 4, 0, 28, -72, 0, 144, 3, 0, 4, -63, 0},
            {85, 1, 27, 5, 0, 0, 0, 1, 6, 7, 1, 167, -81, 0, 164, 84, 0, 30, 4, 0, 28, -72, 0, 144, 3, 0, 4, -63, 0},
            {82, 1, 27, 5, 0, 0, 0, 1, 8, 7, 1, 32, -2, 0, 160, -80, 0, 33, -3, 0, 34, -4, 0, 30, 4, 0, 28, -72, 0, 144,
            3, 0, 4, -63, 0}, {80, 5, 0, 0, 0, 3, 82, 60, 0, 7, 1}, {81, 5, 165, 169, -81, 27, -20, 61, 0, 7, 1},
            {86, 5, 165, 169, -81, 4, -62, 61, 0, 7, 1}, {84, 5, 165, 172, -14, 3, -20, 62, 0, 7, 1},
            {30, 1, 54, 5, -31, 3, -20, 21, 7, 6, 2, 100, -31, 0, 101, -31, 1, 102, -31, 2, 103, -31, 3, 104, -31, 4,
            105, -31, 5, 106, -31, 6}, {31, 1, 81, 5, -35, 3, 30, 0, 3, 7, 1, 66, -35, 0, 67, -35, 1, 68, -35, 2},
            {40, 1, 0, 5, 0, 3, -20, 0, 2, 7, 1, 58, -48, -1, 59, 41, -1},
            {41, 5, 59, 5, 0, 3, 40, 51, 2, 7, 1, 2, 40, -1, 1, -43, -1},
            {42, 1, 55, 5, -46, 3, -20, 22, 3, 10, 2, 82, -46, 0, 83, -46, 1, 84, -46, 2},
            {48, 1, 56, 5, -44, 3, 42, 23, 3, 10, 2, 107, -44, 0, 108, -44, 1, 109, -44, 2},
            {49, 1, 56, 5, -44, 3, 42, 23, 5, 10, 2, 110, -44, 0, 111, -44, 1, 112, -44, 2, 113, -44, 3, 114, -44, 4},
            {50, 1, 56, 5, -44, 3, 42, 23, 7, 10, 2, 115, -44, 0, 116, -44, 1, 117, -44, 2, 118, -44, 3, 119, -44, 4,
            120, -44, 5, 121, -44, 6},
            {44, 1, 54, 5, -33, 3, -47, 21, 7, 6, 2, 100, -33, 0, 101, -33, 1, 102, -33, 2, 103, -33, 3, 104, -33, 4,
            105, -33, 5, 106, -33, 6}, {45, 1, 81, 5, -45, 3, 44, 0, 3, 7, 1, 66, -45, 0, 67, -45, 1, 68, -45, 2},
            {46, 1, 0, 140, -11, 63, 47, 11, 0, 7, 1}, {51, 1, 24, 6, -49, 0, 0, 24, 0, 7, 1},
            {47, 5, 64, 5, 0, 3, 46, 50, 2, 7, 1, 2, 46, -1, 1, -47, -1},
            {52, 1, 0, 5, 0, 3, -47, 25, 2, 7, 1, 60, -65, -1, 61, -66, -1},
            {60, 1, 52, 5, -41, 3, -20, 0, 3, 7, 1, 88, -41, 0, 89, -41, 1, 90, -41, 2},
            {61, 1, 53, 5, -30, 3, -85, 20, 3, 5, 2, 91, -30, 0, 92, -30, 1, 93, -30, 2},
            {62, 1, 53, 5, -30, 3, -85, 20, 3, 5, 2, 94, -30, 3, 95, -30, 4, 96, -30, 5},
            {63, 1, 53, 5, -30, 3, -85, 20, 3, 5, 2, 97, -30, 6, 98, -30, 7, 99, -30, 8},
            {64, 1, 54, 5, -32, 3, -42, 21, 7, 6, 2, 100, -32, 0, 101, -32, 1, 102, -32, 2, 103, -32, 3, 104, -32, 4,
            105, -32, 5, 106, -32, 6},
            {65, 1, 127, 5, -34, 3, 64, 0, 5, 7, 1, 129, -34, 1, 130, -34, 2, 131, -34, 3, 132, -34, 4, 133, -34, 5},
            {70, 1, 20, 6, 0, 0, 0, 40, 0, 0, 1}, {72, 1, 0, 140, -99, 3, -99, 42, 0, 0, 1},
            {75, 1, 69, 6, -39, 0, 0, 34, 0, 0, 1}, {76, 1, 70, 6, -40, 0, 0, 35, 0, 0, 1},
            {78, 1, 71, 6, -58, 0, 0, 36, 0, 0, 1},
            {2, 1, 28, 5, 0, 3, -20, 2, 7, 8, 1, 45, -50, 0, 44, -51, 1, 43, -52, 2, 46, -53, 3, 76, -54, 4, 73, -55,
            13, 31, 13, -1},
            {77, 1, 28, 5, 0, 3, -20, 2, 6, 8, 1, 45, -50, 0, 44, -51, 1, 43, -52, 2, 76, -54, 4, 73, -55, 13, 31, 13,
            -1},
            {4, 1, 30, 5, 0, 3, -20, 0, 5, 7, 1, 150, -70, -1, 32, -70, -1, 33, -70, -1, 34, -70, -1, 151, -70, -1},
            {5, 1, 30, 0, 0, 3, 4, 4, 0, 0, 1}, {3, 1, 144, 0, 0, 3, -20, 3, 0, 0, 1},
            {21, 5, 8, 5, 0, 0, 0, 0, 1, 7, 1, 10, -61, -1},
            {20, 5, 8, 5, 0, 0, 0, 2, 8, 8, 1, 10, -60, -1, 11, 12, -1, 44, -51, 1, 43, -52, 2, 46, -53, 3, 76, -54, 4,
            73, -55, 13, 12, 11, -1},
            {22, 5, 8, 5, 0, 0, 0, 2, 7, 8, 1, 10, -60, -1, 11, 12, -1, 44, -51, 1, 43, -52, 2, 76, -54, 4, 73, -55, 13,
            12, 11, -1}, {10, 5, 4, 5, 0, 0, 0, 50, 2, 7, 1, 2, -61, -1, 1, -62, -1},
            {11, 5, 12, 5, 0, 0, 0, 50, 2, 7, 1, 2, -73, -1, 1, -71, -1},
            {14, 5, 170, 5, 0, 0, 0, 50, 2, 7, 1, 2, -73, -1, 1, -71, -1},
            {12, 5, 11, 5, 0, 0, 0, 50, 2, 7, 1, 2, -73, -1, 1, -64, -1},
            {13, 5, 31, 5, 0, 0, 0, 50, 2, 7, 1, 2, -72, -1, 1, -57, -1}};
    /**
     * Index of the item picked in menu 4, stored by command -70 and read by drawState case 4,
     * which shows label 152 plus this index.
     */
    private static int pendingChoice;
    /**
     * Key codes that must arrive in this order, each compared with Game.keyChar while drawState
     * case 3 is on screen.
     */
    private int[] keySequence = {50, 55, 54, 50, 51, 55};
    /**
     * How many codes of keySequence have matched in a row; a mismatch sets it back to 0, and
     * reaching the array length triggers the unlock and resets it.
     */
    private int sequenceIndex = 0;
    /**
     * Set once the whole key sequence has been entered; nothing in this class sets it back to
     * false.
     */
    public static boolean unlocked = false;
    private long lastTime;
    /**
     * Flattened x,y pairs of the outline for shapeId, shifted so each axis starts at 0; drawShape
     * hands it to RaceTimerHud.drawPolyline.
     */
    public int[] shapeCoords;
    /**
     * Id whose outline is in shapeCoords; starting at -1 makes the first selectShape call always
     * parse.
     */
    public int shapeId = -1;
    /**
     * Smallest x and y that parseShape found and then subtracted from every point.
     */
    public int shapeOffsetX;
    public int shapeOffsetY;
    /**
     * Line heights of fonts 0 and 1, copied by initLayout; any layout math here reads 0 until that
     * runs.
     */
    private static int lineHeight;
    private static int smallLineHeight = 0;
    /**
     * Guards the one-time fill of label 145 with Game.infoText in drawState case 3.
     */
    private static boolean textInitialized = false;
    /**
     * True while the item under the cursor is locked. drawState clears it on every call and its
     * content case sets it again, so it reflects the latest frame; while it is true, commands -44
     * and -46 do nothing, drawHeader hides the left softkey label and the locked banner is drawn.
     */
    private static boolean showPopup;
    /**
     * Raised by drawState case 21 when a character can be unlocked in cup mode, which then shows
     * label 39; cleared at the start of every drawState.
     */
    private static boolean showDialog;
    /**
     * Checkerboard offsets in drawBackground, advanced by 2 per call and wrapped at the block pair
     * size, 24 across and 20 down.
     */
    public static int scrollX;
    public static int scrollY;
    /**
     * Offsets of the tiled image layer in drawBackground, advanced by 1 per call and wrapped at
     * twice the tile size.
     */
    public static int bgOffsetX;
    public static int bgOffsetY;
    /**
     * Three colours per bar style, one per pixel row in drawGradientBar; style 0 frames headers
     * and the standings table, style 1 sits above each standings row.
     */
    public static final int[][] gradientColors;


    static {
        delimiter = new byte[]{35};
        int[] rowOffsets = {43, 73, 103};
        int[] columnOffsets = {74, 99, 124, 149};
        lineHeight = 0;
        showPopup = false;
        showDialog = false;
        scrollX = 0;
        scrollY = 0;
        bgOffsetX = 0;
        bgOffsetY = 0;
        gradientColors = new int[][]{{6908265, 16711422, 10329501}, {5577226, 13383959, 8069903}};
    }

    /**
     * Called by command -13 after the track is loaded and racers are placed, just before
     * Game.state becomes 13.
     */
    public abstract void onUpdate();

    /**
     * Called last in command -71, after the race HUD has been reset.
     */
    public abstract void onReset();

    /**
     * Returns the chunk whose bytes parseShape reads as a track outline; selectShape passes the
     * track id cast to a byte.
     */
    public abstract Chunk getEntry(byte id);

    /**
     * Must run before any menu is shown; it ends by opening the root menu. minY and maxY become
     * the top and bottom limits of the scrolling text area used by drawState and drawText.
     */
    public void init(Game game, int margin, int[][] menuTable) {
        super.initScreen(game, margin, menuTable, 20);
        // Palette slots used by the inherited drawing code; slot 8 also outlines the progress bar
        // in drawProgressBar.
        palette[0] = 16777215;
        palette[1] = 0;
        palette[2] = 0;
        palette[8] = 14540253;
        palette[9] = 5592575;
        palette[3] = 0;
        TextRenderer2.minY = 25;
        TextRenderer2.maxY = game.getScreenHeight() - 16;
        // initLayout fills all three values; style 7 lists and drawState cases 50, 51 and 60 use
        // the first as the area's top, and style 7 uses the second as its height.
        menuArea = new int[3];
        this.chooseMenu();
    }

    public final void update() {
        super.update();
    }

    /**
     * The switch tests the menu open now, not menuId. Over menus 10, 11, 20, 21 and 22 the
     * requested menu is never opened; in both branches lastTime is stamped and Game.gameAction is
     * cleared.
     */
    public final void onAction(int menuId) {
        switch (getMenuId()) {
            // These menus are opened during a race. Only the open time is stamped; -60 resumes the
            // countdown from remainingTime, not from this stamp, which a dialog's 'no' renews.
            case 10:
            case 11:
            case 20:
            case 21:
            case 22:
                this.lastTime = System.currentTimeMillis();
                break;
            default:
                setMenu(menuId);
                // In demo mode, each menu with items except 21 gets its last item replaced by
                // label 170 running -14, which starts a race directly. Example: root row 1 ends
                // with {4, -63, 0} and afterwards ends with {170, -14, 0}. The write goes into
                // menuData, so it remains for later visits.
                if (AppSettings.demoMode != 0 && menuId != 21 && menuData[menuIndex][8] > 0) {
                    menuData[menuIndex][menuData[menuIndex].length - 3] = 170;
                    menuData[menuIndex][menuData[menuIndex].length - 2] = -14;
                }

                this.lastTime = System.currentTimeMillis();
                break;
        }

        Game.gameAction = 0;
    }

    /**
     * Runs one negative action id from a menu item or softkey; ids with no case do nothing.
     * session is an alias of AppSettings.session, and selected is read before any showMenu call,
     * so case -70 still sees the item chosen in menu 4.
     */
    public void runCommand(int command) {
        Difficulty session = AppSettings.session;
        int selected = selection;
        switch (command) {
            // Back action of menus 61 to 63: clears showPopup and reopens championship selection,
            // menu 60.
            case -85:
                showPopup = false;
                showMenu(60);
                return;
            // Skipped in demo mode 1. Otherwise asks the MIDlet's platformRequest to open
            // AppSettings.demoUrl and sets Game.state to 1; if that throws, the method returns
            // with the state unchanged.
            case -81:
                if (AppSettings.demoMode == 1) {
                    return;
                }

                try {
                    Engine.midlet.platformRequest(AppSettings.demoUrl);
                    Game.state = 1;
                    return;
                } catch (Exception e) {
                    return;
                }
            case -80:
                // With upSell 2 the URL is opened as in -81; otherwise menu 80 is shown.
                if (AppSettings.upSell == 2) {
                    try {
                        Engine.midlet.platformRequest(AppSettings.upSellUrl);
                        Game.state = 1;
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }

                showMenu(80);
                return;
            // Menus 20 and 2 are the variants with the vibration option; 22 and 77 are used when
            // vibration is unsupported.
            case -73:
                if (AppSettings.audio.vibrationSupported) {
                    showMenu(20);
                    return;
                }

                showMenu(22);
                return;
            case -72:
                if (AppSettings.audio.vibrationSupported) {
                    showMenu(2);
                    return;
                }

                showMenu(77);
                return;
            // Leaves a race for the menus. Quick race and mode 2 save progress and then either
            // return to the root menu through -20 or, in demo mode, clear the mode and show menu
            // 86; cup mode goes to menu 46; any other mode opens nothing. Records are then saved
            // and the HUD and subclass are reset.
            case -71:
                Game.pending = 0;
                Game.state = 8;
                Game.transition = 3;
                switch (AppSettings.session.mode) {
                    case 0:
                    case 2:
                        session.saveProgress();
                        if (AppSettings.demoMode == 0) {
                            this.runCommand(-20);
                            break;
                        }
                        AppSettings.session.mode = -1;
                        showMenu(86);
                        break;
                    case 1:
                        showMenu(46);
                        break;
                    default:
                        break;
                }

                // An IOException from the save is ignored, so the HUD reset and onReset still run.
                try {
                    Difficulty.save();
                } catch (IOException e) {
                }

                RaceTimerHud.reset();
                this.onReset();
                return;
            // Item chosen in menu 4. Its index goes to pendingChoice, and menu 5 opens titled with
            // the chosen item's label: 150, 32, 33, 34 and 151 are row 4's item labels in order.
            // Example: item 2 sets title 33, and drawState case 4 shows label 154. An index above
            // 4 leaves the title as last set.
            case -70:
                pendingChoice = selected;
                showMenu(5);
                if (selected == 0) {
                    menuData[menuIndex][2] = 150;
                    return;
                }

                if (selected == 1) {
                    menuData[menuIndex][2] = 32;
                    return;
                }

                if (selected == 2) {
                    menuData[menuIndex][2] = 33;
                    return;
                }

                if (selected == 3) {
                    menuData[menuIndex][2] = 34;
                    return;
                }

                if (selected == 4) {
                    menuData[menuIndex][2] = 151;
                    return;
                }

                return;
            // Restarts the selected cup at race 0 for the current level, then asks for a character
            // in menu 44.
            case -66:
                session.raceIndex = 0;
                session.clearCup();
                session.startCup(session.level, session.selectedCup);
                showMenu(44);
                return;
            // Resumes the cup at the saved race and goes straight to the race info screen, menu
            // 46.
            case -65:
                session.raceIndex = session.getSavedRace();
                session.resumeCup();
                showMenu(46);
                return;
            // Retries the current race and returns to Game.state 9 like -60, but without shifting
            // the timers.
            case -64:
                session.retryRace();
                Game.state = 9;
                Game.transition = 3;
                // Back in the race the pause is over: update resumes the music and clears pending.
                Game.pending = 3;
                return;
            case -63:
                AppSettings.session.abort();
                setMenu(10);
                return;
            case -62:
                Game.state = 1;
                return;
            case -61:
                Game.state = 8;
                Game.transition = 3;
                closeMenu();
                return;
            case -60:
                Game.state = 9;
                Game.transition = 3;
                Game.pending = 3;
                // elapsed is the race time at the pause. Example: startTime 1000, elapsed 0 and
                // now 5000 give pauseLength 4000, so startTime becomes 5000 and elapsed stays 0.
                long pauseLength = System.currentTimeMillis() - (AppSettings.elapsed + AppSettings.startTime);
                AppSettings.startTime += pauseLength;
                // remainingTime stands still while paused (also through the retry and quit
                // dialogs), so the countdown ends that long from now.
                AppSettings.endTime = System.currentTimeMillis() + AppSettings.remainingTime;
                applyHudOptions();
                showMenu(-20);
                Game.gameAction = 0;
                return;
            // Left softkey of unlock screen 78: clears the level unlock and moves on through -49.
            case -58:
                session.unlockedLevel = -1;
                this.runCommand(-49);
                return;
            // Confirmation in menu 13: wipes session progress, records, character and track
            // choices and every item counter, then returns to the options menu through -72.
            case -57:
                session.resetAll();
                Difficulty.clearRecords();
                session.clearCharacter();
                session.clearTrack();
                for (int index = 0; index < itemCounters.length; index++) {
                    itemCounters[index] = 0;
                }

                this.runCommand(-72);
                return;
            // Flips the option named by the item's third int. In the options rows that value is
            // 13, so options[13] alternates 0 and 1, and drawMenu style 8 shows label 74 plus the
            // value.
            case -55: {
                int option = getSelectedField(2);
                AppSettings.options[option] = AppSettings.options[option] == 0 ? 1 : 0;
                return;
            }
            // Option 4 toggles; turning it on also calls Driver2.apply, turning it off calls
            // nothing.
            case -54:
                AppSettings.options[4] = AppSettings.options[4] == 0 ? 1 : 0;
                if (AppSettings.options[4] == 1) {
                    Driver2.apply();
                    return;
                }

                return;
            case -53:
                // Without vibration support the toggle does nothing. Otherwise setting 3 gates
                // vibration in vibrate, and a 100 ms pulse follows the change.
                if (AppSettings.audio.vibrationSupported) {
                    AppSettings.options[3] = AppSettings.options[3] == 0 ? 1 : 0;
                    AppSettings.audio.applySettings();
                    vibrate(100);
                    return;
                }

                return;
            // Options 1 and 2 are never both raised here: raising one zeroes the other. Each press
            // adds 10 and wraps past 100 to 0, so 90 becomes 100 and 100 becomes 0.
            case -52:
                AppSettings.options[1] = 0;
                AppSettings.options[2] += 10;
                if (AppSettings.options[2] > 100) {
                    AppSettings.options[2] = 0;
                }

                return;
            case -51:
                AppSettings.options[2] = 0;
                AppSettings.options[1] += 10;
                if (AppSettings.options[1] > 100) {
                    AppSettings.options[1] = 0;
                }

                return;
            // Same 10-step wrap for option 0, after which the audio volume is refreshed.
            case -50:
                AppSettings.options[0] += 10;
                if (AppSettings.options[0] > 100) {
                    AppSettings.options[0] = 0;
                }

                AppSettings.audio.updateVolume(0);
                return;
            // Unlock screens form a chain: menus 76, 75 and 78 have -40, -39 and -58 as left
            // softkey action, each clearing its own unlock and running this case again. It shows
            // the next pending unlock, or the cup list through -47 once none are left.
            case -49:
                if (session.unlockedCharacter != -1) {
                    showMenu(76);
                    return;
                } else if (session.unlockedTrack != -1) {
                    showMenu(75);
                    return;
                } else if (session.unlockedLevel != -1) {
                    showMenu(78);
                    return;
                } else {
                    this.runCommand(-47);
                    return;
                }
            case -48:
                showMenu(42);
                return;
            // Opens the cup list for the current level; menus 48, 49 and 50 hold 3, 5 and 7 cups.
            // A level outside 0..2 opens nothing.
            case -47:
                switch (session.level) {
                    case 0:
                        showMenu(48);
                        return;
                    case 1:
                        showMenu(49);
                        return;
                    case 2:
                        showMenu(50);
                    default:
                        return;
                }
            // Level chosen in menu 42 in cup mode; a locked level, flagged by drawState case 22
            // through showPopup, is ignored.
            case -46:
                session.mode = 1;
                if (!showPopup) {
                    session.level = getSelectedField(2);
                    this.runCommand(-47);
                    return;
                }

                return;
            // Car chosen in cup mode: marks the car as chosen and shows the race info, menu 46.
            case -45:
                session.carIndex = (byte) getSelectedField(2);
                session.carChosen = true;
                showMenu(46);
                return;
            // Cup chosen from menus 48 to 50. A locked cup is ignored; a cup whose saved race is
            // past the first offers resume or restart in menu 52, otherwise it starts fresh
            // through -66.
            case -44:
                if (!showPopup) {
                    session.selectedCup = getSelectedField(2);
                    session.cupCompleted = false;
                    if (session.getSavedRace() > 0) {
                        showMenu(52);
                        return;
                    }

                    this.runCommand(-66);
                    return;
                }

                return;
            // Clears character and track choices and opens level selection, menu 42; -48 opens the
            // same menu without clearing.
            case -43:
                session.clearCharacter();
                session.clearTrack();
                showMenu(42);
                return;
            // Reopens the track list of the current championship, menus 61 to 63; it is the back
            // action of menu 64.
            case -42:
                switch (session.championship) {
                    case 0:
                        showMenu(61);
                        break;
                    case 1:
                        showMenu(62);
                        break;
                    case 2:
                        showMenu(63);
                    default:
                        return;
                }

                return;
            // Championship chosen in menu 60: stores it, then opens the same track list as -42.
            case -41:
                session.championship = getSelectedField(2);
                switch (session.championship) {
                    case 0:
                        showMenu(61);
                        break;
                    case 1:
                        showMenu(62);
                        break;
                    case 2:
                        showMenu(63);
                }

                return;
            case -40:
                session.unlockedCharacter = -1;
                this.runCommand(-49);
                return;
            case -39:
                session.unlockedTrack = -1;
                this.runCommand(-49);
                return;
            // Cup end. Menu 70 shows the standings under title 138 with -37 on the left softkey.
            // -37 awards the cup and shows them again, titled 23 and leading to menu 51 when the
            // cup is completed, or titled 22 and leading to menu 46 otherwise.
            case -38:
                session.finishCup();
                this.setItem(true, 138, -37);
                return;
            case -37:
                session.awardCup();
                if (session.cupCompleted) {
                    this.setItem(true, 23, 51);
                    return;
                }

                this.setItem(true, 22, 46);
                return;
            // Quick race car choice from menu 31; -10 then shows the track preview.
            case -35:
                session.carIndex = (byte) getSelectedField(2);
                this.runCommand(-10);
                return;
            // Lap count from menu 65; -12 resets the race and shows the same preview with menu 65
            // as its back target.
            case -34:
                session.trialLaps = getSelectedField(2);
                this.runCommand(-12);
                return;
            // The character choices for cup mode (-33, menu 44), mode 2 (-32, menu 64) and quick
            // race (-31, menu 30) differ only in the next menu; locked characters are ignored.
            case -33:
                if (!session.isCharacterLocked(getSelectedField(2))) {
                    session.playerCharacter = getSelectedField(2);
                    showMenu(45);
                    session.applyCharacter();
                    return;
                }

                return;
            case -32:
                if (!session.isCharacterLocked(getSelectedField(2))) {
                    session.playerCharacter = getSelectedField(2);
                    showMenu(65);
                    // Opens menu 65 on its third item, whose third int is 3, so the lap choice
                    // starts at 3.
                    selection = 2;
                }
                break;
            case -31:
                if (!session.isCharacterLocked(getSelectedField(2))) {
                    session.playerCharacter = getSelectedField(2);
                    showMenu(31);
                    return;
                }

                return;
            // Track chosen in mode 2 from menus 61 to 63; an unlocked track leads to character
            // selection, menu 64.
            case -30:
                if (!session.isTrackLocked(getSelectedField(2))) {
                    session.trackIndex = getSelectedField(2);
                    showMenu(64);
                    return;
                }

                return;
            // Back to the root menu with mode -1, so drawHeader stops putting a mode title above
            // the menu title.
            case -20:
                session.mode = -1;
                this.chooseMenu();
                return;
            // The demo item that onAction puts in menus: a quick race with the first character and
            // car on the current track. selectShape runs here so RaceTimerHud has the outline's
            // extents before -13 starts the race.
            case -14:
                session.mode = 0;
                session.resetRace();
                session.playerCharacter = 0;
                session.carIndex = 0;
                this.selectShape(AppSettings.session.trackIndex);
                this.runCommand(-13);
                return;
            // Starts the race. onUpdate runs only after the track is loaded and racers placed, and
            // Game.state 13 is set last.
            case -13:
                if (AppSettings.options[0] > 0) {
                    AppSettings.audio.updateVolume(0);
                }

                session.setupRace();
                session.newRecord = false;
                applyHudOptions();
                session.loadTrack();
                session.placeRacers();
                this.onUpdate();
                System.gc();
                Game.state = 13;
                return;
            case -12:
                session.resetRace();
                this.setItemAt(72, 65, -13, 65);
                return;
            case -11:
                session.resetRace();
                this.runCommand(-13);
                return;
            // Shows menu 72, the track preview, titled 65, with -13 on the left softkey to start
            // and menu 31 as the back target.
            case -10:
                this.setItemAt(72, 65, -13, 31);
                return;
            // Mode 2 starts at championship selection, menu 60.
            case -4:
                session.mode = 2;
                showMenu(60);
                return;
            case -3:
                session.mode = 1;
                // Menu 40 offers a choice when a saved cup exists; otherwise cup selection
                // starts directly through -43.
                if (session.hasSavedCup()) {
                    showMenu(40);
                    return;
                }

                this.runCommand(-43);
                return;
            // Quick race: resets race data and opens character selection, menu 30.
            case -2:
                session.mode = 0;
                session.resetRace();
                showMenu(30);
                return;
            default:
                return;
        }
    }

    /**
     * Forwards to the audio object only when option 3 is 1, so every vibration started here
     * follows that setting.
     */
    public static void vibrate(int duration) {
        if (AppSettings.options[3] == 1) {
            AppSettings.audio.vibrate(duration);
        }

    }

    /**
     * Root menu by priority: demo mode 1, demo mode 2, promo mode, then the normal menu.
     * isRootMenu matches exactly these four ids.
     */
    private void chooseMenu() {
        if (AppSettings.demoMode == 1) {
            showMenu(83);
        } else if (AppSettings.demoMode == 2) {
            showMenu(85);
        } else if (AppSettings.upSell > 0) {
            showMenu(82);
        } else {
            showMenu(1);
        }
    }

    private boolean isRootMenu() {
        int state = getMenuId();
        return state == 1 || state == 83 || state == 85 || state == 82;
    }

    /**
     * Shows the shared menu 70 and rewrites its title and softkeys in place. With leftSoftkey, the
     * left key gets label 6 and the command and the right key is cleared; otherwise the left key
     * is cleared and the right gets label 3 and the command. Both sides are written every time, so
     * values from an earlier call never carry over.
     */
    public final void setItem(boolean leftSoftkey, int title, int command) {
        showMenu(70);
        int[] menu = menus[menuIndex];
        menu[2] = title;
        if (leftSoftkey) {
            menu[4] = command;
            menu[3] = 6;
            menu[6] = 0;
            menu[5] = 0;
        } else {
            menu[4] = 0;
            menu[3] = 0;
            menu[6] = command;
            menu[5] = 3;
        }

    }

    /**
     * A negative menuId is run as a command instead. Otherwise the menu is shown and its title,
     * left action (index 4) and right action (index 6) are overwritten, leaving its softkey labels
     * as the table has them.
     */
    private void setItemAt(int menuId, int title, int command, int backCommand) {
        if (menuId < 0) {
            this.runCommand(menuId);
        } else {
            showMenu(menuId);
            int[] menu = menus[menuIndex];
            menu[2] = title;
            menu[4] = command;
            menu[6] = backCommand;
        }
    }

    private final void drawLabel(Graphics g, int label) {
        fonts[0].drawText(g, getLeftMargin(), 22, Labels.entries[label].text);
    }

    /**
     * Draws the content case of the open menu. showPopup and showDialog are cleared first, so only
     * the case drawn now can raise them and the banner at the end follows from that case alone.
     */
    public final void drawState(Graphics g, int state) {
        int[] menu = menus[menuIndex];
        showPopup = false;
        showDialog = false;
        Difficulty session = AppSettings.session;
        pushFont();
        selectFont(0);
        switch (state) {
            // Logo centred near the top; the two demo root menus also get label 162 at the top
            // right, with alignment set to 2 and then back to 0.
            case 1: {
                Image logo = Game.resources.getImage(236112549903349L);
                g.drawImage(logo, centerX - (logo.getWidth() >> 1), 22, 0);
                if (getMenuId() != 83 && getMenuId() != 85) {
                    break;
                }
                fonts[0].align = 2;
                fonts[0].drawLabelId(g, screenWidth - 10, 6, 162);
                fonts[0].align = 0;
                break;
            }
            // Sliders for options 0 to 2 react to gameAction 8 and 4 while drawn, raising or
            // lowering by 10 and clamping to 0..100 instead of wrapping as -50 to -52 do. Changing
            // option 1 zeroes option 2 and the reverse, and changing option 0 refreshes the
            // volume. Items whose third int is any other option are left alone.
            case 2: {
                int option = menu[13 + selection * 3];
                if (option != 0 && option != 1 && option != 2) {
                    break;
                }

                if (Game.gameAction == 8 && AppSettings.options[option] < 100) {
                    if (option == 1) {
                        AppSettings.options[2] = 0;
                    } else if (option == 2) {
                        AppSettings.options[1] = 0;
                    }

                    AppSettings.options[option] += 10;
                    if (AppSettings.options[option] > 100) {
                        AppSettings.options[option] = 100;
                    }

                    if (option == 0) {
                        AppSettings.audio.updateVolume(0);
                    }
                }

                if (Game.gameAction == 4 && AppSettings.options[option] > 0) {
                    if (option == 1) {
                        AppSettings.options[2] = 0;
                    } else if (option == 2) {
                        AppSettings.options[1] = 0;
                    }

                    AppSettings.options[option] -= 10;
                    if (AppSettings.options[option] < 0) {
                        AppSettings.options[option] = 0;
                    }

                    if (option == 0) {
                        AppSettings.audio.updateVolume(0);
                    }
                }

                break;
            }
            // Info text screen: label 145 is filled once with the upper-cased Game.infoText, then
            // drawn from minY shifted by textScroll.
            case 3: {
                if (!textInitialized) {
                    byte[] marker = new byte[]{36};
                    Labels.entries[145].fill(Game.infoText.toUpperCase().getBytes(), marker);
                    textInitialized = true;
                }

                int top = TextRenderer2.minY + textScroll;
                if (AppSettings.devCreditDisabled) {
                    this.drawWrappedText(g, Labels.entries[145].text, top, 0, TextRenderer2.maxY, 0);
                } else {
                    Image footer = Game.resources.getImage(236884821636857L);
                    // The footer's height goes in as extra height, so the more-below arrow stays
                    // until the image itself has scrolled into view; the clip then keeps the image
                    // above maxY.
                    int bottom = this.drawWrappedText(g, Labels.entries[145].text, top, 0, TextRenderer2.maxY, footer.getHeight());
                    g.setClip(0, 0, screenWidth, TextRenderer2.maxY);
                    g.drawImage(footer, centerX - (footer.getWidth() >> 1), bottom, 0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }

                // Typing the key sequence on this screen unlocks all content.
                if (Game.gameAction != 0) {
                    // A code that is not the expected one restarts the count at 0, while a match
                    // also consumes the action. Example: after two matches a wrong key resets to
                    // 0, and that key is not tried again as the first code.
                    if (Game.keyChar == keySequence[sequenceIndex]) {
                        ++sequenceIndex;
                        Game.gameAction = 0;
                    } else {
                        sequenceIndex = 0;
                    }
                }

                // After all six codes match, characters, tracks and cups are unlocked, the screen
                // flashes and counting starts over.
                if (sequenceIndex == keySequence.length) {
                    Game.flash(8, 16711680);
                    session.unlockCharacters();
                    session.unlockTracks();
                    session.unlockCups();
                    sequenceIndex = 0;
                    unlocked = true;
                }

                break;
            }
            // Describes the item chosen in menu 4 with label 152 plus pendingChoice; item 3 shows
            // label 155.
            case 4: {
                int top = TextRenderer2.minY + textScroll;
                this.drawText(g, Labels.entries[152 + pendingChoice].text, top, 0);
                break;
            }
            case 11:
                this.drawRaceInfo(g);
                break;
            // Track selection in menus 61 to 63: outline, locked banner when the track is locked,
            // and the track's medal list.
            case 20: {
                int track = getSelectedField(2);
                this.drawShape(g, track);
                showPopup = session.isTrackLocked(track);
                drawList(g, getLeftMargin(), 40, track);
                break;
            }
            // Character selection: portrait and text; a locked character raises the banner, and in
            // cup mode label 39 appears when canUnlockCharacter is true.
            case 21:
                this.drawCharacter(g, getSelectedField(2));
                showPopup = session.isCharacterLocked(getSelectedField(2));
                if (session.mode == 1) {
                    showDialog = session.canUnlockCharacter(getSelectedField(2));
                    if (showDialog) {
                        fonts[0].drawFormatted(g, getLeftMargin(), 45, Labels.entries[39]);
                    }
                }

                break;
            // Level card: the item's label as heading in font 1, score over maximum, level + 1
            // stars and the totals against the level target.
            case 22: {
                fontIndex = 1;
                drawCenteredLabel(g, Labels.entries[getSelectedField(0)], 60);
                int top = 60 + (smallLineHeight << 1);
                fontIndex = 0;
                int level = getSelectedField(2);
                showPopup = AppSettings.session.isLevelLocked(level);
                ByteString score = new ByteString(Labels.entries[134].text);
                score.fill((new String("" + session.getLevelScore(level))).getBytes(), delimiter);
                score.fill((new String("" + session.getLevelMax(level))).getBytes(), delimiter);
                drawCenteredText(g, score, top);
                Image star = Game.resources.getImage(236952557707654L);
                int starY = top + (lineHeight << 1);

                // Stars overlap by half a width and the row is centred. Example: star width 16 and
                // level 2 give a span of 16 + 2 * 8 = 32, so stars start at centerX - 16, centerX
                // - 8 and centerX.
                for (int index = 0; index < level + 1; ++index) {
                    g.drawImage(star, centerX - (star.getWidth() + level * (star.getWidth() >> 1) >> 1) + index * (star.getWidth() >> 1), starY, 0);
                }

                this.drawStats(g, GameData.levelTargets[level]);
                break;
            }
            // Cup card: one block per race with a numbered badge, the track name followed by its
            // lap label and the race type, then cup score, reward text, the medal when unlocked
            // and the totals against the cup target.
            case 23: {
                int cup = getSelectedField(2);
                fontIndex = 1;
                fonts[fontIndex].drawWrapped(g, screenWidth, 40, Labels.entries[getSelectedField(0)].text, wrapBuffer, 200, false);
                fontIndex = 0;
                int y = 70;
                Image badge = Game.resources.getImage(236627714468289L);

                // Finished races get their number in font 2, others in font 1. Each race advances
                // y by 3 + 2 * lineHeight; with lineHeight 8, four races take 76 px from y 70.
                for (int race = 0; race < session.getRaceCount(cup); ++race) {
                    g.drawImage(badge, 25, y + 4, 0);
                    if (session.getRacesDone(cup) > race) {
                        fonts[2].drawNumber(g, 29, y + 4, race + 1, 1);
                    } else {
                        fonts[1].drawNumber(g, 29, y + 4, race + 1, 1);
                    }

                    y += 3;
                    fonts[0].drawLabelId(g, 40, y, Difficulty.getTrackLabel(session.getTrack(cup, race)));
                    ByteString laps = new ByteString(Labels.entries[42].text);
                    laps.fill((new String("" + session.getLaps(cup, race))).getBytes(), delimiter);
                    fonts[0].drawFormatted(g, 40 + fonts[0].measure(Labels.entries[Difficulty.getTrackLabel(session.getTrack(cup, race))]), y, laps);
                    int typeY = y + (lineHeight - 1);
                    fonts[0].drawText(g, 45, typeY, Labels.entries[35 + session.getRaceTypeOf(cup, race)].text);
                    y = typeY + (lineHeight + 1);
                }

                ByteString score = new ByteString(Labels.entries[134].text);
                score.fill((new String("" + session.getCupScore(cup))).getBytes(), delimiter);
                score.fill((new String("" + session.getCupMax(cup))).getBytes(), delimiter);
                fonts[0].drawFormatted(g, 15, 132, score);
                int rewardY = 132 + lineHeight;
                ByteString reward;
                (reward = new ByteString(Labels.entries[session.getRewardLabel(cup)].text)).fill(Labels.entries[100 + session.getRewardCharacter(cup)].text, delimiter);
                fonts[fontIndex].drawWrapped(g, 15, rewardY, reward.text, wrapBuffer, 200, true);
                // The medal is drawn only for unlocked cups; a getCupMedal value outside 0..2
                // draws nothing.
                showPopup = AppSettings.session.isCupLocked(cup);
                if (!showPopup) {
                    this.drawIcon(g, 143, 107, session.getCupMedal(cup));
                }

                this.drawStats(g, GameData.cupTargets[session.level][cup][0]);
                break;
            }
            case 24:
                this.drawResult(g);
                break;
            case 25:
                fonts[0].drawWrapped(g, screenWidth, centerY - (lineHeight << 3) - 10, Labels.entries[62].text, wrapBuffer, 200, false);
                break;
            // Track unlock screen: outline, with label 91 + unlockedTrack wrapped near the bottom.
            case 34:
                this.drawShape(g, session.unlockedTrack);
                fonts[1].drawWrapped(g, screenWidth, screenHeight - (lineHeight << 3), Labels.entries[91 + session.unlockedTrack].text, wrapBuffer, 200, false);
                break;
            case 35:
                this.drawCharacter(g, session.unlockedCharacter);
                break;
            // Level unlock screen: the same heading and star layout as case 22, for unlockedLevel.
            case 36: {
                fontIndex = 1;
                drawCenteredLabel(g, Labels.entries[82 + session.unlockedLevel], 60);
                int top = 60 + (smallLineHeight << 1);
                fontIndex = 0;
                Image star = Game.resources.getImage(236952557707654L);
                int starY = top + (lineHeight << 1);

                for (int index = 0; index < session.unlockedLevel + 1; ++index) {
                    g.drawImage(star, centerX - (star.getWidth() + session.unlockedLevel * (star.getWidth() >> 1) >> 1) + index * (star.getWidth() >> 1), starY, 0);
                }

                break;
            }
            case 40:
                this.drawStandings(g);
                break;
            // Track preview (menu 72): outline, track name, race type from label 35 + raceType,
            // and the medal list.
            case 42: {
                this.drawShape(g, session.trackIndex);
                int textY = fonts[1].drawWrapped(g, screenWidth, 160, Labels.entries[91 + session.trackIndex].text, wrapBuffer, 200, false);
                fonts[0].drawWrapped(g, screenWidth, textY, Labels.entries[35 + session.raceType].text, wrapBuffer, 200, false);
                drawList(g, getLeftMargin(), 40, session.trackIndex);
                break;
            }
            case 50:
                fonts[0].drawCentered(g, centerX, menuArea[0] + getTopMargin() + lineHeight * 3, Labels.entries[13].text);
                break;
            case 51:
                fonts[0].drawWrapped(g, screenWidth, menuArea[0] + getTopMargin() + lineHeight, Labels.entries[149].text, wrapBuffer, 200, false);
                break;
            case 60:
                fonts[0].drawWrapped(g, screenWidth, menuArea[0] + getTopMargin() + lineHeight, Labels.entries[161].text, wrapBuffer, 200, false);
                break;
            // In demo mode 2 this case also sets the open row's left softkey to label 169 running
            // -81 each time it draws; otherwise it clears that softkey.
            case 61:
                this.drawLabel(g, 162);
                fonts[0].drawLabelId(g, getLeftMargin(), 32, 163);
                if (AppSettings.demoMode == 2) {
                    fonts[1].drawWrapped(g, screenWidth, centerY - 10, Labels.entries[168].text, wrapBuffer, 200, false);
                    menu[3] = 169;
                    menu[4] = -81;
                } else {
                    fonts[0].drawWrapped(g, screenWidth, 50, Labels.entries[171].text, wrapBuffer, 200, false);
                    menu[3] = 0;
                    menu[4] = 0;
                }

                this.drawHeader(g);
                break;
            case 62:
                fonts[1].align = 1;
                fonts[1].drawLabelId(g, centerX, centerY - 20, 162);
                fonts[1].align = 0;
                fonts[0].align = 1;
                fonts[0].drawLabelId(g, centerX, centerY, 166);
                fonts[0].align = 0;
                this.drawHeader(g);
                break;
            default:
                break;
        }

        // The locked banner is drawn after the content so it lies on top, with label 137 and a
        // lock icon at the right edge.
        if (showPopup) {
            Image popup = Game.resources.getImage(236372119687634L);
            g.drawImage(popup, centerX - (popup.getWidth() >> 1), 108, 0);
            selectFont(1);
            drawCenteredLabel(g, Labels.entries[137], 109);
            Image lockIcon = Game.resources.getImage(236499717210903L);
            g.drawImage(lockIcon, screenWidth - lockIcon.getWidth() - 10, 103, 0);
        }

        popFont();
    }

    /**
     * Medal 0, 1 or 2 selects one of three images; any other value, such as -1, draws nothing.
     */
    private static void drawIcon(Graphics g, int x, int y, int medal) {
        switch (medal) {
            case 0:
                g.drawImage(Game.resources.getImage(236823248479503L), x, y, 0);
                return;
            case 1:
                g.drawImage(Game.resources.getImage(236756603180652L), x, y, 0);
                return;
            case 2:
                g.drawImage(Game.resources.getImage(236692328237756L), x, y, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Heading label 57, then one numbered row per entry of Difficulty.trackIcons[track], with that
     * entry's medal icon 10 px right of the number.
     */
    private static void drawList(Graphics g, int x, int y, int track) {
        fonts[0].drawLabelId(g, x, y, 57);
        int rowY = y + (lineHeight + 1);

        for (int index = 0; index < Difficulty.trackIcons[track].length; ++index) {
            fonts[0].drawNumber(g, x, rowY, index + 1, 1);
            drawIcon(g, x + 10, rowY, Difficulty.trackIcons[track][index]);
            rowY += lineHeight;
        }

    }

    private void drawStats(Graphics g, int target) {
        int y = screenHeight - 38;
        int x = getLeftMargin();
        ByteString total = new ByteString(Labels.entries[136].text);
        total.fill((new String("" + AppSettings.session.getTotalScore())).getBytes(), delimiter);
        total.fill((new String("" + AppSettings.session.getTotalMax())).getBytes(), delimiter);
        fonts[0].drawFormatted(g, x, y, total);
        int targetY = y + (lineHeight + 1);
        ByteString targetText = new ByteString(Labels.entries[135].text);
        targetText.fill((new String("" + target)).getBytes(), delimiter);
        fonts[0].drawFormatted(g, x, targetY, targetText);
    }

    /**
     * Portrait centred on screen, picked from seven ids, so only characters 0..6 are valid. The
     * heading is label 85 plus byte 4 of the character's data, and label 100 + character is
     * wrapped 125 px wide two lines below it.
     */
    private void drawCharacter(Graphics g, int character) {
        long[] portraitIds = new long[]{237016182177066L,
                237079306767075L,
                237145052046840L,
                237209134079430L,
                237271439907184L,
                237338767111279L,
                237403247368105L};
        Image portrait = Game.resources.getImage(portraitIds[character]);
        g.drawImage(portrait, centerX - (portrait.getWidth() >> 1), centerY - (portrait.getHeight() >> 1), 0);
        byte[] data = AppSettings.characterData[character];
        drawCenteredLabel(g, Labels.entries[85 + data[4]], 140);
        int textY = 140 + (lineHeight << 1);
        fonts[0].align = 1;
        fonts[0].wrapText(g, 26, textY, 125, 20, Labels.entries[100 + character].text, wrapBuffer, 0);
        fonts[0].align = 0;
    }

    /**
     * Ten 10-px cells starting 80 px left of x. The first pass shows, in each cell, the image's
     * second 10 columns; the second pass draws the image's first 10 columns clipped to value px.
     * With value 0..100, 40 fills four cells.
     */
    private void drawBar(Graphics g, int x, int y, int value) {
        Image segments = Game.resources.getImage(236434972789405L);
        x -= 80;

        for (int index = 0; index < 10; ++index) {
            g.setClip(x + index * 10, y, 10, 10);
            g.drawImage(segments, x + index * 10 - 10, y, 0);
        }

        g.setClip(x, y, value * 10 / 10, 10);

        for (int index = 0; index < 10; ++index) {
            g.drawImage(segments, x + index * 10, y, 0);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Results table: header bar, name and value column titles, then six rows of names with points
     * when showPoints is 1 and times otherwise.
     */
    private final void drawStandings(Graphics g) {
        int rowHeight = lineHeight + 2;
        int left = getLeftMargin();
        int column = screenWidth / 10;
        int indent = screenWidth / 10;
        selectFont(0);
        Difficulty session = AppSettings.session;
        this.drawGradientBar(g, 37, 0);
        fonts[0].drawText(g, indent + left + 5, 41, Labels.entries[51].text);
        if (AppSettings.session.showPoints == 1) {
            fonts[0].drawText(g, indent + column + centerX + column - 3, 41, Labels.entries[138].text);
        } else {
            fonts[0].drawText(g, indent + column + centerX + column - 3, 41, Labels.entries[148].text);
        }

        int y = 40 + (rowHeight + 4);

        // Six standings rows. With race type 2 and a race's times, only the first row is drawn.
        for (int row = 0; row < 6; ++row) {
            this.drawGradientBar(g, y - 3, 1);
            // The player marker needs both the character and Difficulty.playerSlot to match this
            // row; the rival tag and highlighted number need the rival's character in another
            // slot.
            if (AppSettings.session.standings[row][0] == AppSettings.session.playerCharacter && Difficulty.playerSlot == row) {
                g.drawImage(Game.resources.getImage(174290123238880L), left, y, 0);
            }

            if (AppSettings.session.standings[row][0] == AppSettings.session.rivalCharacter && Difficulty.playerSlot != row) {
                fonts[0].drawFormatted(g, 118, y + 2, Labels.entries[40]);
            }

            // Race type 2 draws no position numbers.
            if (AppSettings.session.raceType != 2) {
                if (AppSettings.session.standings[row][0] == AppSettings.session.rivalCharacter && Difficulty.playerSlot != row) {
                    fonts[2].drawNumber(g, left + 5, y, row + 1, 1);
                } else {
                    fonts[1].drawNumber(g, left + 5, y, row + 1, 1);
                }
            }

            // Value column: points when showPoints is 1; in race type 3 the last eliminatedCount
            // rows show label 21 instead of a time, so 2 eliminated racers mark rows 4 and 5.
            if (AppSettings.session.showPoints == 1) {
                drawValue(g, (int) AppSettings.session.standings[row][1], indent + column + centerX + column, y + 1, fontIndex);
            } else if (AppSettings.session.raceType == 3 && row >= 6 - AppSettings.session.eliminatedCount) {
                fonts[0].drawText(g, indent + column + centerX + column - 3, y + 1, Labels.entries[21].text);
            } else {
                drawValue(g, AppSettings.session.standings[row][1], indent + column + centerX + column - 3, y + 1, 0);
            }

            fonts[0].wrapText(g, indent + left + 5, y, 90, rowHeight * 3, Labels.entries[100 + (int) session.standings[row][0]].text, wrapBuffer, 0);
            // Rows are 2 * rowHeight + 2 px apart, leaving room for a wrapped name.
            y += (rowHeight << 1) + 2;
            if (AppSettings.session.raceType == 2 && AppSettings.session.showPoints != 1) {
                break;
            }
        }

        this.drawGradientBar(g, y - 3, 0);
        // A new record is shown only in race type 2 with a race's times.
        if (AppSettings.session.raceType == 2 && AppSettings.session.showPoints != 1 && AppSettings.session.newRecord) {
            int recordY = y + (rowHeight << 1);
            fonts[1].drawCentered(g, screenWidth >> 1, recordY, Labels.entries[126].text);
            drawValue(g, AppSettings.bestTime, (screenWidth >> 1) - 17, recordY + (rowHeight << 1), 0);
        }

    }

    /**
     * Draws the open menu's items in the style from index 9. Style 5 shows only the selected label
     * at y 155 with arrows around its width; 6 and 10 draw arrows over a fixed span; 7 is a
     * centred vertical list; 8 the options list with values; 9 a left-aligned list.
     */
    public final void drawMenu(Graphics g, int[] menu) {
        switch (menu[9]) {
            case 5: {
                int label = menu[11 + selection * 3];
                fonts[1].drawWrapped(g, screenWidth, 155, Labels.entries[label].text, wrapBuffer, 200, false);
                int textWidth = fonts[1].lineWidth;
                drawArrows(g, centerX - (textWidth >> 1), 155, textWidth);
                return;
            }
            case 6: {
                int arrowSpan = centerX + 30;
                int x = centerX - (arrowSpan >> 1);
                drawArrows(g, x, 155, arrowSpan);
                return;
            }
            case 7: {
                if (getMenuId() == 41) {
                    fonts[0].drawWrapped(g, screenWidth, menuArea[0] + getTopMargin() + lineHeight, Labels.entries[149].text, wrapBuffer, 200, false);
                }

                // Centring example: top 35, height 154 and three items with smallLineHeight 14
                // give listHeight 45 and a first y of 35 + 54 = 89. Root menus start at 80
                // instead.
                int listHeight = (smallLineHeight + 1) * menu[8];
                int y;
                if (isRootMenu()) {
                    y = 80;
                } else {
                    y = menuArea[0] + (menuArea[1] - listHeight >> 1);
                }

                if (getMenuId() == 52) {
                    y += 10;
                }

                for (int item = 0; item < menu[8]; item++) {
                    // Menu 82's second item gets a solid strip behind it.
                    if (getMenuId() == 82 && item == 1) {
                        g.setColor(0);
                        g.fillRect(0, y, screenWidth, smallLineHeight + 2);
                    }

                    if (item == selection) {
                        fonts[2].drawCentered(g, screenWidth >> 1, y, Labels.entries[menu[11 + 3 * item]].text);
                    } else {
                        fonts[1].drawCentered(g, screenWidth >> 1, y, Labels.entries[menu[11 + 3 * item]].text);
                    }

                    y += smallLineHeight + 1;
                }

                return;
            }
            // Options list. Each item's third int picks how its value is drawn: -1 none, 13 as
            // label 74 + value, 4 as label 141 + value one line lower, 0..2 as a bar on the next
            // line, any other as label 141 + value beside the name. Unselected rows use font 1,
            // indented 10 px.
            case 8: {
                int y = 40;
                int valueX = screenWidth - 36;
                for (int item = 0; item < menu[8]; item++) {
                    int x = getLeftMargin();
                    int option = menu[13 + item * 3];
                    if (item == selection) {
                        selectFont(2);
                    } else {
                        selectFont(1);
                        x += 10;
                    }

                    if (option == -1) {
                        fonts[fontIndex].drawText(g, x, y, Labels.entries[menu[11 + 3 * item]].text);
                    } else if (option == 13) {
                        fonts[fontIndex].drawText(g, x, y, Labels.entries[menu[11 + 3 * item]].text);
                        fonts[fontIndex].drawText(g, valueX, y, Labels.entries[74 + AppSettings.options[option]].text);
                    } else if (option == 4) {
                        fonts[fontIndex].drawText(g, x, y, Labels.entries[menu[11 + 3 * item]].text);
                        y += smallLineHeight - 1;
                        fonts[fontIndex].drawText(g, valueX, y, Labels.entries[141 + AppSettings.options[option]].text);
                    } else if (option <= 2) {
                        fonts[fontIndex].drawText(g, x, y, Labels.entries[menu[11 + 3 * item]].text);
                        y += smallLineHeight + 1;
                        drawBar(g, valueX, y, AppSettings.options[option]);
                    } else {
                        fonts[fontIndex].drawText(g, x, y, Labels.entries[menu[11 + 3 * item]].text);
                        fonts[fontIndex].drawText(g, valueX, y, Labels.entries[141 + AppSettings.options[option]].text);
                    }

                    y += smallLineHeight - 1;
                }

                break;
            }
            case 9: {
                int y = 40;
                int x = getLeftMargin();
                for (int item = 0; item < menu[8]; item++) {
                    if (item == selection) {
                        fonts[2].drawText(g, x, y, Labels.entries[menu[11 + 3 * item]].text);
                    } else {
                        fonts[1].drawText(g, x + 10, y, Labels.entries[menu[11 + 3 * item]].text);
                    }

                    y += smallLineHeight + 1;
                }

                return;
            }
            case 10: {
                int arrowSpan = centerX + 30;
                int x = centerX - (arrowSpan >> 1);
                drawArrows(g, x, 80, arrowSpan);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Creates the three fonts: 0 for small text, 1 and 2 the pair drawMenu uses for unselected and
     * selected items. initLayout reads their line heights, so it must run after this.
     */
    public final void loadFonts() {
        fonts = new TextRenderer2[3];
        TextRenderer2.extendedChars = new int[]{161, 180, 191, 192, 193, 196, 338, 200, 201, 202, 203, 204, 205, 206,
                209, 210, 211, 214, 217, 218, 220, 212};
        fonts[0] = new TextRenderer2();
        fonts[0].load(Game.resources.getData(21057994471L), 7, 8, 0);
        fonts[0].spacing = 0;
        fonts[1] = new TextRenderer2();
        fonts[1].load(Game.resources.getData(6574619291585L), 10, 14, 0);
        fonts[2] = new TextRenderer2();
        fonts[2].load(Game.resources.getData(15758520667983L), 10, 14, 0);
    }

    /**
     * Needs loaded fonts, menuArea allocated by init and loaded labels. Label 145 carries a
     * marker: with devCreditDisabled the marker byte is deleted, otherwise it is filled with label
     * 146 minus that label's last byte.
     */
    public static void initLayout() {
        lineHeight = fonts[0].lineHeight;
        smallLineHeight = fonts[1].lineHeight;
        menuArea[0] = 35;
        menuArea[1] = 154;
        menuArea[2] = 19;
        if (AppSettings.devCreditDisabled) {
            int markerPos = Labels.entries[145].indexOf(delimiter, 0);
            Labels.entries[145].delete(markerPos, markerPos + 1);
            return;
        }

        byte[] source;
        byte[] trimmed = new byte[(source = Labels.entries[146].text).length - 1];
        System.arraycopy(source, 0, trimmed, 0, trimmed.length);
        Labels.entries[145].fill(trimmed, delimiter);
    }

    // Draws the left and right selection arrows, dimmed at either end of the list.
    private final void drawArrows(Graphics g, int x, int y, int span) {
        Image arrows = Game.resources.getImage(236175990304584L);
        // The arrow image holds 17-px cells. The left arrow shows offset 0, or 34 at the first
        // item; the right arrow shows offset 17, or 51 at the last item. Each arrow sits 5 px
        // outside the span.
        if (selection != 0) {
            g.setClip(x - 17 - 5, y, 17, 19);
            g.drawImage(arrows, x - 17 - 5, y, 0);
        } else {
            g.setClip(x - 17 - 5, y, 17, 19);
            g.drawImage(arrows, x - 17 - 5 - 34, y, 0);
        }

        if (selection < menus[menuIndex][8] - 1) {
            g.setClip(x + span + 5, y, 17, 19);
            g.drawImage(arrows, x + span + 5 - 17, y, 0);
        } else {
            g.setClip(x + span + 5, y, 17, 19);
            g.drawImage(arrows, x + span + 5 - 51, y, 0);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Reads the track outline points, scaled down and shifted so the smallest coordinates are zero.
    private final int[] parseShape(Chunk entry) {
        // The int at offset 9, divided by 6 and then by 4, gives the number of ints, rounded down
        // to even. Example: 2400 gives 400, then 100 ints, which is 50 points.
        int recordCount = BufferUtils.readInt(entry.data, entry.offset + 9) / 6;
        int count = recordCount / 4;
        if (count % 2 != 0) {
            count--;
        }

        int[] coords = new int[count];
        int pos = 13;
        // index advances twice per pass, once per coordinate. Each point reads x at pos and y 8
        // bytes later, then moves 48 bytes on; both values are cut to int before the division by
        // 25.
        for (int index = 0; index < count; index++) {
            coords[index++] = (int) BufferUtils.readFloat(entry, entry.offset + pos) / 25;
            pos += 8;
            coords[index] = (int) BufferUtils.readFloat(entry, entry.offset + pos) / 25;
            pos += 4;
            pos += 36;
        }

        // With no points, both loops do nothing, an empty array is returned and both offsets stay
        // Integer.MAX_VALUE.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int index = 0; index < count; index += 2) {
            int x;
            if ((x = coords[index]) < minX) {
                minX = x;
            }

            int y;
            if ((y = coords[index + 1]) < minY) {
                minY = y;
            }
        }

        this.shapeOffsetX = minX;
        shapeOffsetY = minY;
        for (int index = 0; index < count; index += 2) {
            coords[index] -= this.shapeOffsetX;
            coords[index + 1] -= shapeOffsetY;
        }

        return coords;
    }

    /**
     * Parses and measures an outline only when the id changes. RaceTimerHud.enabled is set true on
     * every call, even after applyHudOptions turned it off.
     */
    private final void selectShape(int shapeId) {
        if (this.shapeId != shapeId) {
            shapeCoords = parseShape(getEntry((byte) shapeId));
            RaceTimerHud.computeMax(shapeCoords);
            this.shapeId = shapeId;
        }

        RaceTimerHud.enabled = true;
    }

    public final void drawShape(Graphics g, int shapeId) {
        selectShape(shapeId);
        // Centres the outline using the extents from computeMax, 10 px below the screen centre.
        RaceTimerHud.setOrigin(centerX - (RaceTimerHud.maxX >> 1), centerY - (RaceTimerHud.maxY >> 1) + 10);
        RaceTimerHud.drawPolyline(g, shapeCoords, 16777215);
    }

    /**
     * Starts with every HUD element on, then settings 6..12 switch each off when 0. The position row is
     * also off in race type 2.
     */
    public static void applyHudOptions() {
        RaceTimerHud.visible = true;
        RaceTimerHud.showFirstRow = true;
        RaceTimerHud.showLapRow = true;
        RaceTimerHud.showBestRow = true;
        RaceTimerHud.showSecondRow = true;
        RaceTimerHud.enabled = true;
        RaceTimerHud.showDeltaRow = true;
        if (AppSettings.session.raceType == 2) {
            RaceTimerHud.showFirstRow = false;
        } else if (AppSettings.options[7] == 0) {
            RaceTimerHud.showFirstRow = false;
        }

        if (AppSettings.options[6] == 0) {
            RaceTimerHud.visible = false;
        }

        if (AppSettings.options[7] == 0) {
            RaceTimerHud.showFirstRow = false;
        }

        if (AppSettings.options[12] == 0) {
            RaceTimerHud.showDeltaRow = false;
        }

        if (AppSettings.options[8] == 0) {
            RaceTimerHud.showLapRow = false;
        }

        if (AppSettings.options[9] == 0) {
            RaceTimerHud.showBestRow = false;
        }

        if (AppSettings.options[10] == 0) {
            RaceTimerHud.showSecondRow = false;
        }

        if (AppSettings.options[11] == 0) {
            RaceTimerHud.enabled = false;
        }
    }

    /**
     * Cup title, then the finish position (label 25). Only for a medal better than bestMedal come
     * the medal icon and labels 77 + medal and 80; getMedal returning -1 adds nothing.
     */
    public final void drawResult(Graphics g) {
        int cup = AppSettings.session.selectedCup;
        fontIndex = 1;
        int y = fonts[fontIndex].drawWrapped(g, screenWidth, 40, Labels.entries[AppSettings.session.getCupLabel(cup)].text, wrapBuffer, 200, false);
        fontIndex = 0;
        y += 15;
        ByteString position = new ByteString(Labels.entries[25].text);
        position.fill((new String("" + AppSettings.session.getFinishPosition())).getBytes(), delimiter);
        int medalY = fonts[fontIndex].drawWrapped(g, screenWidth, y, position.text, wrapBuffer, 200, false);
        medalY += 5;
        int medal;
        if ((medal = AppSettings.session.getMedal(cup, AppSettings.session.getFinishPosition())) != -1 && medal > AppSettings.session.bestMedal) {
            drawIcon(g, centerX - 11, medalY, medal);
            medalY += 32;
            drawCenteredLabel(g, Labels.entries[77 + medal], medalY);
            int noteY = medalY + lineHeight;
            drawCenteredLabel(g, Labels.entries[80], noteY);
        }
    }

    /**
     * Cup title, label 139 filled with raceIndex + 1 and the race count (for example 2 and 4), the
     * track outline, then its name and race type.
     */
    public final void drawRaceInfo(Graphics g) {
        int cup = AppSettings.session.selectedCup;
        int race = AppSettings.session.raceIndex;
        int track = AppSettings.session.getTrack(cup, race);
        fontIndex = 1;
        int y = fonts[fontIndex].drawWrapped(g, screenWidth, 30, Labels.entries[AppSettings.session.getCupLabel(cup)].text, wrapBuffer, 200, false);
        fontIndex = 0;
        ByteString progress = new ByteString(Labels.entries[139].text);
        progress.fill((new String("" + (race + 1))).getBytes(), delimiter);
        progress.fill((new String("" + AppSettings.session.getRaceCount(cup))).getBytes(), delimiter);
        drawCenteredText(g, progress, y);
        drawShape(g, track);
        fontIndex = 1;
        drawCenteredLabel(g, Labels.entries[91 + track], 155);
        fontIndex = 0;
        int typeY = 155 + (smallLineHeight + 1);
        drawCenteredLabel(g, Labels.entries[35 + AppSettings.session.getRaceTypeOf(cup, race)], typeY);
    }

    /**
     * In modes 0 to 2 the menu's title moves to a subtitle under label 32, 33 or 34, the root
     * menu's labels for those modes; mode -1 shows the plain title. Root menus and title 0 get no
     * title line or bar. The left softkey label is hidden while showPopup is set.
     */
    public final void drawHeader(Graphics g) {
        int[] menu = menus[menuIndex];
        pushFont();
        int title = menu[2];
        int subtitle = -1;
        int y = getTopMargin();
        switch (AppSettings.session.mode) {
            case 0:
                subtitle = title;
                title = 32;
                break;
            case 1:
                subtitle = title;
                title = 33;
                break;
            case 2:
                subtitle = title;
                title = 34;
                break;
            default:
                break;
        }

        if (title != 0 && !isRootMenu()) {
            fonts[1].drawText(g, getLeftMargin(), y, Labels.entries[title].text);
            y += smallLineHeight + getTopMargin();
            drawGradientBar(g, y, 0);
        }

        y += 5;
        if (subtitle != -1) {
            fonts[0].drawText(g, getLeftMargin(), y, Labels.entries[subtitle].text);
        }

        selectFont(0);
        int leftLabel;
        if ((leftLabel = menu[3]) != 0 && !showPopup) {
            fonts[fontIndex].drawText(g, getLeftSoftkeyX(), getSoftkeyY(), Labels.entries[leftLabel].text);
        }

        int rightLabel;
        if ((rightLabel = menu[5]) != 0) {
            fonts[fontIndex].drawText(g, getRightSoftkeyX(rightLabel), getRightSoftkeyY(), Labels.entries[rightLabel].text);
        }

        popFont();
    }

    /**
     * A checkerboard of 24 by 20 blocks starts one block above and left of the screen, so shifts
     * of up to 22 and 18 px leave no gap. When getImage returns the tile, a staggered tile layer
     * follows. Each call advances both layers.
     */
    public final void drawBackground(Graphics g) {
        for (int y = -20; y < screenHeight; y += 20) {
            for (int x = -24; x < screenWidth; x += 24) {
                g.setColor(1658247);
                g.fillRect(x + scrollX, y + scrollY, 12, 10);
                g.setColor(2056873);
                g.fillRect(x + 12 + scrollX, y + scrollY, 12, 10);
                g.setColor(2056873);
                g.fillRect(x + scrollX, y + 10 + scrollY, 12, 10);
                g.setColor(1658247);
                g.fillRect(x + 12 + scrollX, y + 10 + scrollY, 12, 10);
            }
        }

        Image tile;
        if ((tile = Game.resources.getImage(236244144890124L)) != null) {
            int tileWidth = tile.getWidth();
            int tileHeight = tile.getHeight();
            // Tiles sit on a grid twice their size, with a second copy offset by one tile in each
            // direction.
            for (int y = -tileHeight << 1; y < screenHeight; y += tileHeight << 1) {
                for (int x = -tileWidth << 1; x < screenWidth; x += tileWidth << 1) {
                    g.drawImage(tile, x + bgOffsetX, y + bgOffsetY, 0);
                    g.drawImage(tile, x + tileWidth + bgOffsetX, y + tileHeight + bgOffsetY, 0);
                }
            }

            bgOffsetX++;
            bgOffsetX %= tileWidth << 1;
            bgOffsetY++;
            bgOffsetY %= tileHeight << 1;
        }

        scrollX += 2;
        scrollX %= 24;
        scrollY += 2;
        scrollY %= 20;
    }

    /**
     * Three one-pixel lines between the side margins, coloured from the chosen style.
     */
    public final void drawGradientBar(Graphics g, int y, int style) {
        int left = getLeftMargin();
        int[] colors = gradientColors[style];

        for (int line = 0; line < 3; ++line) {
            g.setColor(colors[line]);
            g.fillRect(left, y + line, screenWidth - left - left, 1);
        }

    }

    public final void drawText(Graphics g, byte[] text, int y, int xOffset) {
        this.drawWrappedText(g, text, y, xOffset, TextRenderer2.maxY, 0);
    }

    /**
     * Returns the y below the last block. The down arrow is drawn and moreBelow set when that y
     * plus extraHeight reaches bottom; the up arrow and moreAbove follow from a negative
     * textScroll.
     */
    public final int drawWrappedText(Graphics g, byte[] text, int y, int xOffset, int bottom, int extraHeight) {
        int start = 0;
        int maxWidth = 0;
        int lines = 0;

        // Text must end in a 0 byte. Each segment before a byte 124 or the 0 byte is copied into
        // lineBuffer, terminated with 0 and drawn as its own wrapped block, and y advances past it.
        for (int pos = 0; text[pos > 0 ? pos - 1 : 0] != 0; ++pos) {
            if (text[pos] == 124 || text[pos] == 0) {
                System.arraycopy(text, start, lineBuffer, 0, pos - start);
                lineBuffer[pos - start] = 0;
                y = fonts[fontIndex].drawWrapped(g, screenWidth, y, lineBuffer, wrapBuffer, 230, false);
                start = pos + 1;
                if (fonts[fontIndex].lineWidth > maxWidth) {
                    maxWidth = fonts[fontIndex].lineWidth;
                }

                ++lines;
            }
        }

        // lineWidth and lineCount afterwards hold the widest segment and the number of segments
        // drawn.
        fonts[fontIndex].lineWidth = maxWidth;
        fonts[fontIndex].lineCount = lines;
        g.setColor(42669);
        int arrowX = (screenWidth >> 1) + 5 + xOffset;
        int arrowY = screenHeight - 10;
        if (y + extraHeight >= bottom) {
            for (int step = 0; step < 4; ++step) {
                g.drawLine(arrowX - 10 + step, arrowY + 4 - step, arrowX - 10 - step, arrowY + 4 - step);
            }

            moreBelow = true;
        } else {
            moreBelow = false;
        }

        if (textScroll < 0) {
            for (int step = 0; step < 4; ++step) {
                g.drawLine(arrowX + step, arrowY + step, arrowX - step, arrowY + step);
            }

            moreAbove = true;
        } else {
            moreAbove = false;
        }

        return y;
    }

    /**
     * Loading screen: black fill, animated background, title label 7 with its bar, then the
     * progress bar.
     */
    public final void drawLoading(Graphics g, int percent) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackground(g);
        int top = getTopMargin();
        selectFont(1);
        fonts[fontIndex].drawText(g, getLeftMargin(), top, Labels.entries[7].text);
        drawGradientBar(g, top + (smallLineHeight + getTopMargin()), 0);
        pushFont();
        selectFont(1);
        popFont();
        drawProgressSimple(g, percent);
    }

    /**
     * The bar sits at screenHeight minus the top margin minus 4, between the side margins, and its
     * fill is barWidth * percent / 100: 50 percent of 200 px is 100 px. The label waits until
     * fonts and labels exist, so the bar alone can be drawn earlier.
     */
    public final void drawProgressBar(Graphics g, int percent, boolean showLabel, boolean clearBehindLabel) {
        int left = getLeftMargin();
        int top = screenHeight - getTopMargin() - 4;
        int barWidth = screenWidth - left - left;
        g.setColor(palette[8]);
        g.drawRect(left - 1, top - 1, barWidth + 1, 4);
        g.setColor(10526880);
        g.fillRect(left, top, barWidth * percent / 100, 3);
        if (fonts != null && fonts[0] != null && Labels.entries != null && showLabel) {
            pushFont();
            selectFont(0);
            int labelWidth = fonts[fontIndex].measure(Labels.entries[7]) + 4;
            if (clearBehindLabel) {
                g.setColor(0);
                g.fillRect(screenWidth - (labelWidth + 1), top - 9, labelWidth - left + 1, 7);
            }

            fonts[fontIndex].drawFormatted(g, screenWidth - labelWidth, top - 12, Labels.entries[7]);
            popFont();
        }
    }

    public final void drawProgressSimple(Graphics g, int percent) {
        this.drawProgressBar(g, percent, true, false);
    }

    /**
     * Start-up language list, drawn with the small proportional plain system font only when
     * Game.repaintNeeded is set. Languages are bits of languageMask; only set bits are listed and
     * the current one is boxed. Returns 1 and stores the language on bit 16 or 256 of keys, 0 on
     * bit 512, otherwise -1.
     */
    public final int drawLanguageMenu(Graphics g, int languageMask, int keys) {
        String[] names = new String[]{"English", "Français", "Italiano", "Deutsch", "Español", "Dutch", "Portuguese"};
        String[] selectLabels = new String[]{"SELECT", "SELECT.", "SEL.", "AUSW.", "SELEC.", "", ""};
        String[] exitLabels = new String[]{"EXIT", "QUITTER", "ESCI", "BEENDEN", "SALIR", "", ""};
        int result = -1;
        int first = BufferUtils.indexOfLowestBit(languageMask);
        int last = BufferUtils.indexOfHighestBit(languageMask);
        if (Game.repaintNeeded) {
            Game.repaintNeeded = false;
            Font font = Font.getFont(64, 0, 8);
            int fontHeight = font.getHeight();
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int boxWidth = screenWidth - 8;
            int y = centerY - fontHeight - ((fontHeight + 4) * last >> 1);
            g.setFont(font);

            for (int index = first; index <= last; ++index) {
                if (BufferUtils.isBitSet(languageMask, index)) {
                    int textWidth = g.getFont().stringWidth(names[index]);
                    if (language == index) {
                        g.setColor(0);
                        int boxY = y - 3;
                        g.setColor(5263440);
                        g.fillRoundRect(4, boxY, boxWidth, fontHeight + 6, 16, 16);
                        g.setColor(16777215);
                        g.fillRoundRect(5, boxY + 1, boxWidth - 2, fontHeight + 4, 16, 16);
                        g.setColor(22708);
                        g.fillRoundRect(6, boxY + 2, boxWidth - 4, fontHeight + 2, 16, 16);
                        g.setColor(16776960);
                    } else {
                        g.setColor(0);
                    }

                    g.drawString(names[index], screenWidth - textWidth >> 1, y, 0);
                    y += fontHeight + 4;
                }
            }

            g.setColor(0);
            g.drawString(selectLabels[language], getLeftTextX(), getSoftkeyY(), 0);
            g.drawString(exitLabels[language], getRightTextX(g, exitLabels[language]), getRightSoftkeyY(), 0);
        }

        if (Game.keyEvent == 1) {
            if (keys == 1) {
                Game.keyEvent = 0;
                if (language > first) {
                    // keys 1 and 2 step to the previous or next set bit, stopping at first or
                    // last. Example: bits 0, 2 and 4 set and language 2: keys 2 moves to 4, keys 1
                    // moves to 0.
                    while (!BufferUtils.isBitSet(languageMask, --language)) {
                    }
                }
            } else if (keys == 2) {
                Game.keyEvent = 0;
                if (language < last) {
                    while (!BufferUtils.isBitSet(languageMask, ++language)) {
                    }
                }
            }
        }

        if ((keys & 16) == 16 || (keys & 256) == 256) {
            Game.gameAction = 0;
            Game.keyEvent = 0;
            Game.resources.language = language;
            result = 1;
        } else if ((keys & 512) == 512) {
            Game.gameAction = 0;
            Game.keyEvent = 0;
            result = 0;
        }

        return result;
    }

    /**
     * Start-up audio question in the current language, with a note icon in a rounded box. Returns
     * 50 on bit 16 or 256 of keys, 0 on bit 512 and -1 otherwise; softkey labels are left out when
     * Game.hidesSoftkeys() is true.
     */
    public final int drawAudioPrompt(Graphics g, int keys) {
        String[] questions = new String[]{"Enable Audio?", "Activer l'Audio?", "Attiva l'Audio?", "Ton anschalten?", "¿Permitir Sonido?", "", ""};
        String[] yesLabels = new String[]{"Yes", "Oui", "Sì", "Ja", "Sí", "", ""};
        String[] noLabels = new String[]{"No", "Non", "No", "Nein", "No", "", ""};
        int result = -1;
        if (Game.repaintNeeded) {
            Game.repaintNeeded = false;
            Font font = Font.getFont(64, 0, 8);
            font.getHeight();
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int x = centerX - 32;
            int y = centerY - 48;
            g.setColor(5263440);
            g.fillRoundRect(x - 1, y - 1, 66, 66, 16, 16);
            g.setColor(16777215);
            g.fillRoundRect(x, y, 64, 64, 16, 16);
            g.setColor(22708);
            g.fillRoundRect(x + 2, y + 2, 60, 60, 16, 16);
            g.setColor(5263440);
            y += 2;
            // Musical note: drawn once as a shadow, then offset in white.
            g.fillArc(x + 12, y + 36, 16, 16, 0, 360);
            g.fillArc(x + 36, y + 32, 16, 16, 0, 360);
            g.fillRect(x + 24, y + 12, 4, 34);
            g.fillRect(x + 24, y + 12, 24, 4);
            g.fillRect(x + 48, y + 12, 4, 26);
            g.setColor(16777215);
            x -= 2;
            y -= 2;
            g.fillArc(x + 12, y + 36, 16, 16, 0, 360);
            g.fillArc(x + 36, y + 32, 16, 16, 0, 360);
            g.fillRect(x + 24, y + 12, 4, 34);
            g.fillRect(x + 24, y + 12, 24, 4);
            g.fillRect(x + 48, y + 12, 4, 26);
            y += 72;
            g.setFont(font);
            g.setColor(0);
            int textWidth = g.getFont().stringWidth(questions[language]);
            g.drawString(questions[language], screenWidth - textWidth >> 1, y, 0);
            if (!Game.hidesSoftkeys()) {
                g.setColor(0);
                g.drawString(yesLabels[language], getLeftTextX(), getSoftkeyY(), 0);
                g.drawString(noLabels[language], getRightTextX(g, noLabels[language]), getRightSoftkeyY(), 0);
            }
        }

        if ((keys & 16) == 16 || (keys & 256) == 256) {
            Game.gameAction = 0;
            Game.keyEvent = 0;
            result = 50;
        } else if ((keys & 512) == 512) {
            Game.gameAction = 0;
            Game.keyEvent = 0;
            result = 0;
        }

        return result;
    }

    /**
     * Label 173 wrapped in font 1 from y, 230 px wide.
     */
    public final void drawInfoText(Graphics g, int y) {
        fonts[1].drawWrapped(g, screenWidth, y, Labels.entries[173].text, wrapBuffer, 230, false);
    }

    /**
     * Label 26 wrapped in font 1 from y, 230 px wide.
     */
    public final void drawPromptText(Graphics g, int y) {
        fonts[1].drawWrapped(g, screenWidth, y, Labels.entries[26].text, wrapBuffer, 230, false);
    }
}
