/*
 * STAND-IN: not the real game server. A small local fight for the client: the player against one
 * computer player on a flat field. Shots fly by the same steps as the client's FightScreen; every
 * player within BLAST pixels of where the shell lands loses hp, more the closer it lands.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class FightMatch {

    static final int START = StandInServer.START, MOVE = StandInServer.MOVE, FIRE = StandInServer.FIRE,
            LEAVE = StandInServer.LEAVE;
    static final int MATCH_START = 0x0B, TURN = 20, SHOT = 22, HP = 24, WALK = 37, END = 50;
    static final int HP64_MAGIC = 0x41484931;
    static final int WORLD_W = 480, GRAVITY = 200, GUN_Y = 20, BLAST = 40;
    static final int OUT = Integer.MIN_VALUE;

    private final StandInServer.Client client;
    private final Random random = new Random();
    private final int[] x = new int[2];
    private final long[] hp = new long[2];
    private final long[] maxHp = new long[2];
    private boolean running;
    private int turn;
    /** The battle items the player took into the match: the owned ones of those asked for. */
    private int[] items = new int[0];

    public FightMatch(StandInServer.Client c) {
        client = c;
    }

    void handle(int cmd, DataInputStream body) throws IOException {
        if (cmd == START) {
            start(body);
        } else if (cmd == LEAVE && running) {
            end(1);
        } else if (cmd == MOVE && running && turn == 0) {
            x[0] = clamp(body.readShort(), 10, WORLD_W - 10);
        } else if (cmd == FIRE && running && turn == 0) {
            int angle = clamp(body.readShort(), 0, 180);
            int power = clamp(body.readByte(), 0, 127);
            shoot(0, angle, power);
            if (running) {
                computerTurn();
            }
        }
    }

    /** START [n:int8] then n battle item ids (an empty body takes none). */
    private void start(DataInputStream body) throws IOException {
        PlayerState s = client.state;
        int n = body.available() > 0 ? body.readByte() : 0;
        int[] ask = new int[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            int id = body.readByte();
            if (id >= 0 && id < s.owned.length && s.owned[id] > 0) {
                ask[k++] = id;
            }
        }
        items = new int[k];
        System.arraycopy(ask, 0, items, 0, k);
        x[0] = 80;
        x[1] = WORLD_W - 80;
        maxHp[0] = hp[0] = 1000 + 10L * s.baseStats[0];
        maxHp[1] = hp[1] = 1000;
        running = true;
        StandInServer.Client.Frame d = client.new Frame(MATCH_START);
        d.writeByte(0);
        d.writeByte(2);
        row(d, 0, s.activeIndex, false, s.name);
        row(d, 1, random.nextInt(10), true, "M\u00e1y");
        d.writeByte(items.length);
        for (int i = 0; i < items.length; i++) {
            d.writeByte(items[i]);
        }
        d.writeInt(HP64_MAGIC);
        d.writeLong(0);
        for (int i = 0; i < 8; i++) {
            d.writeLong(i < 2 ? hp[i] : 0);
        }
        d.done();
        turn(0);
    }

    private void row(DataOutputStream d, int id, int type, boolean computer, String name) throws IOException {
        d.writeByte(id);
        d.writeShort(x[id]);
        d.writeByte(type);
        d.writeBoolean(computer);
        d.writeUTF(name);
        d.writeShort((int) Math.min(hp[id], Short.MAX_VALUE));
    }

    private void turn(int id) throws IOException {
        turn = id;
        client.send(TURN, new byte[] {(byte) id});
    }

    /** Walks a little, then aims at the player with some error and fires. */
    private void computerTurn() throws IOException {
        turn(1);
        int to = clamp(x[1] + random.nextInt(81) - 40, WORLD_W / 2 + 10, WORLD_W - 10);
        StandInServer.Client.Frame d = client.new Frame(WALK);
        d.writeByte(1);
        d.writeShort(to);
        d.done();
        x[1] = to;
        int angle = x[0] < x[1] ? 120 : 60;
        int aim = x[0] + random.nextInt(61) - 30;
        int best = 1, bestDist = Integer.MAX_VALUE;
        for (int p = 1; p <= 100; p++) {
            int l = land(x[1], angle, p);
            if (l != OUT && Math.abs(l - aim) < bestDist) {
                bestDist = Math.abs(l - aim);
                best = p;
            }
        }
        shoot(1, angle, best);
        if (running) {
            turn(0);
        }
    }

    private void shoot(int id, int angle, int power) throws IOException {
        StandInServer.Client.Frame d = client.new Frame(SHOT);
        d.writeByte(id);
        d.writeShort(angle);
        d.writeByte(power);
        d.done();
        int at = land(x[id], angle, power);
        if (at == OUT) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            int dist = Math.abs(at - x[i]);
            if (dist < BLAST) {
                hp[i] = Math.max(0, hp[i] - (BLAST - dist) * 15);
                sendHp(i);
            }
        }
        if (hp[0] == 0 || hp[1] == 0) {
            end(hp[1] == 0 ? 0 : 1);
        }
    }

    /** [id][hp:u16][dw:int8] then the AHI1 trailer with the 64-bit hp and max hp. */
    private void sendHp(int id) throws IOException {
        StandInServer.Client.Frame d = client.new Frame(HP);
        d.writeByte(id);
        d.writeShort((int) Math.min(hp[id], 65535));
        d.writeByte(0);
        d.writeInt(HP64_MAGIC);
        d.writeLong(hp[id]);
        d.writeLong(maxHp[id]);
        d.done();
    }

    /** The winner gets 500 xu and the loser 100; then money and player info follow. */
    private void end(int winner) throws IOException {
        running = false;
        client.send(END, new byte[] {(byte) winner});
        client.state.xu += winner == 0 ? 500 : 100;
        client.sendMoney();
        client.sendPlayerInfo();
        client.message("Nh\u1eadn " + (winner == 0 ? 500 : 100) + " xu.");
    }

    /** Where a shell lands, by the client's steps; OUT when it leaves the field. */
    static int land(int from, int angle, int power) {
        int sx = from << 10, sy = GUN_Y << 10;
        int vx = cos(angle) * power / 10, vy = sin(angle) * power / 10;
        while (true) {
            sx += vx;
            sy += vy;
            vy -= GRAVITY;
            if (sy < 0) {
                return sx >> 10;
            }
            if (sx < -(BLAST << 10) || sx > (WORLD_W + BLAST) << 10) {
                return OUT;
            }
        }
    }

    static int cos(int deg) {
        return (int) Math.floor(Math.cos(Math.toRadians(deg % 360)) * 1024 + 0.5);
    }

    static int sin(int deg) {
        return (int) Math.floor(Math.sin(Math.toRadians(deg % 360)) * 1024 + 0.5);
    }

    static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
