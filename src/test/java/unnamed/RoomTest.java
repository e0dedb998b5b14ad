/*
 * Exercises the room screen: choosing items in its grid and carrying them into a match, coming
 * back with a result box and a notice popup, and the level shown on the player's own row. choose
 * moves RoomScreen.itemGrid with right presses until the wanted index is selected, then presses
 * select. The first test empties RoomScreen.slots in finally, and the level test puts both level
 * fields back, so later tests start from the same room.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import org.junit.Test;

public class RoomTest {

    @Test
    public void chosenItemsGoIntoTheMatchAndANoticeFollowsIt() throws Exception {
        Client.toRoom();
        int a = -1, b = -1, none = -1;
        // Scanning down from 11 leaves none at the lowest unowned index, b at the lowest owned and
        // a at the next owned. For example, owned items 2, 5 and 9 give b = 2 and a = 5. The test
        // needs at least two owned items and one unowned among indexes 0 to 11.
        for (int i = 11; i >= 0; i--) {
            if (ItemShop.getItem(i).owned <= 0) {
                none = i;
            } else {
                a = b;
                b = i;
            }
        }
        try {
            choose(a);
            // Choosing an item the player does not own adds nothing; its selectedCount stays 0.
            choose(none);
            choose(b);
            // A second choice of the same item puts it back.
            choose(b);
            // The third choice of b puts it in again, so the match gets a then b, in the order
            // chosen.
            choose(b);
            // Cleared so that the wait can only pass on the fight screen this key press opens.
            FightScreen.active = null;
            Client.press(GameCanvas.KEY_LEFT_SOFT);
            Client.waitFor(new Client.Check() {
                public boolean ok() {
                    return FightScreen.active != null && GameCanvas.currentScreen == FightScreen.active;
                }
            }, 5000);
            assertArrayEquals(new int[] {a, b}, FightScreen.active.items);
            assertEquals(1, ItemShop.getItem(a).selectedCount);
            assertEquals(0, ItemShop.getItem(none).selectedCount);

            // Leaving the match: back in the room, the result box and the reward notice.
            Client.menu("R\u1eddi tr\u1eadn");
            Client.waitFor(new Client.Check() {
                public boolean ok() {
                    return GameCanvas.currentScreen instanceof RoomScreen && GameCanvas.activeDialog != null
                            && GameCanvas.popups.size() == 1;
                }
            }, 5000);
            // The first select closes the result box and leaves the reward notice, and the second
            // select closes the notice.
            Client.press(GameCanvas.KEY_SELECT);
            assertEquals(1, GameCanvas.popups.size());
            Client.press(GameCanvas.KEY_SELECT);
            assertEquals(0, GameCanvas.popups.size());
        } finally {
            for (int i = 0; i < RoomScreen.slots.length; i++) {
                RoomScreen.slots[i] = -1;
            }
            Client.toRoom();
        }
    }

    /** Moves the room's grid to the item and presses the select key. */
    static void choose(int index) throws Exception {
        // Gives up after 40 right presses, and the assertion then reports the index that was
        // reached.
        for (int i = 0; i < 40 && RoomScreen.itemGrid.selectedIndex != index; i++) {
            Client.press(6);
        }
        assertEquals(index, RoomScreen.itemGrid.selectedIndex);
        Client.press(GameCanvas.KEY_SELECT);
    }

    /** The own row's level is the player's own (after a level-up, and past a byte), not the room list's. */
    @Test
    public void theOwnRowShowsThePlayersOwnLevel() throws Exception {
        Client.toRoom();
        PlayerInfo me = TerrainMidlet.myInfo;
        int level = me.level;
        // Both the int level and Ahi.realLevel are saved because the test changes each.
        long real = Ahi.realLevel;
        try {
            me.level = level + 1;
            // Drawn ends each string with a newline, so the row's text is matched whole.
            assertTrue(roomText().contains(me.name + "  Lv " + (level + 1) + "\n"));
            // An int level of 255 together with a real level of 300 must show 300, a value past a
            // byte.
            me.level = 255;
            Ahi.realLevel = 300;
            assertTrue(roomText().contains(me.name + "  Lv 300\n"));
        } finally {
            me.level = level;
            Ahi.realLevel = real;
        }
    }

    static String roomText() {
        // The room is painted into a recording Graphics, so its text is checked without a screen.
        WideNumbersTest.Drawn g = new WideNumbersTest.Drawn();
        RoomScreen.instance.paint(g);
        return g.text.toString();
    }
}
