package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The device side of the options menu's setting 4, which MenuScreen applies when it is switched on:
 * the display's backlight is lit and kept lit.
 */
public final class Driver2 {
    public static void apply() {
        Display.getDisplay(Engine.midlet).flashBacklight(Integer.MAX_VALUE);
    }
}
