package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A player in the match (position, facing, angle, power, hp), plus the static drawing of faces
 * and bodies. The angle is a world angle in degrees: 90 is straight up, below 90 fires to the
 * right and above 90 to the left, so a player facing right aims in 0..90 and one facing left in
 * 90..180.
 */
public final class FaceSheets {

    /** Top of the power meters charged by Ahi.powUp and Ahi.powUp2. */
    public static int powLimit = 100;
    public static int powLimit2 = 100;
    /** Face sheet per character type, 10 equal rows stacked vertically; null draws no face. */
    public static Image[] sheets = new Image[10];

    /** Pixels a player may walk in one turn. */
    static final int MAX_WALK = 60;

    public int hp;
    public int maxHp;
    public byte id;
    public String hpText;
    public int repeating;
    public boolean stopped;
    public int x;
    public int targetX;

    byte type;
    String name;
    Actor actor;
    int angle = 45;
    int power;
    /** Facing: 0 right, 2 left (the drawRegion mirror). */
    int dir;
    int walked;
    /** Steps the floating hp text stays up. */
    int textTime;

    /**
     * The hp change: the new hp, and the difference shown above the player for a while.
     */
    public void ahiHp0(int newHp, byte dw) {
        int d = newHp - hp;
        hpText = new StringBuffer().append(d < 0 ? "" : "+").append(d).toString();
        hp = newHp;
        textTime = 40;
    }

    /** One angle step towards 180 (up for a player facing right, down for one facing left). */
    public void ahiAngleInc0() {
        if (angle < (dir == 0 ? 90 : 180)) {
            angle++;
        }
    }

    /** One angle step towards 0. */
    public void ahiAngleDec0() {
        if (angle > (dir == 0 ? 0 : 90)) {
            angle--;
        }
    }

    /**
     * One walking step of one pixel. Turning around mirrors the angle. The walk stops at the edge
     * of the field or after MAX_WALK pixels in a turn.
     */
    public void move(boolean right) {
        int d = right ? 0 : 2;
        if (d != dir) {
            dir = d;
            angle = 180 - angle;
        }
        if (walked >= MAX_WALK || (right ? x >= FightScreen.WORLD_W - 10 : x <= 10)) {
            stopped = true;
            return;
        }
        x += right ? 1 : -1;
        walked++;
        stopped = false;
    }

    /** Raises (up) or lowers the angle by the Ahi key repeat; the step direction follows facing. */
    void turnKey(boolean up) {
        if (up) {
            if (dir == 0) {
                Ahi.angUpInc(this);
            } else {
                Ahi.angUpDec(this);
            }
        } else if (dir == 0) {
            Ahi.angDownDec(this);
        } else {
            Ahi.angDownInc(this);
        }
    }

    /**
     * Draws a character of the given type wearing the actor's items; without an actor the type's
     * template is drawn.
     */
    public static void draw(Graphics g, byte type, int frame, int x, int y, int dir, Actor a) {
        Ahi.equipPaint(a != null ? a : Actor.getActor(type), g, dir, frame, x, y);
    }

    /** Avatar head for list rows: row `frame` of the face sheet. */
    public static void drawFace(Graphics g, int face, int frame, int x, int y, int dir, int variant) {
        AhiVip.face(g, face, dir, frame, x, y);
    }
}
