/*
 * The ambient animation drawn over the backdrop and under the ground strip: clouds drifting to the
 * right, one pixel every two frames, wrapping around the screen width.
 */
package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class Effects {

    private static int counter;

    public static void draw(Graphics g) {
        int span = GameCanvas.width + 80;
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            int x = (counter / 2 + i * span / 3) % span - 60;
            int y = 30 + i * 25;
            g.fillArc(x, y, 40, 18, 0, 360);
            g.fillArc(x + 14, y - 8, 30, 22, 0, 360);
            g.fillArc(x + 28, y, 34, 16, 0, 360);
        }
    }

    public static void tick() {
        counter++;
    }
}
