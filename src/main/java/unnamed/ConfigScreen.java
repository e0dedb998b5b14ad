package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Settings: rows 0..3 are on/off switches kept in the record store ("cfg0".."cfg3"; row 3 is auto
 * play), and Ahi adds row 4, the battle speed (Ahi.cfgKeys, Ahi.cfgPaint). Up and down move
 * between the rows, left, right or select flip a switch.
 */
public class ConfigScreen extends BaseScreen {

    public static ConfigScreen instance;

    /** Rows 0..3 are ROW px apart: row 3 ends above the speed row (Ahi.cfgPaint, top() + 95). */
    static final int ROW = 24;

    static final String[] LABELS = {"\u00c2m thanh", "Nh\u1ea1c", "Rung", "T\u1ef1 \u0111\u1ed9ng"};

    public int step;
    boolean[] values = new boolean[3];

    public ConfigScreen() {
        instance = this;
        for (int i = 0; i < 3; i++) {
            values[i] = Settings.readInt("cfg" + i) == 1;
        }
        rightCommand = new MenuItem("Tr\u1edf v\u1ec1", new Back());
    }

    int top() {
        return GameCanvas.halfHeight - 60 + 2 * barHeight;
    }

    public void paint(Graphics g) {
        Background.draw(g);
        TextRenderer.titleFont.drawString(g, "C\u00e0i \u0111\u1eb7t", GameCanvas.centerX, 4, 2);
        int y0 = top();
        int x0 = GameCanvas.centerX - 50;
        g.setColor(0x1A2A44);
        g.fillRect(x0 - 6, step == 4 ? y0 + 93 : y0 + ROW * step - 2, 112, step == 4 ? 32 : 18);
        for (int i = 0; i < 4; i++) {
            TextRenderer.plain.drawString(g, LABELS[i], x0, y0 + ROW * i, 0);
            boolean on = i == 3 ? AutoPlay.on : values[i];
            TextRenderer.plain.drawString(g, on ? "B\u1eadt" : "T\u1eaft", x0 + 100, y0 + ROW * i, 1);
        }
        Ahi.cfgPaint(this, g);
        super.paint(g);
    }

    public void handleInput() {
        Ahi.cfgKeys(this);
        boolean[] k = GameCanvas.keyPressed;
        if (step < 4) {
            if (k[2] && step > 0) {
                step--;
                BaseScreen.click();
            } else if (k[8] && step < 3) {
                step++;
                BaseScreen.click();
            } else if (k[4] || k[6] || k[GameCanvas.KEY_SELECT]) {
                flip(step);
                k[GameCanvas.KEY_SELECT] = false;
            }
            k[2] = k[8] = k[4] = k[6] = false;
        }
        // A tap on a switch row flips it; one on the speed row (its highlight ends at top() + 125)
        // only chooses that row.
        if (GameCanvas.pointerReleased && GameCanvas.pointerY >= top() - 4
                && GameCanvas.pointerY < top() + 125) {
            step = Math.min((GameCanvas.pointerY - top() + 4) / ROW, 4);
            if (step < 4) {
                flip(step);
            }
        }
        super.handleInput();
    }

    void flip(int row) {
        if (row == 3) {
            FightScreen.autoPlayer.perform();
        } else {
            values[row] = !values[row];
            Settings.writeInt("cfg" + row, values[row] ? 1 : 0);
        }
    }

    final class Back implements Action {

        public void perform() {
            if (previousScreen != null) {
                previousScreen.onShow();
            }
        }
    }
}
