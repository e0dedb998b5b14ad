package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's own handling of a received frame, after Ahi.vipMsg has seen it.
 */
final class Dispatch {
    static void handle(Session s, Packet p) throws IOException {
        DataInputStream d = p.readStream();
        switch (p.command) {
        default:
            break;
        }
    }
}
