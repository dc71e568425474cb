/*
 * Holds one screen rectangle in static fields, shared by every Viewport, and draws a 3D scene into
 * it. set stores the rectangle and update derives its centre. render uses the instance's
 * Graphics3D from create: it binds it to a 2D Graphics, lets a SceneRenderer draw, then releases
 * it.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

/**
 * The screen area the 3D scene is drawn into; update works out its centre.
 */
public final class Viewport {
    private static int x;
    private static int y;
    private static int width;
    private static int height;
    private static int centerX;
    private static int centerY;
    private Graphics3D g3d;

    public static Viewport create() {
        Viewport viewport = new Viewport();
        viewport.g3d = new Graphics3D();
        return viewport;
    }

    public static void set(int x, int y, int width, int height) {
        Viewport.x = x;
        Viewport.y = y;
        Viewport.width = width;
        Viewport.height = height;
    }

    /**
     * Integer halves: x 0 with width 175 gives centerX 87. The centre getters show a new set only
     * after the next update or render.
     */
    public static void update() {
        centerX = x + width / 2;
        centerY = y + height / 2;
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static int width() {
        return width;
    }

    public static int height() {
        return height;
    }

    public static int centerX() {
        return centerX;
    }

    public static int centerY() {
        return centerY;
    }

    public static int getCenterX() {
        return centerX;
    }

    public static int getCenterY() {
        return centerY;
    }

    /**
     * Binds the 3D graphics to g for the scene's draw and releases them after it.
     */
    public final void render(Graphics g, SceneRenderer sceneRenderer) {
        // Recomputed each frame, so a set made since the last frame takes effect before the scene
        // draws.
        update();
        g3d.bind(g);
        sceneRenderer.render(g3d);
        g3d.release(g);
    }

    /**
     * render needs the Graphics3D from create, so it cannot run after this.
     */
    public final void dispose() {
        g3d = null;
    }
}
