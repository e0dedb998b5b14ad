/*
 * A modal list of MenuItems shown over the screen. 2/8 move the selection; the select key, the left
 * soft key or a tap on a row closes the list and runs that item's action; the right soft key or a
 * tap outside closes it.
 */
package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A menu that stays in effect while it is GameCanvas.activeMenu; the canvas reads its input and
 * paints it only while it is registered there.
 */
public class GameMenu {

    private Vector items = new Vector();
    /**
     * Index into items of the highlighted row; handleInput wraps it so it stays in 0..n-1.
     */
    private int selected;
    /**
     * Index of the first item drawn; with selected it forms a scrolling window of at most
     * visibleRows() rows.
     */
    private int top;

    /**
     * Replaces the list and restarts at the first row, so a reopened menu never keeps an index
     * from a longer list.
     */
    public void show(Vector items) {
        this.items = items;
        selected = 0;
        top = 0;
        GameCanvas.activeMenu = this;
    }

    /**
     * Copies at most the first n items, so n larger than the list is harmless.
     */
    public void showList(Vector items, int n) {
        Vector v = new Vector();
        for (int i = 0; i < n && i < items.size(); i++) {
            v.addElement(items.elementAt(i));
        }
        show(v);
    }

    public void close() {
        // Only clears the registration if it still points here, so closing a menu that was already
        // replaced leaves the newer one open.
        if (GameCanvas.activeMenu == this) {
            GameCanvas.activeMenu = null;
        }
    }

    private int rowHeight() {
        return TextRenderer.textFont.getHeight() + 8;
    }

    private int visibleRows() {
        // Rows that fit above the command bar with a 20 px margin; at least one, even on a tiny
        // screen.
        int rows = (GameCanvas.height - BaseScreen.commandBarHeight - 20) / rowHeight();
        return rows < 1 ? 1 : rows;
    }

    private int boxWidth() {
        return Math.min(GameCanvas.width - 16, 220);
    }

    private int boxTop(int shown) {
        // Centres the box, shown rows plus 8 px of padding, vertically in the space above the
        // command bar.
        return (GameCanvas.height - BaseScreen.commandBarHeight - shown * rowHeight() - 8) / 2;
    }

    /**
     * Reads this frame's keys and taps; the canvas calls it while the menu is open.
     */
    public void handleInput() {
        boolean[] k = GameCanvas.keyPressed;
        int n = items.size();
        // An empty list has nothing to pick, so it closes at once.
        if (n == 0) {
            close();
            return;
        }
        if (k[2]) {
            // Wraps upward: selected 0 with n 5 gives (0+4)%5 = 4.
            selected = (selected + n - 1) % n;
        } else if (k[8]) {
            selected = (selected + 1) % n;
        }
        int shown = Math.min(n, visibleRows());
        // Scrolls the window to keep the selection visible: shown 4, top 0, selected 5 gives top
        // 2.
        if (selected < top) {
            top = selected;
        } else if (selected >= top + shown) {
            top = selected - shown + 1;
        }
        int slot = BaseScreen.barSlot();
        // Bar slot 0 and 2 act as the left (OK) and right (close) soft keys drawn by paint; a tap
        // only counts as a row tap when it hits neither.
        if (k[GameCanvas.KEY_SELECT] || k[GameCanvas.KEY_LEFT_SOFT] || slot == 0) {
            pick(selected);
        } else if (k[GameCanvas.KEY_RIGHT_SOFT] || slot == 2) {
            close();
        } else if (GameCanvas.pointerReleased && slot < 0
                && Math.abs(GameCanvas.pointerStartY - GameCanvas.pointerY) < 10) {
            int w = boxWidth();
            // First row starts 4 px below the box top, matching paint.
            int y0 = boxTop(shown) + 4;
            int row = (GameCanvas.pointerY - y0) / rowHeight();
            // Only a tap that moved less than 10 px vertically gets here; inside the box it picks
            // the tapped row, outside it closes the menu.
            if (GameCanvas.isPointerIn((GameCanvas.width - w) / 2, y0, w, shown * rowHeight())) {
                pick(top + row);
            } else {
                close();
            }
        }
    }

    private void pick(int i) {
        // Closing before the action runs lets the action show this same menu again without the
        // close undoing it.
        close();
        // Ignores an index outside the list, as pick does not check rows itself.
        if (i >= 0 && i < items.size()) {
            MenuItem m = (MenuItem) items.elementAt(i);
            if (m.action != null) {
                m.action.perform();
            }
        }
    }

    public void paint(Graphics g) {
        int n = items.size();
        int shown = Math.min(n, visibleRows());
        int rh = rowHeight();
        int w = boxWidth();
        int x = (GameCanvas.width - w) / 2;
        int y = boxTop(shown);
        BaseScreen.panel(x, y, w, shown * rh + 8, g);
        TextRenderer f = TextRenderer.textFont;
        for (int i = 0; i < shown; i++) {
            int idx = top + i;
            // Same 4 px inset as the tap test in handleInput, so drawn rows and tapped rows line
            // up.
            int ry = y + 4 + i * rh;
            if (idx == selected) {
                g.setColor(0x3F6FAF);
                g.fillRect(x + 4, ry, w - 8, rh);
            }
            MenuItem m = (MenuItem) items.elementAt(idx);
            f.drawString(g, m.label, GameCanvas.centerX, ry + 4, 2);
        }
        BaseScreen.paintBar(g, Strings.okLabel(), null, Strings.closeLabel());
    }
}
