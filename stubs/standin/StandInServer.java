/*
 * STAND-IN: not the real game server. A small loopback server for trying the client: it keeps one
 * player's state and answers each request from it.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StandInServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19190;
        ServerSocket ss = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        System.out.println("stand-in server on 127.0.0.1:" + port);
        PlayerState state = new PlayerState();
        while (true) {
            final Client c = new Client(ss.accept(), state);
            new Thread(new Runnable() {
                public void run() {
                    c.run();
                }
            }).start();
        }
    }

    public static class Client {
        public PlayerState state;
        private final Socket socket;
        private final DataOutputStream out;
        private final FightMatch fight;

        Client(Socket s, PlayerState state) throws IOException {
            socket = s;
            this.state = state;
            out = new DataOutputStream(s.getOutputStream());
            fight = new FightMatch(this);
        }

        public synchronized void send(int cmd, byte[] body) throws IOException {
            out.writeByte(cmd);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        public void sendMoney() throws IOException {
        }

        public void sendPlayerInfo() throws IOException {
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int cmd = in.readUnsignedByte();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    DataInputStream d = new DataInputStream(new ByteArrayInputStream(body));
                    if (cmd == 0x0C || cmd == 0x0D || cmd == 0x0E) {
                        fight.handle(cmd, d);
                    }
                }
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException e2) {
                }
            }
        }
    }
}
