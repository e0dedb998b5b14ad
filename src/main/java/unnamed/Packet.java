package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One frame of the game protocol: a command byte and a body. An outgoing packet is written through
 * writeStream(); a received one is read through readStream(), which is the same stream over
 * exactly the body for the life of the packet.
 */
public final class Packet {
    public byte command;
    private byte[] body;
    private ByteArrayOutputStream out;
    private DataOutputStream dout;
    private DataInputStream din;

    public Packet(byte command) {
        this.command = command;
    }

    public Packet(byte command, byte[] body) {
        this.command = command;
        this.body = body;
    }

    public DataOutputStream writeStream() {
        if (dout == null) {
            out = new ByteArrayOutputStream();
            dout = new DataOutputStream(out);
        }
        return dout;
    }

    public DataInputStream readStream() {
        if (din == null) {
            din = new DataInputStream(new ByteArrayInputStream(getBytes()));
        }
        return din;
    }

    /** The body: what was written so far, or the received bytes. */
    public byte[] getBytes() {
        if (out != null) {
            return out.toByteArray();
        }
        return body == null ? new byte[0] : body;
    }
}
