/*
 * Base of every screen the canvas drives. The loop calls handleInput, then update (through Ahi.tick),
 * then paint. The three soft-key slots are run by the left soft key (leftCommand), the select key
 * (primaryCommand) and the right soft key (rightCommand), or by a tap on their label in the command bar.
 */
package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen {

    public static int barHeight = 20;
    public static int commandBarHeight = 30;
    public static Image honorIcon = Images.load("/item/honor.png");
    public static boolean upPressed, downPressed, leftPressed, rightPressed;

    public MenuItem leftCommand;
    public MenuItem primaryCommand;
    public MenuItem rightCommand;
    public BaseScreen previousScreen;
    public int slideX;
    public int slideTarget;

    /**
     * Draws the command bar over whatever the screen has drawn.
     */
    public void paint(Graphics g) {
        paintBar(g, leftCommand == null ? null : leftCommand.label,
                primaryCommand == null ? null : primaryCommand.label,
                rightCommand == null ? null : rightCommand.label);
    }

    /**
     * Draws the bottom command bar with up to three labels (left, centre, right), after undoing any
     * translation and clip left by the caller.
     */
    public static void paintBar(Graphics g, String left, String centre, String right) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        int y = GameCanvas.height - commandBarHeight;
        g.setColor(0x202020);
        g.fillRect(0, y, GameCanvas.width, commandBarHeight);
        g.setColor(0x808080);
        g.drawLine(0, y, GameCanvas.width, y);
        TextRenderer f = TextRenderer.boldFont;
        int ty = y + (commandBarHeight - f.getHeight()) / 2;
        if (left != null) {
            f.drawString(g, left, 4, ty, 0);
        }
        if (centre != null) {
            f.drawString(g, centre, GameCanvas.centerX, ty, 2);
        }
        if (right != null) {
            f.drawString(g, right, GameCanvas.width - 4, ty, 1);
        }
    }

    /**
     * The third of the command bar tapped this frame (0 left, 1 centre, 2 right), or -1.
     */
    public static int barSlot() {
        if (!GameCanvas.pointerReleased || GameCanvas.pointerY < GameCanvas.height - commandBarHeight
                || Math.abs(GameCanvas.pointerStartY - GameCanvas.pointerY) >= 10) {
            return -1;
        }
        return GameCanvas.pointerX * 3 / GameCanvas.width;
    }

    public void update() {
    }

    /**
     * Runs the soft-key commands: left soft key, select key and right soft key, or a tap on a third of
     * the command bar.
     */
    public void handleInput() {
        boolean[] k = GameCanvas.keyPressed;
        MenuItem run = null;
        if (k[GameCanvas.KEY_LEFT_SOFT]) {
            k[GameCanvas.KEY_LEFT_SOFT] = false;
            run = leftCommand;
        } else if (k[GameCanvas.KEY_SELECT]) {
            k[GameCanvas.KEY_SELECT] = false;
            run = primaryCommand;
        } else if (k[GameCanvas.KEY_RIGHT_SOFT]) {
            k[GameCanvas.KEY_RIGHT_SOFT] = false;
            run = rightCommand;
        } else {
            int slot = barSlot();
            run = slot == 0 ? leftCommand : slot == 1 ? primaryCommand : slot == 2 ? rightCommand : null;
            if (run != null) {
                GameCanvas.pointerReleased = false;
            }
        }
        if (run != null && run.action != null) {
            run.action.perform();
        }
    }

    public void onShow() {
        GameCanvas.currentScreen = this;
    }

    public void onEnter(BaseScreen prev) {
        previousScreen = prev;
        onShow();
    }

    public boolean hasCommands() {
        return leftCommand != null || primaryCommand != null || rightCommand != null;
    }

    /**
     * Eases slideX half the way towards slideTarget each frame.
     */
    public void animateSlide() {
        int d = slideTarget - slideX;
        if (d >= -1 && d <= 1) {
            slideX = slideTarget;
        } else {
            slideX += d / 2;
        }
    }

    /**
     * Draws a popup window frame, (cols*32)+56 px wide, centred horizontally, with the title in its
     * header.
     */
    public static void drawTitle(Graphics g, int top, int cols, int height, String title) {
        int w = (cols << 5) + 56;
        int x = (GameCanvas.width - w) / 2;
        g.setColor(0x1A2A44);
        g.fillRoundRect(x, top, w, height, 12, 12);
        g.setColor(0x6F9BD1);
        g.drawRoundRect(x, top, w - 1, height - 1, 12, 12);
        g.setColor(0x2F4F7F);
        g.fillRoundRect(x + 3, top + 3, w - 6, 22, 8, 8);
        if (title != null) {
            TextRenderer.titleFont.drawString(g, title, x + w / 2,
                    top + 3 + (22 - TextRenderer.titleFont.getHeight()) / 2, 2);
        }
    }

    /**
     * Draws the box behind a quantity popup.
     */
    public static void panel(int x, int y, int w, int h, Graphics g) {
        g.setColor(0x101820);
        g.fillRoundRect(x, y, w, h, 10, 10);
        g.setColor(0xC0C0C0);
        g.drawRoundRect(x, y, w - 1, h - 1, 10, 10);
    }

    /**
     * Feedback when a menu row changes; the device has no sound here.
     */
    public static void click() {
    }
}
