/*
 * Buys from the equipment shop opened from the room's Menu and checks that its list shows only
 * items whose subType equals the active character's index. A purchase goes through the item's
 * menu, a quantity box and a price confirmation, then waits for the server's change to money and
 * inventory. The bought item is put on in the equipment screen to check the stat preview. Further
 * tests check that the quantity is capped, that 0 keeps the box open, and that a list with nothing
 * for the character gives an inert shop; the full list is always restored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import org.junit.Test;

public class EquipShopTest {

    /**
     * Key 6 steps forward and key 4 back until the wanted grid index is selected.
     */
    static ItemGridScreen open(int index) throws Exception {
        ItemGridScreen shop = (ItemGridScreen) Client.open("C\u1eeda h\u00e0ng trang b\u1ecb", ItemGridScreen.class);
        while (shop.selectedIndex != index) {
            Client.press(shop.selectedIndex < index ? 6 : 4);
        }
        return shop;
    }

    /**
     * Counts non-stackable copies with this id, each held as its own entry, unlike the stack count
     * Client.stack reads.
     */
    static int owned(int itemId) {
        int n = 0;
        for (int i = 0; i < EquipmentScreen.allItems.size(); i++) {
            Item it = (Item) EquipmentScreen.allItems.elementAt(i);
            if (!it.stackable && it.itemId == itemId) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void buysTheActiveCharactersEquipmentWithXuAndLuong() throws Exception {
        Client.toRoom();
        final PlayerInfo me = TerrainMidlet.myInfo;
        final long xu = Ahi.xuOf(me);
        final long luong = Ahi.luongOf(me);
        final int had200 = owned(200);
        final int had240 = owned(240);
        ItemGridScreen shop = open(0);
        // Five items are for the active character, and each shown item's subType matches its
        // index.
        assertEquals(5, shop.visibleItems.size());
        for (int i = 0; i < shop.visibleItems.size(); i++) {
            assertEquals(me.activeIndex, ((Item) shop.visibleItems.elementAt(i)).subType);
        }
        assertEquals("Trang b\u1ecb 200 (lvl 1)", shop.levelText);

        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.choose(Strings.useLabel());
        assertEquals("Mua nhi\u1ec1u Trang b\u1ecb 200 (t\u1ed1i \u0111a 100)", Client.dialogText());
        // Two items at 1,000 xu each: the confirmation shows 2,000 xu, and select sends the
        // purchase.
        assertEquals("Mua v\u1edbi gi\u00e1 2.000 xu (2 Trang b\u1ecb 200)", Client.type("2"));
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Ahi.xuOf(me) == xu - 2000 && owned(200) == had200 + 2;
            }
        }, 5000);
        SpecialShopTest.closeResult("\u0110\u00e3 mua 2 Trang b\u1ecb 200.");

        // The second item for the VIP item's slot, with a stat past the byte range.
        while (shop.selectedIndex != 4) {
            Client.press(6);
        }
        assertEquals("Trang b\u1ecb 240 (lvl 9)", shop.levelText);
        assertEquals("Gi\u00e1: 5000xu-50l\u01b0\u1ee3ng(30ng\u00e0y)", shop.infoText);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        // The entry under Strings.dropLabel buys with luong: one item costs 50 luong.
        Client.choose(Strings.dropLabel());
        assertEquals("Mua v\u1edbi gi\u00e1 50 l\u01b0\u1ee3ng", Client.type("1"));
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Ahi.luongOf(me) == luong - 50 && owned(240) == had240 + 1;
            }
        }, 5000);
        SpecialShopTest.closeResult("\u0110\u00e3 mua 1 Trang b\u1ecb 240.");

        // Put on over the VIP item, the preview shows the stats the screen computes, not the VIP's.
        Client.toRoom();
        EquipmentScreen s = EquipmentTest.open();
        EquipmentTest.select(s, "Trang b\u1ecb 240");
        Client.press(GameCanvas.KEY_SELECT);
        // Selecting the item puts it in slot 4 at once, as an unsaved preview.
        assertEquals(240, me.equipment.slots[4].itemId);
        assertEquals(String.valueOf(EquipmentTest.stat(s, 0)),
                Ahi.statStr((int[]) Client.field(EquipmentScreen.class, s, "stats"), 0));
        // The second right soft press answers the box that leaving with a changed slot can raise,
        // before the test waits for the room.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.waitScreen(RoomScreen.class);
        Client.toRoom();
    }

    @Test
    public void quantityIsCappedAtAHundredAndZeroKeepsTheBoxOpen() throws Exception {
        Client.toRoom();
        open(0);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.choose(Strings.useLabel());
        String title = Client.dialogText();
        assertEquals(title, Client.type("0"));
        // 500 is capped at 100, so the price is 100 × 1,000 = 100,000 xu; the right soft key then
        // cancels and no box stays.
        assertEquals("Mua v\u1edbi gi\u00e1 100.000 xu (100 Trang b\u1ecb 200)", Client.type("500"));
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertTrue(GameCanvas.activeDialog == null);
        Client.toRoom();
    }

    @Test
    public void aListWithNothingForTheCharacterOpensAnEmptyShop() throws Exception {
        Client.toRoom();
        // The static item list is read by reflection and cloned so that the finally block can put
        // back the same contents.
        ItemGridScreen shop = ItemGridScreen.current;
        java.util.Vector all = (java.util.Vector) ((java.util.Vector) Client.field(ItemGridScreen.class, null, "itemList")).clone();
        java.util.Vector others = new java.util.Vector();
        for (int i = 0; i < all.size(); i++) {
            // Only items for other characters are kept, so the shop's filtered view is empty.
            if (((Item) all.elementAt(i)).subType != TerrainMidlet.myInfo.activeIndex) {
                others.addElement(all.elementAt(i));
            }
        }
        try {
            shop.setItems(others);
            open(0);
            // With nothing shown, the level text is empty, and key 6 and the left soft key open
            // nothing and leave the shop current.
            assertEquals("", shop.levelText);
            Client.press(6);
            Client.press(GameCanvas.KEY_LEFT_SOFT);
            assertNull(GameCanvas.activeDialog);
            assertSame(shop, GameCanvas.currentScreen);
        } finally {
            // The full list is restored even if an assertion fails, so later tests see the usual
            // five items.
            shop.setItems(all);
        }
        Client.toRoom();
    }
}
