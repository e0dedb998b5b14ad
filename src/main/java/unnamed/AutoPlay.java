package unnamed;

import java.util.Vector;

/**
 * The automatic player, switched on and off from the fight menu (its Action) when the build
 * allows it. On the own turn each update() does one step: turn towards the nearest enemy, bring
 * the angle to 60 degrees of elevation, charge to the power that lands nearest the enemy, fire.
 */
public final class AutoPlay implements Action {

    /** Kept in the record store as settings row 3 ("cfg3"). */
    static boolean on = Settings.readInt("cfg3") == 1;
    private static int lastFrom = -1, lastAngle, lastX, lastPower;

    public static boolean isOn() {
        return AhiCfg.AUTO && on;
    }

    public void perform() {
        on = !on;
        Settings.writeInt("cfg3", on ? 1 : 0);
    }

    public void update() {
        FightScreen f = FightScreen.active;
        FaceSheets me = f == null ? null : f.own();
        if (me == null || !f.myTurn()) {
            return;
        }
        FaceSheets target = null;
        Vector v = f.players;
        for (int i = 0; i < v.size(); i++) {
            FaceSheets pl = (FaceSheets) v.elementAt(i);
            if (pl != me && pl.hp > 0
                    && (target == null || Math.abs(pl.x - me.x) < Math.abs(target.x - me.x))) {
                target = pl;
            }
        }
        if (target == null) {
            return;
        }
        boolean right = target.x >= me.x;
        if ((me.dir == 0) != right) {
            me.move(right);
            return;
        }
        int aim = right ? 60 : 120;
        if (me.angle != aim) {
            if (me.angle < aim) {
                me.ahiAngleInc0();
            } else {
                me.ahiAngleDec0();
            }
            return;
        }
        if (me.power < powerFor(me.x, aim, target.x)) {
            f.charging = true;
            me.power = Ahi.powUp(me.power);
            return;
        }
        f.fire(me);
    }

    /** The power whose shell lands nearest x, flying the same steps as FightScreen.update. */
    static int powerFor(int from, int angle, int x) {
        if (from == lastFrom && angle == lastAngle && x == lastX) {
            return lastPower;
        }
        int best = 1, bestDist = Integer.MAX_VALUE;
        for (int p = 1; p <= FaceSheets.powLimit; p++) {
            int sx = from << 10, sy = FightScreen.GUN_Y << 10;
            int vx = Settings.cos(angle) * p / 10, vy = Settings.sin(angle) * p / 10;
            while (sy >= 0) {
                sx += vx;
                sy += vy;
                vy -= FightScreen.GRAVITY;
            }
            int d = Math.abs((sx >> 10) - x);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        lastFrom = from;
        lastAngle = angle;
        lastX = x;
        lastPower = best;
        return best;
    }
}
