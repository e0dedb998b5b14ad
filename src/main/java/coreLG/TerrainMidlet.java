/*
 * The MIDlet: creates the canvas, starts its loop and connects to the game server. The server
 * address comes from the app property or system property "server.host"/"server.port", defaulting
 * to the loopback address and port 19190.
 */
package coreLG;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.EquipmentScreen;
import unnamed.Images;
import unnamed.NetHub;
import unnamed.PlayerInfo;

/**
 * startApp builds the canvas once. run() then connects on a separate thread so the game loop keeps
 * drawing meanwhile.
 */
public class TerrainMidlet extends MIDlet implements Runnable {

    public static PlayerInfo myInfo;
    public static boolean[] altLookActive;

    private GameCanvas canvas;

    public TerrainMidlet() {
    }

    /**
     * The app property wins over the system property; an empty value counts as missing. Only found
     * values are trimmed.
     */
    private String setting(String key, String fallback) {
        String v = getAppProperty(key);
        if (v == null || v.length() == 0) {
            v = System.getProperty(key);
        }
        return v == null || v.length() == 0 ? fallback : v.trim();
    }

    protected void startApp() {
        // startApp can be called again after a pause; this check keeps both threads from starting
        // twice.
        if (canvas == null) {
            canvas = new GameCanvas();
            EquipmentScreen.backgroundImage = Images.load("/item/icons.png");
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
            new Thread(this).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    /**
     * Opens the server connection.
     */
    public void run() {
        String host = setting("server.host", "127.0.0.1");
        int port = 19190;
        try {
            // A port that does not parse keeps 19190.
            port = Integer.parseInt(setting("server.port", "19190"));
        } catch (NumberFormatException e) {
        }
        try {
            NetHub.getInstance().connect(host, port);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed connect is reported through the canvas's one-button message box.
            GameCanvas.showMessage("Kh\u00f4ng k\u1ebft n\u1ed1i \u0111\u01b0\u1ee3c m\u00e1y ch\u1ee7");
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // stop only clears the flag, so the loop ends after its current frame.
            canvas.stop();
        }
        if (NetHub.getInstance().connection != null) {
            NetHub.getInstance().connection.close();
        }
    }
}
