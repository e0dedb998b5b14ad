package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

/**
 * Test harness: starts the stand-in server on a free loopback port and the real MIDlet in
 * MicroEmulator's headless host, once per test run, and waits until the room is current. The
 * tests then drive the client the way a user does: soft keys, keys and the screens' own commands.
 */
public final class Client {

    private static boolean started;
    /** The stand-in's player state (lock it while changing it). */
    public static final standin.PlayerState state = new standin.PlayerState();

    public interface Check {
        boolean ok();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        final java.net.ServerSocket ss = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        final int port = ss.getLocalPort();
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    standin.StandInServer.serve(ss, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.setDaemon(true);
        server.start();
        System.setProperty("server.port", String.valueOf(port));
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                "coreLG.TerrainMidlet"});
        waitFor(new Check() {
            public boolean ok() {
                return GameCanvas.currentScreen instanceof RoomScreen && TerrainMidlet.myInfo != null;
            }
        }, 15000);
    }

    /** Waits until the check holds; fails the test after the time-out. */
    public static void waitFor(Check c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen " + GameCanvas.currentScreen + ", dialog " + GameCanvas.activeDialog);
            }
            Thread.sleep(20);
        }
    }

    public static void frames(int n) throws InterruptedException {
        int t = GameCanvas.tick;
        long end = System.currentTimeMillis() + 5000L + n * 100L;
        while (GameCanvas.tick - t < n && GameCanvas.tick >= t && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** Presses and releases a key index of GameCanvas.keyPressed, as one key press. */
    public static void press(int key) throws InterruptedException {
        GameCanvas.keyPressed[key] = true;
        frames(2);
    }

    /** Back to the room with nothing open (the client is started first if need be). */
    public static void toRoom() throws Exception {
        start();
        GameCanvas.activeDialog = null;
        GameCanvas.activeMenu = null;
        GameCanvas.popups.removeAllElements();
        RoomScreen.instance.onShow();
        frames(2);
    }

    /** Waits until a screen of this class is current. */
    public static void waitScreen(final Class c) throws InterruptedException {
        waitFor(new Check() {
            public boolean ok() {
                return c.isInstance(GameCanvas.currentScreen);
            }
        }, 10000);
    }

    /** Opens the screen's Menu (right soft key) and chooses the entry. */
    public static void menu(String entry) throws InterruptedException {
        press(GameCanvas.KEY_RIGHT_SOFT);
        choose(entry);
    }

    /** From the room's Menu, opens the entry and waits for its screen of this class. */
    public static BaseScreen open(String entry, Class c) throws InterruptedException {
        menu(entry);
        waitScreen(c);
        return GameCanvas.currentScreen;
    }

    /** Types the text into the input box and presses select; returns the box then shown. */
    public static String type(String text) throws InterruptedException {
        GameCanvas.inputDialog.input.setText(text);
        press(GameCanvas.KEY_SELECT);
        return dialogText();
    }

    /** The count of the inventory's stack of this item (0: none). */
    public static int stack(int itemId) {
        for (int i = 0; i < EquipmentScreen.allItems.size(); i++) {
            Item it = (Item) EquipmentScreen.allItems.elementAt(i);
            if (it.stackable && it.itemId == itemId) {
                return it.count;
            }
        }
        return 0;
    }

    /** A field of o declared in class c, private or not. */
    public static Object field(Class c, Object o, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a box is shown and returns its text. */
    public static String waitDialog(long ms) throws InterruptedException {
        waitFor(new Check() {
            public boolean ok() {
                return GameCanvas.activeDialog != null;
            }
        }, ms);
        return dialogText();
    }

    /** The text of the box now shown (question, message or input title), or null. */
    public static String dialogText() {
        DialogPopup d = GameCanvas.activeDialog;
        return d == null ? null : (String) field(DialogPopup.class, d, "text");
    }

    /** In the open menu, steps down to the entry with this label and selects it, as a user does. */
    public static void choose(String label) throws InterruptedException {
        GameMenu m = GameCanvas.activeMenu;
        java.util.Vector items = (java.util.Vector) field(GameMenu.class, m, "items");
        for (int i = 0; i < items.size(); i++) {
            int at = ((Integer) field(GameMenu.class, m, "selected")).intValue();
            if (label.equals(((MenuItem) items.elementAt(at)).label)) {
                press(GameCanvas.KEY_SELECT);
                return;
            }
            press(8);
        }
        throw new AssertionError("no menu entry " + label);
    }
}
