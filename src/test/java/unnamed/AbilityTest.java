/*
 * Drives the ability screen from the room's Menu the way a user does: key presses add points to a
 * row, select takes back the points added on this visit, and OK either asks to commit pending
 * points or, with none pending, opens an input box for a count. Each test first reads the screen's
 * levels, the player's free points and Ahi.realPoint, then compares against them. Sending is
 * asynchronous, so every check of the server's value waits through serverPoints, while the
 * client-side levels and free points are asserted at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import org.junit.Test;

public class AbilityTest {

    /**
     * The room's Menu entry is chosen by its label; the cast holds because Client.open waits for
     * an AbilityScreen.
     */
    static AbilityScreen open() throws Exception {
        Client.toRoom();
        return (AbilityScreen) Client.open("N\u00e2ng \u0111i\u1ec3m", AbilityScreen.class);
    }

    /** Waits until the server's free points (the level trailer) reach p. */
    static void serverPoints(final long p) throws InterruptedException {
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Ahi.realPoint == p;
            }
        }, 5000);
    }

    @Test
    public void pendingPointsAreResetOrConfirmedAndTheServersValuesComeBack() throws Exception {
        AbilityScreen s = open();
        PlayerInfo me = TerrainMidlet.myInfo;
        // r2 is the next row, wrapping over five rows: r = 4 gives r2 = 0.
        int r = s.selectedRow, r2 = (r + 1) % 5;
        short a = s.levels[r], b = s.levels[r2], free = me.freePoints;
        long server = Ahi.realPoint;

        // Reset takes back what this visit added.
        Client.press(6);
        // Key 6 added one point; select then restores both the level and the free points.
        Client.press(GameCanvas.KEY_SELECT);
        assertEquals(a, s.levels[r]);
        assertEquals(free, me.freePoints);

        // Key 6 adds a point to the selected row and key 8 moves down, so rows r and r2 end up at
        // +2 and +1, costing 3 free points.
        Client.press(6);
        Client.press(6);
        Client.press(8);
        Client.press(6);
        assertEquals(a + 2, s.levels[r]);
        assertEquals(b + 1, s.levels[r2]);
        assertEquals(free - 3, me.freePoints);

        // OK asks; no keeps the points pending, yes sends them.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(Strings.abilityTitle(), Client.dialogText());
        // In the box the right soft key answers no and the left soft key answers yes.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(null, Client.dialogText());
        assertEquals(a + 2, s.levels[r]);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        // The server's value drops by the 3 committed points, and afterwards the screen's levels
        // equal the player's base stats.
        serverPoints(server - 3);
        assertEquals(free - 3, me.freePoints);
        assertEquals(me.baseStats[r], s.levels[r]);
        assertEquals(me.baseStats[r2], s.levels[r2]);
        assertEquals(a + 2, me.baseStats[r]);

        // Committed points stay when the screen is discarded.
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        assertEquals(free - 3, me.freePoints);
        // Returns to the room so the next test starts with nothing open.
        Client.toRoom();
    }

    @Test
    public void withNothingPendingOkAsksHowManyPointsForTheRow() throws Exception {
        AbilityScreen s = open();
        PlayerInfo me = TerrainMidlet.myInfo;
        int r = s.selectedRow;
        short a = s.levels[r], free = me.freePoints;
        long server = Ahi.realPoint;

        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        String ask = Client.dialogText();
        assertEquals("C\u1ed9ng bao nhi\u00eau \u0111i\u1ec3m v\u00e0o " + AbilityScreen.abilityNames[r]
                + "? (qu\u00e1 s\u1ed1 \u0111ang c\u00f3 th\u00ec c\u1ed9ng h\u1ebft)", ask);
        // 0 is refused: the box stays.
        assertEquals(ask, Client.type("0"));
        // A count of 5 is accepted and the box then shows the result text; the client's level and
        // free points change at once, and the server's value follows.
        assertEquals("\u0110\u00e3 g\u1eedi c\u1ed9ng 5 \u0111i\u1ec3m v\u00e0o " + AbilityScreen.abilityNames[r] + ".",
                Client.type("5"));
        assertEquals(a + 5, s.levels[r]);
        assertEquals(free - 5, me.freePoints);
        serverPoints(server - 5);
        assertEquals(a + 5, me.baseStats[r]);
        Client.toRoom();
    }
}
