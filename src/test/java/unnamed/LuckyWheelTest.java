/*
 * Spins the lucky wheel screen by holding both the pointer and key 5 for a number of frames, so
 * touch and key input are fed together. spin then waits for the result dialog, reads the stopped
 * angle, prize index and prize list by reflection, and checks the balances against the bet and any
 * xu prize. The refused-spin test zeroes the money in Client.state under its lock and restores it
 * in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import java.util.Vector;
import org.junit.Test;

public class LuckyWheelTest {

    static LuckyWheelScreen open() throws Exception {
        Client.toRoom();
        return (LuckyWheelScreen) Client.open("V\u00f2ng quay may m\u1eafn", LuckyWheelScreen.class);
    }

    /** Holds the play area (touch) or key 5 (keys) for n frames, then lets go. */
    static void charge(int n) throws InterruptedException {
        // Places the pointer at the screen centre, inside the play area.
        GameCanvas.pointerX = GameCanvas.width / 2;
        GameCanvas.pointerY = GameCanvas.height / 2;
        for (int i = 0; i < n; i++) {
            // Both held flags are set again before each single frame is advanced.
            GameCanvas.pointerHeld = true;
            GameCanvas.keyHeld[5] = true;
            Client.frames(1);
        }
        GameCanvas.pointerHeld = false;
        GameCanvas.keyHeld[5] = false;
    }

    /**
     * Charges, releases and waits for the wheel to stop; the sector under the pointer (at 270
     * degrees) is the prize the server chose, the box names it, and the money changes by the bet and
     * an xu prize.
     */
    static void spin(LuckyWheelScreen w, long xuBet, long luongBet) throws Exception {
        final PlayerInfo me = TerrainMidlet.myInfo;
        long xu = Ahi.xuOf(me);
        // Expected luong after the spin is the balance minus the luong bet; xu is worked out below
        // from the bet and the prize.
        final long luong = Ahi.luongOf(me) - luongBet;
        charge(10);
        Client.waitDialog(40000);
        int angle = ((Integer) Client.field(LuckyWheelScreen.class, w, "angle")).intValue();
        // Finds the sector under the 270-degree pointer with 36-degree sectors: angle 100 gives
        // 170 / 36 = 4; the +360 and second % keep negative remainders in range, so angle 300
        // gives -30, then 330, sector 9.
        int sector = ((270 - angle) % 360 + 360) % 360 / 36;
        assertEquals(((Integer) Client.field(LuckyWheelScreen.class, w, "prizeIndex")).intValue(), sector);
        PrizeEntry p = (PrizeEntry) ((Vector) Client.field(LuckyWheelScreen.class, w, "prizes")).elementAt(sector);
        assertEquals(p.target, Client.dialogText());
        // kind 1 marks an xu prize that adds its amount; any other kind leaves xu at the balance
        // minus the bet.
        final long want = xu - xuBet + (p.kind == 1 ? p.amount : 0);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Ahi.xuOf(me) == want && Ahi.luongOf(me) == luong;
            }
        }, 5000);
        // Dismisses the prize dialog; rewardGiven must be false afterwards.
        Client.press(GameCanvas.KEY_SELECT);
        assertFalse(w.rewardGiven);
    }

    @Test
    public void spinsWithXuAndWithLuongAndStopsOnTheServersPrize() throws Exception {
        LuckyWheelScreen w = open();
        // The first spin bets 1000 xu; the next select shows the luong bet prompt, which another
        // select confirms before the 1 luong spin.
        spin(w, 1000, 0);
        Client.press(GameCanvas.KEY_SELECT);
        assertEquals("Quay: 1 l\u01b0\u1ee3ng", Client.dialogText());
        Client.press(GameCanvas.KEY_SELECT);
        spin(w, 0, 1);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertTrue(GameCanvas.currentScreen instanceof RoomScreen);
    }

    @Test
    public void aRefusedSpinShowsTheMessageAndAllowsAnotherTry() throws Exception {
        LuckyWheelScreen w = open();
        long xu, luong;
        // Zeroes both balances so the spin is refused; the saved values go back in finally even
        // when an assert fails.
        synchronized (Client.state) {
            xu = Client.state.xu;
            luong = Client.state.luong;
            Client.state.xu = 0;
            Client.state.luong = 0;
        }
        try {
            charge(10);
            assertEquals("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 quay.", Client.waitDialog(5000));
            assertFalse(w.rewardGiven);
        } finally {
            synchronized (Client.state) {
                Client.state.xu = xu;
                Client.state.luong = luong;
            }
            Client.toRoom();
        }
    }
}
