/*
 * A small working replacement for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only
 * drawImage(image, x, y, anchor, manipulation), drawn through MIDP 2.0 Graphics.drawRegion with the Sprite
 * transform that matches each flip and rotation. Nokia's rotations turn counter-clockwise; the combined
 * values rotate first and then flip horizontally.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case ROTATE_90:
                transform = Sprite.TRANS_ROT270;
                break;
            case ROTATE_180:
                transform = Sprite.TRANS_ROT180;
                break;
            case ROTATE_270:
                transform = Sprite.TRANS_ROT90;
                break;
            case FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR;
                break;
            case FLIP_VERTICAL:
                transform = Sprite.TRANS_MIRROR_ROT180;
                break;
            case FLIP_HORIZONTAL | ROTATE_90:
                transform = Sprite.TRANS_MIRROR_ROT90;
                break;
            case FLIP_HORIZONTAL | ROTATE_270:
                transform = Sprite.TRANS_MIRROR_ROT270;
                break;
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
