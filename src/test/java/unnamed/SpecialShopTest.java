/*
 * Buys special shop materials through the shop menu, with xu and with luong, and steps the
 * quantity popup. open selects a row with right and left presses. closeResult waits for the result
 * message to replace the sending box, then closes it. Money and stacks are compared with values
 * read before each purchase. A purchase whose icon is another item's checks that the already
 * loaded image is reused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import org.junit.Test;
import standin.PlayerState;

public class SpecialShopTest {

    static SpecialShop open(int index) throws Exception {
        SpecialShop shop = (SpecialShop) Client.open(Strings.specialShopTitle(), SpecialShop.class);
        // Key 6 moves right and key 4 moves left, one row per press, until the wanted row is
        // selected.
        while (shop.selectedIndex != index) {
            Client.press(shop.selectedIndex < index ? 6 : 4);
        }
        return shop;
    }

    /** The server's result message replaces the "sending" box; its OK leaves no box open. */
    static void closeResult(final String text) throws Exception {
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return text.equals(Client.dialogText());
            }
        }, 5000);
        Client.press(GameCanvas.KEY_SELECT);
        assertNull(GameCanvas.activeDialog);
    }

    @Test
    public void buysWithXuAndWithLuongThroughTheMenu() throws Exception {
        Client.toRoom();
        final PlayerInfo me = TerrainMidlet.myInfo;
        final long xu = Ahi.xuOf(me);
        final long luong = Ahi.luongOf(me);
        // Stack of material 1 before buying, so the check after the purchase expects exactly 3
        // more.
        final int had1 = Client.stack(1);
        open(0);

        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.choose(Strings.buyWithXu());
        String title = Client.dialogText();
        assertTrue(title, title.startsWith("Mua nhi\u1ec1u Nguy\u00ean li\u1ec7u 1 (t\u1ed1i \u0111a "));
        // A count of 0 is refused: the prompt comes back unchanged and the input box stays the
        // active dialog.
        assertEquals(title, Client.type("0"));
        assertSame(GameCanvas.inputDialog, GameCanvas.activeDialog);
        // The price line for 3 items reads 1.500 xu, which is 500 each, and the wait below expects
        // exactly that taken.
        assertEquals("Mua v\u1edbi gi\u00e1 1.500 xu (3 Nguy\u00ean li\u1ec7u 1)", Client.type("3"));
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                // Both the money and the stack must change before the result box is awaited.
                return Ahi.xuOf(me) == xu - 1500 && Client.stack(1) == had1 + 3;
            }
        }, 5000);
        closeResult("\u0110\u00e3 mua 3 Nguy\u00ean li\u1ec7u 1.");

        Client.press(6);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.choose(Strings.buyWithLuong());
        // 4 items for 8 luong is 2 each. The wait also checks that xu did not move on a luong
        // purchase.
        assertEquals("Mua v\u1edbi gi\u00e1 8 l\u01b0\u1ee3ng (4 Nguy\u00ean li\u1ec7u 2)", Client.type("4"));
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Ahi.luongOf(me) == luong - 8 && Ahi.xuOf(me) == xu - 1500;
            }
        }, 5000);
        closeResult("\u0110\u00e3 mua 4 Nguy\u00ean li\u1ec7u 2.");

        // A new stack drawn with another item's icon, one the client already holds, shows that icon.
        PlayerState.ItemRec r = (PlayerState.ItemRec) Client.state.specialItems.elementAt(7);
        // The record in Client.state is changed while holding its monitor, the same lock StartTest
        // takes to read that state.
        synchronized (Client.state) {
            r.iconIndex = 1;
        }
        Client.toRoom();
        open(7);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.type("1");
        Client.press(GameCanvas.KEY_SELECT);
        closeResult("\u0110\u00e3 mua 1 Nguy\u00ean li\u1ec7u 8.");
        synchronized (Client.state) {
            // The icon index is set back once the purchase is done, so later tests see the record
            // as it was.
            r.iconIndex = 8;
        }
        assertEquals(1, Client.stack(8));
        assertNotNull(ItemImageLoader.getImage(1));
        // The new stack, first in EquipmentScreen.allItems, uses the very image already loaded for
        // icon 1.
        assertSame(ItemImageLoader.getImage(1), ((Item) EquipmentScreen.allItems.elementAt(0)).image);
        Client.toRoom();
    }

    @Test
    public void quantityPopupStepsTheCountTheBuySuggests() throws Exception {
        Client.toRoom();
        SpecialShop shop = open(1);
        Client.menu(Strings.quantityTitle());
        // The quantity entry turns on use mode. Right, right, left steps the count from 0 to 2,
        // and the shop stays on screen.
        assertTrue(shop.inUseMode);
        Client.press(6);
        Client.press(6);
        Client.press(4);
        assertEquals(2, shop.useCount);
        assertSame(shop, GameCanvas.currentScreen);

        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.choose(Strings.buyWithXu());
        // The buy prompt starts with the count chosen in the popup.
        assertEquals("2", GameCanvas.inputDialog.input.getText());
        // The first right soft key leaves the input and the second leaves use mode.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertTrue(!shop.inUseMode);

        Client.menu(Strings.closeLabel());
        Client.waitScreen(RoomScreen.class);
    }
}
