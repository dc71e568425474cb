/*
 * A small working replacement for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * call the game makes, DirectUtils.getDirectGraphics(Graphics).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
