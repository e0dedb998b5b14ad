/*
 * Buys items on the shop screen and checks the balances and owned counts that come back after each
 * purchase. find scans item definitions from index 0 for a paid item priced in xu only or in both
 * currencies, select presses key 6 up to 40 times to reach an index, and leaveShop closes the
 * screen with an extra right soft while a count is pending. Both tests read Ahi.realXu and
 * Ahi.realLuong first and poll until they drop by count times price.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import org.junit.Test;

public class ItemShopTest {

    @Test
    public void buysThreeWithXuTwoWithLuongThroughTheChoiceMenuAndItem36AfterYes() throws Exception {
        Client.toRoom();
        Client.open(Strings.shopTitle(), ItemShop.class);
        // a costs xu only and b has both prices, which decides whether a currency menu follows the
        // count.
        final ItemDef a = ItemShop.getItem(find(false));
        final ItemDef b = ItemShop.getItem(find(true));
        final int ownedA = a.owned;
        final int ownedB = b.owned;
        final long xu = Ahi.realXu;
        final long luong = Ahi.realLuong;

        // For an xu-only item left soft opens the count box, and confirming 3 buys directly; e.g.
        // price 50 costs 150 xu.
        select(a.defId);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        assertSame(GameCanvas.inputDialog, GameCanvas.activeDialog);
        GameCanvas.inputDialog.input.setText("3");
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return a.owned == ownedA + 3 && Ahi.realXu == xu - 3L * a.priceXu;
            }
        }, 5000);

        select(b.defId);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        GameCanvas.inputDialog.input.setText("2");
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        // With both prices the count is followed by the choice menu; key 8 moves to the second
        // entry, which pays in luong.
        assertSame(GameCanvas.choiceMenu, GameCanvas.activeMenu);
        Client.press(8);
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return b.owned == ownedB + 2 && Ahi.realLuong == luong - 2L * b.priceLuong;
            }
        }, 5000);
        // The xu balance still reflects only the first purchase, and no count is left pending.
        assertEquals(xu - 3L * a.priceXu, Ahi.realXu);
        assertFalse(ItemShop.instance.dirty);

        // Item 36 (luong only) is bought one at a time, after a yes/no question.
        final ItemDef c = ItemShop.getItem(36);
        final int ownedC = c.owned;
        // A priceXu of -1 means no xu price; this item skips the count box and is bought singly
        // once left soft accepts the question.
        assertEquals(-1, c.priceXu);
        select(36);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        assertEquals(Strings.buyQuestion(), Client.dialogText());
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                // The expected luong is the start minus both luong purchases, e.g. 500 - 2*20 - 30
                // = 430.
                return c.owned == ownedC + 1 && Ahi.realLuong == luong - 2L * b.priceLuong - c.priceLuong;
            }
        }, 5000);
        leaveShop();
    }

    @Test
    public void badCountsKeepTheBoxOpenAndTooManyIsCappedThenRefused() throws Exception {
        Client.toRoom();
        Client.open(Strings.shopTitle(), ItemShop.class);
        ItemDef free = ItemShop.getItem(0);
        ItemDef b = ItemShop.getItem(find(true));
        final long luong = Ahi.realLuong;
        final int owned = b.owned;

        // A free item buys nothing.
        assertTrue(free.isFree);
        select(free.defId);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        assertNull(GameCanvas.activeDialog);

        select(b.defId);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        // Letters read as no number (0): the box stays.
        GameCanvas.inputDialog.input.setText("abc");
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        assertSame(GameCanvas.inputDialog, GameCanvas.activeDialog);
        // The refused input leaves dirty false, so no count is pending.
        assertFalse(ItemShop.instance.dirty);
        GameCanvas.inputDialog.input.setText("999999999");
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        PlayerInfo me = TerrainMidlet.myInfo;
        // An oversized count is capped at the larger of what the xu or the luong balance alone
        // could pay for, and never above 100000; e.g. 1000 xu at price 10 and 20 luong at price 5
        // give max(100, 4) = 100.
        long cap = Math.min(100000, Math.max(me.xu / b.priceXu, me.luong / b.priceLuong));
        assertEquals(cap, ItemShop.goldAmount);

        // That many cost more luong than the player has: the "not enough" box, nothing sent.
        Client.press(8);
        Client.press(GameCanvas.KEY_SELECT);
        // A dialog other than the count box is showing, and after 10 frames neither luong nor the
        // owned count has moved.
        assertNotNull(GameCanvas.activeDialog);
        assertNotSame(GameCanvas.inputDialog, GameCanvas.activeDialog);
        Client.frames(10);
        assertEquals(luong, Ahi.realLuong);
        assertEquals(owned, b.owned);
        // Left soft dismisses that dialog before leaving.
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        leaveShop();
    }

    /** The close command: it first drops a pending count, then leaves. */
    static void leaveShop() throws Exception {
        if (ItemShop.instance.dirty) {
            Client.press(GameCanvas.KEY_RIGHT_SOFT);
        }
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.waitScreen(RoomScreen.class);
    }

    /** The first non-free item sold for xu only, or for both xu and luong. */
    static int find(boolean both) {
        // Scans from index 0 without a limit; the first definition that is not free, has a
        // positive xu price and fits the luong rule is returned.
        for (int i = 0; ; i++) {
            ItemDef d = ItemShop.getItem(i);
            if (!d.isFree && d.priceXu > 0 && (both ? d.priceLuong > 0 : d.priceLuong == -1)) {
                return i;
            }
        }
    }

    static void select(int index) throws Exception {
        // Stops after 40 presses at most, then asserts the index was reached.
        for (int i = 0; i < 40 && ItemShop.selection.selectedIndex != index; i++) {
            Client.press(6);
        }
        assertEquals(index, ItemShop.selection.selectedIndex);
    }
}
