package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.StreamConnection;

/**
 * The open connection to the game server. Every frame is [command:byte][length:int][body]; send
 * may be called from any thread. The reader thread hands each received frame to Ahi.vipMsg first,
 * then to the game's own dispatch (Dispatch).
 */
public final class Session implements Runnable {
    /** The monitor the reader thread waits on while the UI plays an animation. */
    public static final Object lock = new Object();

    private StreamConnection conn;
    private DataInputStream in;
    private DataOutputStream out;
    private boolean open;

    public Session(StreamConnection conn) throws IOException {
        this.conn = conn;
        in = conn.openDataInputStream();
        out = conn.openDataOutputStream();
        open = true;
    }

    public void start() {
        new Thread(this).start();
    }

    public synchronized void send(Packet p) {
        if (!open) {
            return;
        }
        try {
            byte[] body = p.getBytes();
            out.writeByte(p.command);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

    public void run() {
        while (open) {
            Packet p;
            try {
                byte cmd = in.readByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                p = new Packet(cmd, body);
            } catch (IOException e) {
                e.printStackTrace();
                close();
                return;
            }
            Ahi.vipMsg(this, p);
            try {
                Dispatch.handle(this, p);
            } catch (Exception e) {
                // a malformed frame is skipped
                e.printStackTrace();
            }
        }
    }

    public void close() {
        open = false;
        try {
            conn.close();
        } catch (IOException e) {
        }
    }
}
