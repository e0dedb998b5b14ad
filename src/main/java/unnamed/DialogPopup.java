/*
 * The modal box the canvas shows over everything: a number input (mode 1), or a message, yes/no or
 * wait box (mode 0). The left soft key or the select key runs ok, the right soft key runs cancel, and
 * a tap on a label of the command bar runs it. A mode-0 box closes itself before running the action;
 * an input box stays open and leaves closing to its ok action.
 */
package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class DialogPopup extends Popup {

    public TextInput input = new TextInput(12);
    public int mode;
    /** 0 = no buttons (wait box), 1 = one button (message), 2 = ok and cancel. */
    public int buttons = 2;
    private String text;
    private Action ok;
    private Action cancel;

    public void open(String text, Action ok, Action cancel, int mode) {
        this.text = text;
        this.ok = ok;
        this.cancel = cancel;
        this.mode = mode;
        this.buttons = 2;
        input.setText("");
    }

    public void onClose() {
    }

    /**
     * Reads this frame's keys and taps; the canvas calls it while the box is shown.
     */
    public void handleInput() {
        if (buttons == 0) {
            return;
        }
        boolean[] k = GameCanvas.keyPressed;
        int slot = BaseScreen.barSlot();
        if (k[GameCanvas.KEY_LEFT_SOFT] || k[GameCanvas.KEY_SELECT] || slot == 0
                || (buttons == 1 && (k[GameCanvas.KEY_RIGHT_SOFT] || slot >= 0))) {
            choose(ok);
        } else if (k[GameCanvas.KEY_RIGHT_SOFT] || slot == 2) {
            choose(cancel);
        }
    }

    private void choose(Action a) {
        if (mode == 0 || a == null) {
            GameCanvas.closeDialog();
        }
        if (a != null) {
            a.perform();
        }
    }

    public void paint(Graphics g) {
        TextRenderer f = TextRenderer.textFont;
        int w = Math.min(GameCanvas.width - 16, 220);
        String[] lines = f.wrap(text == null ? "" : text, w - 16);
        int lh = f.getHeight() + 2;
        int h = lines.length * lh + 16 + (mode == 1 ? lh + 12 : 0);
        int x = (GameCanvas.width - w) / 2;
        int y = (GameCanvas.height - BaseScreen.commandBarHeight - h) / 2;
        BaseScreen.panel(x, y, w, h, g);
        for (int i = 0; i < lines.length; i++) {
            f.drawString(g, lines[i], GameCanvas.centerX, y + 8 + i * lh, 2);
        }
        if (mode == 1) {
            int fy = y + 8 + lines.length * lh + 2;
            g.setColor(0);
            g.fillRect(x + 10, fy, w - 20, lh + 4);
            g.setColor(0xC0C0C0);
            g.drawRect(x + 10, fy, w - 21, lh + 3);
            String s = input.getText();
            if ((GameCanvas.tick / 8) % 2 == 0) {
                s = s + "|";
            }
            f.drawString(g, s, x + 14, fy + 2, 0);
        }
        if (buttons == 1) {
            BaseScreen.paintBar(g, null, Strings.okLabel(), null);
        } else if (buttons == 2) {
            BaseScreen.paintBar(g, Strings.okLabel(), null, Strings.cancelLabel());
        }
    }
}
