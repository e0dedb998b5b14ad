/*
 * The game canvas: screen size, key and pointer state, the frame counter, the main loop, and the
 * dialogs, menus and popups shown over the current screen.
 */
package coreLG;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Action;
import unnamed.Ahi;
import unnamed.BaseScreen;
import unnamed.DialogPopup;
import unnamed.GameMenu;
import unnamed.Popup;

/**
 * All input, size and overlay state is static, so screens read it directly. The event thread
 * writes keys and pointer fields through the callbacks. run() on its own thread handles input,
 * repaints and then calls Ahi.frameSleep(33) between frames.
 */
public class GameCanvas extends Canvas implements Runnable {

    // Indexes in keyPressed/keyHeld beside the number keys 0..9.
    public static final int KEY_LEFT_SOFT = 12;
    public static final int KEY_RIGHT_SOFT = 13;
    public static final int KEY_SELECT = 14;

    /**
     * width, height, centerX and halfHeight are set together only by setSize, so the derived
     * halves always match the current size.
     */
    public static int width;
    public static int height;
    public static int centerX;
    public static int halfHeight;
    public static boolean touchMode;

    /**
     * Both arrays hold 15 flags: digits 0..9 plus indexes 12..14. keyPressed stays true until a
     * consumer clears it (clearInput or a screen's handler), while keyHeld drops on release.
     */
    public static boolean[] keyPressed = new boolean[15];
    public static boolean[] keyHeld = new boolean[15];

    public static int pointerX;
    public static int pointerY;
    /**
     * The press position is kept so a tap can be told from a drag: barSlot ignores releases that
     * moved 10 px or more vertically.
     */
    public static int pointerStartY;
    public static boolean pointerReleased;
    public static boolean pointerDragged;
    public static boolean pointerHeld;
    /**
     * Written only by the event thread and copied into pointerReleased at the start of a frame, so
     * every handler in that frame sees the same value.
     */
    private static volatile boolean releasePending;

    /**
     * Counts frames and wraps after 10000 back to 0, so it stays in 0..10000.
     */
    public static int tick;
    public static boolean fastForward;
    public static int fastStep;

    public static BaseScreen currentScreen;
    public static BaseScreen lastScreen;

    public static Vector popups = new Vector();
    public static DialogPopup inputDialog = new DialogPopup();
    public static DialogPopup activeDialog;
    /**
     * One box serves every showConfirm, showMessage and showWaiting call, so a new box replaces
     * the text and actions of one still open.
     */
    private static DialogPopup box = new DialogPopup();
    public static GameMenu choiceMenu = new GameMenu();
    public static GameMenu listMenu = new GameMenu();
    public static GameMenu activeMenu;

    private volatile boolean running;

    public GameCanvas() {
        setFullScreenMode(true);
        // Full-screen mode is set first so getWidth and getHeight report the full display.
        setSize(getWidth(), getHeight());
        touchMode = hasPointerEvents();
    }

    private static void setSize(int w, int h) {
        width = w;
        height = h;
        centerX = w / 2;
        halfHeight = h / 2;
    }

    protected void sizeChanged(int w, int h) {
        setSize(w, h);
    }

    /**
     * Held flags are dropped when the canvas is hidden, so no key or drag stays held afterwards.
     */
    protected void hideNotify() {
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
        }
        pointerHeld = false;
    }

    /**
     * Half-open bounds: with x=10, w=20 the columns 10..29 match and 30 does not.
     */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        return x <= pointerX && pointerX < x + w && y <= pointerY && pointerY < y + h;
    }

    /**
     * Pointer coordinates and pointerHeld are left as they are; only one-shot flags and held keys
     * are reset.
     */
    public static void clearInput() {
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
            keyHeld[i] = false;
        }
        pointerReleased = false;
        releasePending = false;
        pointerDragged = false;
    }

    /**
     * Maps a key code to its index in keyPressed/keyHeld, or -1.
     */
    private int keyIndex(int code) {
        // Digit codes run consecutively, so KEY_NUM5 maps to index 5.
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            return code - KEY_NUM0;
        }
        // These codes are tested before getGameAction, so the soft keys and select are never
        // remapped by it.
        if (code == -6 || code == -21) {
            return KEY_LEFT_SOFT;
        }
        if (code == -7 || code == -22) {
            return KEY_RIGHT_SOFT;
        }
        if (code == -5) {
            return KEY_SELECT;
        }
        // Arrows share indexes with the digits 2, 8, 4 and 6, so the arrow and the number key set
        // the same flag.
        switch (gameAction(code)) {
            case UP:
                return 2;
            case DOWN:
                return 8;
            case LEFT:
                return 4;
            case RIGHT:
                return 6;
            case FIRE:
                return KEY_SELECT;
            default:
                return -1;
        }
    }

    /**
     * getGameAction throws on a code it does not know. Returning 0 matches no case in keyIndex, so
     * the key is ignored.
     */
    private int gameAction(int code) {
        try {
            return getGameAction(code);
        } catch (Exception e) {
            return 0;
        }
    }

    protected void keyPressed(int code) {
        DialogPopup d = activeDialog;
        if (d != null && d.mode == 1) {
            // Digits go into the open number field; CLEAR or the left arrow deletes.
            if (code >= KEY_NUM0 && code <= KEY_NUM9) {
                d.input.append((char) code);
                return;
            }
            // Only negative codes are tested for LEFT, so a positive code that maps to LEFT is not
            // taken as a delete.
            if (code == -8 || (code < 0 && gameAction(code) == LEFT)) {
                d.input.deleteLast();
                return;
            }
        }
        // Keys eaten by the number field above return early and set no flag.
        int i = keyIndex(code);
        if (i >= 0) {
            keyPressed[i] = true;
            keyHeld[i] = true;
        }
    }

    /**
     * keyPressed is not cleared here, so a press and release between two frames is still seen
     * once.
     */
    protected void keyReleased(int code) {
        int i = keyIndex(code);
        if (i >= 0) {
            keyHeld[i] = false;
        }
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerStartY = y;
        pointerHeld = true;
        pointerDragged = false;
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDragged = true;
    }

    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerHeld = false;
        pointerDragged = false;
        // The release goes to releasePending rather than pointerReleased, so it shows up only at
        // the next frame start.
        releasePending = true;
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Closes the dialog now shown, if any.
     */
    public static void closeDialog() {
        // The field is cleared before onClose, so onClose can open another dialog and it stays
        // shown.
        DialogPopup d = activeDialog;
        activeDialog = null;
        if (d != null) {
            d.onClose();
        }
    }

    private static void showBox(String text, Action ok, Action cancel, int buttons) {
        // The box is opened with 0 buttons, and the caller's count is set right after.
        box.open(text, ok, cancel, 0);
        box.buttons = buttons;
        activeDialog = box;
    }

    /**
     * A yes/no box: yes runs yes, no runs no (or only closes when no is null).
     */
    public static void showConfirm(String text, Action yes, Action no) {
        showBox(text, yes, no, 2);
    }

    public static void showConfirm(String text, Action yes) {
        showBox(text, yes, null, 2);
    }

    /**
     * A message box with one button that closes it.
     */
    public static void showMessage(String text) {
        showBox(text, null, null, 1);
    }

    /**
     * A message box whose button closes it and runs then.
     */
    public static void showMessage(String text, Action then) {
        showBox(text, then, null, 1);
    }

    /**
     * A box without buttons; it stays until closeDialog or another box replaces it.
     */
    public static void showWaiting(String text) {
        showBox(text, null, null, 0);
    }

    // ---------------------------------------------------------------- loop

    public void stop() {
        running = false;
    }

    public void run() {
        running = true;
        while (running) {
            // Only a release seen here is cleared, so one arriving meanwhile waits for the next frame.
            pointerReleased = releasePending;
            if (pointerReleased) {
                releasePending = false;
            }
            try {
                // An exception in one frame is printed, and the loop keeps running.
                frame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            repaint();
            // Waits for paint to finish before pointerReleased is reset and the next frame starts.
            serviceRepaints();
            // A release therefore lasts exactly one frame.
            pointerReleased = false;
            if (++tick > 10000) {
                tick = 0;
            }
            try {
                Ahi.frameSleep(33);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Only one layer gets input per frame, in priority order: dialog, menu, the top popup, then
     * the screen. clearInput stops keys used by an overlay from reaching the screen later.
     * Ahi.tick runs on every frame.
     */
    private void frame() {
        if (activeDialog != null) {
            activeDialog.handleInput();
            clearInput();
        } else if (activeMenu != null) {
            activeMenu.handleInput();
            clearInput();
        } else if (!popups.isEmpty() && (keyPressed[KEY_SELECT] || keyPressed[KEY_LEFT_SOFT]
                || keyPressed[KEY_RIGHT_SOFT] || pointerReleased)) {
            // The last element is the top popup, since paint draws them in index order.
            Popup p = (Popup) popups.lastElement();
            popups.removeElement(p);
            p.onClose();
            clearInput();
        } else if (currentScreen != null) {
            currentScreen.handleInput();
        }
        Ahi.tick(currentScreen);
    }

    protected void paint(Graphics g) {
        BaseScreen s = currentScreen;
        if (s != null) {
            s.paint(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
        }
        // Translation and clip are reset after each layer, so no layer inherits the state left by
        // the one below.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, width, height);
        for (int i = 0; i < popups.size(); i++) {
            ((Popup) popups.elementAt(i)).paint(g);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, width, height);
        }
        // The menu and then the dialog are drawn last, on top, matching their input priority.
        GameMenu m = activeMenu;
        if (m != null) {
            m.paint(g);
        }
        DialogPopup d = activeDialog;
        if (d != null) {
            d.paint(g);
        }
    }
}
