/*
 * The opaque full-screen backdrop drawn first by the full-screen paints, under Effects and the
 * ground strip.
 */
package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class Background {

    public static void draw(Graphics g) {
        g.setColor(0x4FA6DC);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }
}
