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

    public interface Check {
        boolean ok();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        java.net.ServerSocket probe = new java.net.ServerSocket(0);
        final int port = probe.getLocalPort();
        probe.close();
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    standin.StandInServer.main(new String[] {String.valueOf(port)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.setDaemon(true);
        server.start();
        Thread.sleep(300);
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

    /** Back to the room with nothing open. */
    public static void toRoom() throws InterruptedException {
        GameCanvas.activeDialog = null;
        GameCanvas.activeMenu = null;
        GameCanvas.popups.removeAllElements();
        RoomScreen.instance.onShow();
        frames(2);
    }

    /** The text of the box now shown (question, message or input title), or null. */
    public static String dialogText() throws Exception {
        DialogPopup d = GameCanvas.activeDialog;
        if (d == null) {
            return null;
        }
        java.lang.reflect.Field f = DialogPopup.class.getDeclaredField("title");
        f.setAccessible(true);
        return (String) f.get(d);
    }

    /** In the open menu, steps down to the entry with this label and selects it, as a user does. */
    public static void choose(String label) throws Exception {
        GameMenu m = GameCanvas.activeMenu;
        java.lang.reflect.Field fi = GameMenu.class.getDeclaredField("items");
        java.lang.reflect.Field fs = GameMenu.class.getDeclaredField("selected");
        fi.setAccessible(true);
        fs.setAccessible(true);
        java.util.Vector items = (java.util.Vector) fi.get(m);
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(((MenuItem) items.elementAt(fs.getInt(m))).label)) {
                press(GameCanvas.KEY_SELECT);
                return;
            }
            press(8);
        }
        throw new AssertionError("no menu entry " + label);
    }
}
