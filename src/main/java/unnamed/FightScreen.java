package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match: a flat field WORLD_W pixels wide, the players on it, the shell in flight and the
 * power bar. The server sends the match (MATCH_START), whose turn it is (20), every shot (22),
 * hp changes (24), computer walks (37) and the end (50); the player walks (MOVE 0x0D) and fires
 * (FIRE 0x0E), both through NetHub. All motion is in update(), so Ahi.tick can run it several
 * times a frame.
 */
public class FightScreen extends BaseScreen {

    public static FightScreen active;
    public static FightScreen instance;
    public static AutoPlay autoPlayer = new AutoPlay();
    /** 16x16 fight-item icons stacked vertically. */
    public static Image itemIcons = blank(16, 512);
    public static Image slotIcon = blank(16, 16);
    public static Vector effects = new Vector();
    /** Power meter: four 54x20 frames, 2 full and 3 empty. */
    public static Painter powerBar = new Painter(blank(54, 80), 54, 20);

    static final byte MATCH_START = 0x0B;
    static final byte TURN = 20;
    static final byte SHOT = 22;
    static final byte HP = 24;
    static final byte WALK = 37;
    static final byte END = 50;

    /** Width of the field in pixels; the server uses the same. */
    static final int WORLD_W = 480;
    /** Gravity per step, in 1/1024 px. */
    static final int GRAVITY = 200;
    /** Height of the gun above the ground, in px. */
    static final int GUN_Y = 20;
    static final int BLAST = 40;

    Vector players = new Vector();
    byte myId = -1;
    byte turnId = -1;
    boolean fired;
    boolean charging;
    int sentX;
    /** Shell position and velocity in 1/1024 px; y is the height above the ground. */
    boolean flying;
    int shellX, shellY, shellVX, shellVY;
    int boom;
    FaceSheets walker;
    /** The battle items the player took into this match. */
    int[] items = new int[0];

    public FightScreen() {
        rightCommand = new MenuItem("Menu", new FightMenuAction());
    }

    static Image blank(int w, int h) {
        return Image.createRGBImage(new int[w * h], w, h, true);
    }

    /**
     * Handles one fight message on the reader thread. A shot or a computer walk sets
     * Pending.busy and waits until the animation has played, so the hp messages behind it apply
     * after the shell lands.
     */
    public static void onMessage(Packet p) {
        try {
            DataInputStream d = p.readStream();
            if (p.command == MATCH_START) {
                if (instance == null) {
                    instance = new FightScreen();
                }
                instance.start(d);
                return;
            }
            FightScreen f = active;
            if (f == null) {
                return;
            }
            FaceSheets pl = f.find(d.readByte());
            if (p.command == TURN) {
                f.turn(pl);
            } else if (p.command == HP && pl != null) {
                int hp = Ahi.readHp(d);
                byte dw = d.readByte();
                Ahi.hpUpdate(pl, hp, dw);
            } else if (p.command == END) {
                f.end(pl);
            } else if (p.command == SHOT && pl != null) {
                pl.angle = d.readShort();
                pl.power = d.readByte();
                pl.dir = pl.angle > 90 ? 2 : 0;
                f.shoot(pl);
                waitAnimation();
            } else if (p.command == WALK && pl != null) {
                pl.targetX = d.readShort();
                pl.stopped = false;
                pl.walked = 0;
                Pending.busy = true;
                f.walker = pl;
                waitAnimation();
            }
        } catch (IOException e) {
        }
    }

    static void waitAnimation() {
        synchronized (Session.lock) {
            Ahi.fireWait(Session.lock);
        }
    }

    /**
     * [myId][n] then n x [id][x:int16][type][computer:bool][name:UTF][hp:int16], [k] then k
     * battle item ids, then the AHI1 start trailer read by Ahi.readStartHp.
     */
    void start(DataInputStream d) throws IOException {
        byte me = d.readByte();
        int n = d.readByte();
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            FaceSheets pl = new FaceSheets();
            pl.id = d.readByte();
            pl.x = d.readShort();
            pl.type = d.readByte();
            d.readBoolean(); // computer-controlled: the server walks and fires for it
            pl.name = d.readUTF();
            pl.hp = Ahi.readStartHp(d);
            pl.maxHp = pl.hp;
            pl.targetX = pl.x;
            pl.dir = pl.x < WORLD_W / 2 ? 0 : 2;
            pl.angle = pl.dir == 0 ? 45 : 135;
            pl.actor = pl.id == me && TerrainMidlet.myInfo != null
                    ? TerrainMidlet.myInfo.equipment : Actor.getActor(pl.type);
            v.addElement(pl);
        }
        items = new int[d.readByte()];
        for (int i = 0; i < items.length; i++) {
            items[i] = d.readByte();
        }
        players = v;
        myId = me;
        turnId = -1;
        flying = false;
        boom = 0;
        walker = null;
        Pending.busy = false;
        active = this;
        if (GameCanvas.currentScreen != this) {
            onEnter(GameCanvas.currentScreen);
        }
    }

    FaceSheets find(int id) {
        for (int i = 0; i < players.size(); i++) {
            FaceSheets pl = (FaceSheets) players.elementAt(i);
            if (pl.id == id) {
                return pl;
            }
        }
        return null;
    }

    FaceSheets own() {
        return find(myId);
    }

    boolean myTurn() {
        return turnId == myId && !fired && !flying && boom == 0 && !Pending.busy;
    }

    void turn(FaceSheets pl) {
        for (int i = 0; i < players.size(); i++) {
            ((FaceSheets) players.elementAt(i)).walked = 0;
        }
        if (pl == null) {
            return;
        }
        turnId = pl.id;
        if (pl.id == myId) {
            fired = false;
            charging = false;
            pl.power = 0;
            sentX = pl.x;
        }
    }

    void shoot(FaceSheets pl) {
        Pending.busy = true;
        shellX = pl.x << 10;
        shellY = GUN_Y << 10;
        shellVX = Settings.cos(pl.angle) * pl.power / 10;
        shellVY = Settings.sin(pl.angle) * pl.power / 10;
        flying = true;
    }

    void end(FaceSheets winner) {
        active = null;
        flying = false;
        boom = 0;
        walker = null;
        Pending.busy = false;
        Ahi.shotEnd();
        BaseScreen back = previousScreen != null ? previousScreen : RoomScreen.instance;
        if (back != null) {
            back.onShow();
        }
        GameCanvas.showMessage(winner != null && winner.id == myId ? "Chi\u1ebfn th\u1eafng!" : "Thua tr\u1eadn!");
    }

    /** Sends the FIRE request (angle, power), after the walk if it was not sent yet. */
    void fire(FaceSheets me) {
        charging = false;
        fired = true;
        if (me.x != sentX) {
            sendMove(me);
        }
        NetHub.getInstance().sendFire(me.angle, me.power);
        Ahi.onFire(me);
    }

    void sendMove(FaceSheets me) {
        sentX = me.x;
        NetHub.getInstance().sendMove(me.x);
    }

    public void update() {
        for (int i = 0; i < players.size(); i++) {
            FaceSheets pl = (FaceSheets) players.elementAt(i);
            if (pl.textTime > 0) {
                pl.textTime--;
            }
        }
        if (flying) {
            shellX += shellVX;
            shellY += shellVY;
            shellVY -= GRAVITY;
            if (shellY < 0) {
                flying = false;
                boom = 15;
            } else if (shellX < -(BLAST << 10) || shellX > (WORLD_W + BLAST) << 10) {
                flying = false;
                boom = 1;
            }
            return;
        }
        if (boom > 0) {
            if (--boom == 0) {
                Pending.busy = false;
                Ahi.shotEnd();
            }
            return;
        }
        FaceSheets w = walker;
        if (w != null) {
            if (w.x != w.targetX && !w.stopped) {
                Ahi.comMove(w, w.targetX > w.x);
            } else {
                walker = null;
                Pending.busy = false;
                Ahi.shotEnd();
            }
            return;
        }
        if (!myTurn() || active != this) {
            return;
        }
        if (AutoPlay.isOn()) {
            autoPlayer.update();
            return;
        }
        FaceSheets me = own();
        boolean[] k = GameCanvas.keyHeld;
        if (me == null) {
            return;
        }
        if (k[4] || k[6]) {
            me.move(k[6]);
        } else if (me.x != sentX) {
            sendMove(me);
        }
    }

    /**
     * Own turn, once a frame: 2/8 aim, hold 5 or select (or the pointer) to charge, release to
     * fire. Walking (4/6) is motion and runs in update().
     */
    public void handleInput() {
        super.handleInput();
        // The fight reads held keys; the presses are dropped so the menu does not move on them.
        boolean[] p = GameCanvas.keyPressed;
        p[2] = p[4] = p[5] = p[6] = p[8] = false;
        FaceSheets me = own();
        if (me == null || !myTurn() || active != this || AutoPlay.isOn()) {
            return;
        }
        boolean[] k = GameCanvas.keyHeld;
        if (k[2] || k[8]) {
            me.turnKey(k[2]);
        }
        boolean hold = k[5] || k[GameCanvas.KEY_SELECT]
                || (GameCanvas.pointerHeld && GameCanvas.pointerY < GameCanvas.height - commandBarHeight);
        if (hold) {
            charging = true;
            me.power = Ahi.powUp(me.power);
        } else if (charging) {
            fire(me);
        }
    }

    int cameraX() {
        int w = GameCanvas.width;
        if (w >= WORLD_W) {
            return (WORLD_W - w) / 2;
        }
        int fx;
        if (flying || boom > 0) {
            fx = shellX >> 10;
        } else if (walker != null) {
            fx = walker.x;
        } else {
            FaceSheets t = find(turnId);
            fx = t != null ? t.x : WORLD_W / 2;
        }
        fx -= w / 2;
        return fx < 0 ? 0 : (fx > WORLD_W - w ? WORLD_W - w : fx);
    }

    /** The fight's own painting: field, players, shell, hp lines and the own aim and power. */
    public void ahiPaint0(Graphics g) {
        Background.draw(g);
        int cam = cameraX();
        int gy = GameCanvas.height - 62;
        g.setColor(0x6B4A2B);
        g.fillRect(0, gy, GameCanvas.width, 62);
        for (int x = -cam % 32 - 32; x < GameCanvas.width; x += 32) {
            g.drawImage(RoomScreen.groundTile, x, gy, 0);
        }
        Vector v = players;
        for (int i = 0; i < v.size(); i++) {
            FaceSheets pl = (FaceSheets) v.elementAt(i);
            int sx = pl.x - cam;
            g.setColor(pl.hp <= 0 ? 0x808080 : (pl.id == myId ? 0x2060E0 : 0xE04020));
            g.fillRoundRect(sx - 6, gy - 22, 12, 22, 6, 6);
            FaceSheets.draw(g, pl.type, GameCanvas.tick % 5 <= 2 ? 4 : 5, sx - 18, gy - 40, pl.dir, pl.actor);
            if (pl.id == turnId && pl.hp > 0) {
                g.setColor(0xFFFFFF);
                Ahi.kgLine(g, sx, gy - GUN_Y, sx + Settings.cos(pl.angle) * 24 / 1024,
                        gy - GUN_Y - Settings.sin(pl.angle) * 24 / 1024);
            }
            if (pl.textTime > 0 && pl.hpText != null) {
                TextRenderer.decreaseFont.drawString(g, pl.hpText, sx, gy - 60 + pl.textTime / 2, 2);
            }
            StringBuffer sb = new StringBuffer(pl.name == null ? "" : pl.name).append(": ");
            Ahi.hpMaxApp(Ahi.hpCurApp(sb, pl).append('/'), pl);
            TextRenderer.small.drawString(g, sb.toString(), 4, 4 + i * 14, 0);
        }
        if (flying) {
            g.setColor(0x000000);
            g.fillArc((shellX >> 10) - cam - 3, gy - (shellY >> 10) - 3, 6, 6, 0, 360);
        } else if (boom > 0) {
            int r = (16 - boom) * 3;
            g.setColor(0xFFA020);
            g.fillArc((shellX >> 10) - cam - r, gy - r, r * 2, r * 2, 0, 360);
        }
        FaceSheets me = own();
        if (me != null) {
            int y = gy + 12;
            RoomScreen.drawSlots(g, items, items.length, GameCanvas.width - 24 * items.length, 4);
            TextRenderer.small.drawString(g, new StringBuffer("G\u00f3c: ")
                    .append(me.dir == 0 ? me.angle : 180 - me.angle).toString(), 4, y, 0);
            int mx = GameCanvas.width - 40;
            g.setColor(0x202020);
            g.fillRect(mx - 27, y, 54, 10);
            g.setColor(0x40E040);
            g.fillRect(mx - 27, y, me.power * 54 / 127, 10);
            powerBar.drawFrame(3, mx, y + 5, 0, 3, g);
            g.setClip(mx - 27, y - 5, me.power * 54 / 127, 20);
            powerBar.drawFrame(2, mx, y + 5, 0, 3, g);
        }
        super.paint(g);
    }

    public void paint(Graphics g) {
        Ahi.fightPaint(this, g);
    }

    /** The fight menu: auto play on or off and leaving the match, behind Ahi's Resume and speed entries. */
    static final class FightMenuAction implements Action {

        public void perform() {
            Vector items = new Vector();
            if (AhiCfg.AUTO) {
                items.addElement(new MenuItem(AutoPlay.isOn() ? "T\u1ef1 \u0111\u1ed9ng: B\u1eacT"
                        : "T\u1ef1 \u0111\u1ed9ng: T\u1eaeT", new AutoPlay()));
            }
            items.addElement(new MenuItem("R\u1eddi tr\u1eadn", new Leave()));
            Ahi.fightMenu(GameCanvas.listMenu, items);
        }
    }

    static final class Leave implements Action {

        public void perform() {
            NetHub.getInstance().requestLeave();
        }
    }
}
