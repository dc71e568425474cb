package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menu framework under MenuScreen. Each row of menus is one menu (see MenuScreen.menuData): [0] id,
 * [2] title, [3]/[4] left softkey label and command, [5]/[6] right softkey label and command, [7]
 * the drawState state, [8] item count, [9] the drawMenu style, [10] 2 when left/right step through
 * the items (up/down otherwise), then (label, command, field) triples from [11]. A negative command
 * runs runCommand, a positive one opens that menu, 0 does nothing.
 */
public abstract class TextRenderer {
    public static TextRenderer2[] fonts;
    // Top, height and a third value of the menu area, set by MenuScreen.initLayout.
    public static int[] menuArea;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    // Top of the softkey band at the bottom of the screen.
    public static int bandY;
    // The chosen language, as Labels.loadLanguage sets it.
    public static int languageIndex;
    // Sine of 0..449 degrees times 256, so index + 90 gives the cosine.
    public static final int[] trigTable = new int[450];
    public int[][] menus;
    public int menuIndex;
    private int previousIndex;
    public int selection;
    public int fontIndex;
    private int[] fontStack = new int[8];
    private int fontDepth;
    public int[] palette;
    public byte[] wrapBuffer;
    public byte[] lineBuffer;
    // Vertical offset of the scrolling text; 0 or below, one line per up or down press.
    public int textScroll;
    public boolean moreAbove;
    public boolean moreBelow;
    public int language;
    // The selection each menu had when it was left, restored when it is opened again.
    public int[] itemCounters;
    private int margin;
    private int leftMargin;
    // The key press update saw and left to drawState; paint uses it up.
    private int seenAction;

    static {
        for (int angle = 0; angle < trigTable.length; angle++) {
            trigTable[angle] = (int) (Math.sin(Math.toRadians(angle)) * 256.0);
        }
    }

    public abstract void onAction(int menuId);

    public abstract void runCommand(int command);

    public abstract void drawBackground(Graphics g);

    public abstract void drawHeader(Graphics g);

    public abstract void drawState(Graphics g, int state);

    public abstract void drawMenu(Graphics g, int[] menu);

    /**
     * margin is kept at the top, bottom and screen edges, leftMargin on both sides of the text.
     */
    public void initScreen(Game game, int margin, int[][] menuTable, int leftMargin) {
        menus = menuTable;
        this.margin = margin;
        this.leftMargin = leftMargin;
        screenWidth = game.getWidth();
        screenHeight = game.getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        bandY = screenHeight - margin - Font.getFont(64, 0, 8).getHeight();
        palette = new int[10];
        itemCounters = new int[menuTable.length];
        wrapBuffer = new byte[128];
        lineBuffer = new byte[512];
    }

    /**
     * Switches to the menu with this id, remembering the one it leaves for closeMenu. An id no
     * row holds leaves the current menu.
     */
    public final void setMenu(int menuId) {
        for (int index = 0; index < menus.length; index++) {
            if (menus[index][0] == menuId) {
                itemCounters[menuIndex] = selection;
                if (index != menuIndex) {
                    previousIndex = menuIndex;
                    menuIndex = index;
                }
                selection = itemCounters[index];
                textScroll = 0;
                moreAbove = false;
                moreBelow = false;
                return;
            }
        }
    }

    public final void showMenu(int menuId) {
        setMenu(menuId);
        onAction(menuId);
    }

    public final void closeMenu() {
        setMenu(menus[previousIndex][0]);
    }

    public final int getMenuId() {
        return menus[menuIndex][0];
    }

    // field 0 is the selected item's label, 1 its command and 2 its field.
    public final int getSelectedField(int field) {
        return menus[menuIndex][11 + selection * 3 + field];
    }

    /**
     * One step per key press: the selection moves within the items, or the text scrolls while
     * there is more of it; fire or the left softkey run the selected item's command (the left
     * softkey's own command when it has one, or for a menu without items), the right softkey the
     * back command.
     */
    public void update() {
        int[] menu = menus[menuIndex];
        // Game.gameAction is the bit of the key pressed (digits without one give their key code).
        int action = seenAction = Game.gameAction;
        int back = menu[10] == 2 ? 4 : 1;
        int next = menu[10] == 2 ? 8 : 2;
        // A press is used up here only when it acts; otherwise drawState may still read it.
        if (action == back && (selection > 0 || moreAbove)) {
            Game.gameAction = 0;
            if (selection > 0) {
                selection--;
            } else {
                textScroll += fonts[0].lineHeight + 1;
            }
        } else if (action == next && (selection < menu[8] - 1 || moreBelow)) {
            Game.gameAction = 0;
            if (selection < menu[8] - 1) {
                selection++;
            } else {
                textScroll -= fonts[0].lineHeight + 1;
            }
        } else if (action == 16 || action == 256) {
            Game.gameAction = 0;
            run(action == 256 && menu[4] != 0 || menu[8] == 0 ? menu[4] : menu[12 + selection * 3]);
        } else if (action == 512) {
            Game.gameAction = 0;
            run(menu[6]);
        }
    }

    private void run(int command) {
        if (command < 0) {
            runCommand(command);
        } else if (command > 0) {
            showMenu(command);
        }
    }

    /**
     * Paints the current menu; a key press that update left to drawState is used up afterwards,
     * one pressed since update is hidden from drawState and kept for the next frame.
     */
    public final void paint(Graphics g) {
        int[] menu = menus[menuIndex];
        int fresh = Game.gameAction;
        if (fresh != seenAction) {
            Game.gameAction = 0;
        }
        drawBackground(g);
        drawHeader(g);
        drawState(g, menu[7]);
        drawMenu(g, menu);
        // A key pressed while painting stays for the next frame.
        if (Game.gameAction == seenAction || Game.gameAction == 0) {
            Game.gameAction = fresh != seenAction ? fresh : 0;
        }
    }

    // Releases the fonts and label texts when the game shuts down.
    public final void close() {
        fonts = null;
        Labels.entries = null;
    }

    public final void selectFont(int index) {
        fontIndex = index;
    }

    public final void pushFont() {
        fontStack[fontDepth++] = fontIndex;
    }

    public final void popFont() {
        fontIndex = fontStack[--fontDepth];
    }

    public final int getLeftMargin() {
        return leftMargin;
    }

    public final int getTopMargin() {
        return margin;
    }

    public final int getLeftSoftkeyX() {
        return margin;
    }

    // Right-aligns the label in the current bitmap font.
    public final int getRightSoftkeyX(int label) {
        return screenWidth - margin - fonts[fontIndex].measure(Labels.entries[label]);
    }

    public final int getSoftkeyY() {
        return bandY;
    }

    public final int getRightSoftkeyY() {
        return bandY;
    }

    public final int getLeftTextX() {
        return margin;
    }

    // Right-aligns the text in the Graphics' system font.
    public final int getRightTextX(Graphics g, String text) {
        return screenWidth - margin - g.getFont().stringWidth(text);
    }

    // Wrapped lines, each centred on the screen; returns the y below them.
    public final int drawCenteredLabel(Graphics g, ByteString label, int y) {
        return fonts[fontIndex].drawWrapped(g, screenWidth, y, label.text, wrapBuffer, 200, false);
    }

    // One line centred on centerX; returns the y below it.
    public final int drawCenteredText(Graphics g, ByteString text, int y) {
        return fonts[fontIndex].drawCentered(g, centerX, y, text.text);
    }

    /** Draws a plain number (cup points) in the given font. */
    public final void drawValue(Graphics g, int value, int x, int y, int font) {
        fonts[font].drawNumber(g, x, y, value, 1);
    }

    /**
     * Draws a time in ms as mm'ss"cc in the given font, e.g. 83456 as 01'23"45.
     */
    public final void drawValue(Graphics g, long time, int x, int y, int font) {
        int seconds = (int) (time / 1000L);
        fonts[font].drawText(g, x, y, new byte[]{(byte) (48 + seconds / 600 % 6), (byte) (48 + seconds / 60 % 10), 39,
                (byte) (48 + seconds % 60 / 10), (byte) (48 + seconds % 10), 34, (byte) (48 + time / 100L % 10L),
                (byte) (48 + time / 10L % 10L), 0});
    }
}
