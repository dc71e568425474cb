/*
 * A menu screen that draws the pre-race countdown and then the race HUD. drawMenuItems draws label
 * 9 in the bottom-right corner. Once remainingTime is at most 3000, it shows one countdown frame
 * per remaining thousand, then a start frame while elapsed is below 1000, then the HUD. drawLabel
 * plays each frame's sound once by remembering the last frame shown. onReset reloads the bonus
 * stage script and forgets that frame, so the sounds play again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TimeIndicator extends MenuScreen {
    public Hud hud;
    /**
     * -1 matches no frame, so the first label drawn always plays its sound.
     */
    private int lastState = -1;

    public final void init(Game parent, int mode, int[][] menuTable) {
        super.init(parent, mode, menuTable);
    }

    public final void runCommand(int id) {
        super.runCommand(id);
    }

    private final void drawLabel(Graphics g, int idx) {
        Image img = Game.resources.getImage(175569000888156L);
        int y = TextRenderer.bandY - 25;
        // Source x offset and width of each label frame, in pairs
        int[] frameSpans = { 0, 31, 31, 34, 65, 21, 86, 77 };
        // Frame idx uses offset frameSpans[2*idx] and width frameSpans[2*idx+1]. For example, idx
        // 1 gives offset 31 and width 34, so the strip is shifted left by 31 and clipped to 34
        // pixels centred on centerX.
        int w = frameSpans[(idx << 1) + 1];
        int x = TextRenderer.centerX - (w >> 1);
        g.setClip(x, y, w, 36);
        g.drawImage(img, x - frameSpans[idx << 1], y, 0);
        // Restores the full-screen clip so later drawing is not cut down to the label.
        g.setClip(0, 0, TextRenderer.screenWidth, TextRenderer.screenHeight);
        if (lastState != idx) {
            switch (idx) {
            case 0:
                AppSettings.audio.playOnce(19);
                break;
            case 1:
                AppSettings.audio.playOnce(18);
                break;
            case 2:
                AppSettings.audio.playOnce(17);
                break;
            case 3:
                AppSettings.audio.playOnce(20);
                break;
            }
            lastState = idx;
        }
    }

    public final void drawMenuItems(Graphics g) {
        ByteString s = Labels.entries[9];
        TextRenderer2 font = TextRenderer.fonts[0];
        int w = font.measure(s);
        // Right-aligned with a 2-pixel margin, 10 pixels above the bottom edge.
        font.drawFormatted(g, TextRenderer.screenWidth - (w + 2), TextRenderer.screenHeight - 10, s);

        // For example, 2500 draws frame 0, 1500 draws frame 1 and 500 draws frame 2. Above 3000,
        // only label 9 is drawn.
        if (AppSettings.remainingTime <= 3000L) {
            if (AppSettings.remainingTime > 0L) {
                // Countdown: one label frame per remaining second
                if (AppSettings.remainingTime > 2000L) {
                    drawLabel(g, 0);
                } else if (AppSettings.remainingTime > 1000L) {
                    drawLabel(g, 1);
                } else {
                    drawLabel(g, 2);
                }
            } else if (AppSettings.elapsed < 1000L) {
                drawLabel(g, 3);
            } else {
                RaceTimerHud.updateShake(false);
                hud.draw(g);
            }
        }
    }

    public final void onUpdate() {
        Game.resources.unload(Engine.bonusStageCodes);
    }

    public final void onReset() {
        AppSettings.timer.reset();
        Game.resources.loadScript(Engine.bonusStageCodes);
        Game.nextScene = 14;
        this.lastState = -1;
    }

    public final Chunk getEntry(byte type) {
        return Game.resources.getChunk(GameData.m_aStageId[type]);
    }

    // Run once by Engine.initLevel, when the race objects the HUD listens to exist.
    public final void chooseMenu() {
        hud = new Hud();
        hud.initialize();
    }

    // After a race the HUD starts the next one clear.
    public final void reset() {
        hud.clear();
    }

    // At the finish the HUD's pace-note frame, blink and flashing row stop.
    public final void stopAll() {
        hud.clear();
    }
}
