package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import org.junit.Test;

public class FightTest {

    /** Waits for the own turn in the running match and returns the match. */
    static FightScreen ownTurn() throws InterruptedException {
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                FightScreen f = FightScreen.active;
                return f != null && GameCanvas.currentScreen == f && f.myTurn();
            }
        }, 20000);
        return FightScreen.active;
    }

    static FaceSheets opponent(FightScreen f) {
        return f.find(f.myId == 0 ? 1 : 0);
    }

    /** Holds 5 until the power reaches p, then lets go: the shot is fired. */
    static void charge(FaceSheets me, int p) throws InterruptedException {
        GameCanvas.keyHeld[5] = true;
        for (long end = System.currentTimeMillis() + 10000; me.power < p && System.currentTimeMillis() < end;) {
            Thread.sleep(1);
        }
        GameCanvas.keyHeld[5] = false;
    }

    @Test
    public void aShotFromTheRoomHitsTheComputerThatAnswersAndAutoPlayFinishesTheMatch() throws Exception {
        Client.toRoom();
        AutoPlay.on = false;
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        final FightScreen f = ownTurn();
        final FaceSheets me = f.own();
        final FaceSheets com = opponent(f);
        int hp = com.hp;
        assertEquals(com.maxHp, hp);

        // Holding up turns the angle by one step at once, then repeats.
        int a0 = me.angle;
        GameCanvas.keyHeld[2] = true;
        Client.frames(2);
        assertEquals(a0 + 1, me.angle);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return me.angle >= 60;
            }
        }, 5000);
        GameCanvas.keyHeld[2] = false;
        Client.frames(2);

        // Charge to the power that lands on the computer and let go: the shell flies, then hits.
        charge(me, AutoPlay.powerFor(me.x, me.angle, com.x));
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return f.flying && Pending.busy;
            }
        }, 5000);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return !f.flying;
            }
        }, 10000);
        Client.frames(20);
        assertTrue(com.hp < hp);
        assertTrue(com.hpText.startsWith("-"));

        // The computer answers on its turn, then the turn comes back.
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return f.turnId == com.id;
            }
        }, 5000);
        ownTurn();

        // Auto play from the fight menu fires for the player until the match ends in the room.
        Client.menu("T\u1ef1 \u0111\u1ed9ng: T\u1eaeT");
        assertTrue(AutoPlay.isOn());
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return f.fired || FightScreen.active == null;
            }
        }, 10000);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return FightScreen.active == null && GameCanvas.currentScreen instanceof RoomScreen;
            }
        }, 60000);
        assertTrue(Client.dialogText().length() > 0);
        new AutoPlay().perform(); // off again, as the other tests expect
        Client.toRoom();

        // A computer walk goes up to three steps a frame towards its target.
        int x0 = com.x;
        com.targetX = x0 - 10;
        com.walked = 0;
        com.stopped = false;
        Ahi.comMove(com, false);
        assertEquals(x0 - 3, com.x);
    }
}
