/*
 * Copies one frame of a vertically stacked sprite sheet to the screen at a given position,
 * transform and anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame of a sprite strip whose frames are stacked vertically.
 */
public final class Painter {

    private final Image sheet;
    private final int frameWidth;
    private final int frameHeight;

    public Painter(Image sheet, int frameWidth, int frameHeight) {
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        // Frame n is cut from y = n * frameHeight at x 0; for example, frame 3 of 16-px frames
        // starts at y 48.
        g.drawRegion(sheet, 0, frame * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }
}
