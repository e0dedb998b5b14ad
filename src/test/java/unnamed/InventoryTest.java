/*
 * Exercises the inventory's pick-and-combine flow. Items are picked by moving the selection and
 * pressing select: stacks ask for a count through the input dialog, single pieces toggle directly,
 * and the left soft menu combines whatever is picked. Combine results arrive later, so tests poll
 * Client.stack counts and the shared EquipmentScreen.allItems list rather than checking at once.
 * Each test opens the inventory from the room and returns there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import org.junit.Test;

public class InventoryTest {

    static Inventory open() throws Exception {
        return (Inventory) Client.open(Strings.getInventoryTitle(), Inventory.class);
    }

    /** Moves the selection onto the item (a stack by itemId, else any single piece). */
    static Item select(Inventory inv, boolean stackable, int itemId) throws Exception {
        // Finds the first matching entry, then walks the selection to it key by key: 6 forward, 4
        // back, until selectedIndex equals its position.
        for (int i = 0; i < inv.items.size(); i++) {
            Item it = (Item) inv.items.elementAt(i);
            // A stack must carry the given itemId; a single piece matches any id but must not be
            // picked already, so repeated calls reach different pieces.
            if (it.stackable == stackable && (!stackable || it.itemId == itemId) && !(it.inUse && !stackable)) {
                while (inv.selectedIndex != i) {
                    Client.press(inv.selectedIndex < i ? 6 : 4);
                }
                return it;
            }
        }
        throw new AssertionError("no such item");
    }

    @Test
    public void picksThreeAndOneAndCombinesThem() throws Exception {
        Client.toRoom();
        // Records stack counts for ids 1 to 3 so the combine can be checked as differences: 3 of
        // id 1 and 1 of id 2 consumed, one id 3 gained.
        final int had1 = Client.stack(1), had2 = Client.stack(2), had3 = Client.stack(3);
        Inventory inv = open();

        Item a = select(inv, true, 1);
        Client.press(GameCanvas.KEY_SELECT);
        // The count prompt includes how many the stack holds.
        assertEquals("Ch\u1ecdn bao nhi\u00eau Nguy\u00ean li\u1ec7u 1? (c\u00f3 " + had1 + ")", Client.dialogText());
        // A valid count makes Client.type return null, so no dialog is left open; the stack is
        // picked with displayCount 3.
        assertNull(Client.type("3"));
        assertTrue(a.inUse);
        assertEquals(3, a.displayCount);

        Item b = select(inv, true, 2);
        Client.press(GameCanvas.KEY_SELECT);
        // The count box starts at 1, so select alone picks a single one.
        assertEquals("1", GameCanvas.inputDialog.input.getText());
        Client.press(GameCanvas.KEY_SELECT);
        assertTrue(b.inUse);

        Client.press(GameCanvas.KEY_LEFT_SOFT);
        // Combining clears both picks at once, while the stack counts change later and are polled
        // for up to 5000 ms.
        Client.choose(Strings.getCombineLabel());
        assertTrue(!a.inUse && !b.inUse);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Client.stack(1) == had1 - 3 && Client.stack(2) == had2 - 1 && Client.stack(3) == had3 + 1;
            }
        }, 5000);
        Client.toRoom();
    }

    @Test
    public void badQuantityKeepsTheBoxOpenSinglesToggleAndQuantityModeStepsByFive() throws Exception {
        Client.toRoom();
        Inventory inv = open();
        Item a = select(inv, true, 1);
        Client.press(GameCanvas.KEY_SELECT);
        String title = Client.dialogText();
        // A count of 0 is refused and the same prompt stays open, so Client.type returns its title
        // text.
        assertEquals(title, Client.type("0"));
        // Right soft cancels the box and leaves the stack unpicked.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertNull(GameCanvas.activeDialog);
        assertTrue(!a.inUse);

        Client.press(GameCanvas.KEY_LEFT_SOFT);
        // The quantity entry opens the in-screen quantity mode, where key 6 adds 5 and key 4 takes
        // 5 away: 0 becomes 5, then 10, then 5.
        Client.choose(Strings.qtyTitle());
        assertTrue(inv.showDialog);
        Client.press(6);
        Client.press(6);
        assertEquals(10, a.displayCount);
        Client.press(4);
        assertEquals(5, a.displayCount);
        assertTrue(a.inUse);
        // Select leaves quantity mode with the stack still picked at 5.
        Client.press(GameCanvas.KEY_SELECT);
        assertTrue(!inv.showDialog);

        Item single = select(inv, false, 0);
        // A single piece opens no count box; select picks it and a second select unpicks it.
        Client.press(GameCanvas.KEY_SELECT);
        assertNull(GameCanvas.activeDialog);
        assertTrue(single.inUse);
        Client.press(GameCanvas.KEY_SELECT);
        assertTrue(!single.inUse);

        // Leaving the inventory drops the remaining pick on the stack.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertTrue(!a.inUse);
        Client.waitScreen(RoomScreen.class);
    }

    @Test
    public void tappingASingleTwiceSelectsThenPicksItAndTheInventoryStaysOpen() throws Exception {
        Client.toRoom();
        Inventory inv = open();
        int i = 0;
        // Skips stacks and the cell that is already selected, so the first tap changes the
        // selection rather than picking.
        while (((Item) inv.items.elementAt(i)).stackable || i == inv.selectedIndex) {
            i++;
        }
        Item single = (Item) inv.items.elementAt(i);
        // Cell i lies at column i % columns and row i / columns, each times cellSize, from the
        // grid origin plus the cell offset and 8 pixels in; y also subtracts the scroll. E.g. i=5,
        // 4 columns, cellSize 30 gives +30 on each axis.
        int x = Ahi.invGridX + i % inv.columns * inv.cellSize + ItemGridScreen.cellOffsetX + 8;
        int y = Ahi.invGridY + i / inv.columns * inv.cellSize + ItemGridScreen.cellOffsetY + 8 - Inventory.scrollPos;
        // The first tap only selects the cell, which the assert at the top of the second pass
        // checks; the second tap picks it.
        for (int n = 0; n < 2; n++) {
            assertTrue(!single.inUse);
            PlayerListTest.pointer("pointerPressed", x, y);
            PlayerListTest.pointer("pointerReleased", x, y);
        }
        assertTrue(single.inUse);
        // Picking by touch leaves the inventory on screen with no menu open.
        assertTrue(GameCanvas.currentScreen == inv && GameCanvas.activeMenu == null);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.waitScreen(RoomScreen.class);
    }

    /** Combines what is picked, waits for the server's question and answers it (select: yes, right soft: no). */
    static void combineAndAnswer(String question, boolean yes) throws Exception {
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.choose(Strings.getCombineLabel());
        // The dialog waited for is the server's question; after yes a result dialog follows and is
        // dismissed, while no closes the question at once.
        assertEquals(question, Client.waitDialog(5000));
        Client.press(yes ? GameCanvas.KEY_SELECT : GameCanvas.KEY_RIGHT_SOFT);
        if (yes) {
            Client.waitDialog(5000);
            Client.press(GameCanvas.KEY_SELECT);
        }
        assertNull(GameCanvas.activeDialog);
    }

    /**
     * Counts the non-stackable entries in the shared item list, which shows whether a fusion
     * consumed a piece.
     */
    static int pieces() {
        int n = 0;
        for (int i = 0; i < EquipmentScreen.allItems.size(); i++) {
            n += ((Item) EquipmentScreen.allItems.elementAt(i)).stackable ? 0 : 1;
        }
        return n;
    }

    @Test
    public void theServersQuestionsOnUpgradeAndFusionAreAnswered() throws Exception {
        Client.toRoom();
        final int had = Client.stack(4);
        final int pieces = pieces();
        Inventory inv = open();
        String upgrade = "N\u00e2ng c\u1ea5p 1 trang b\u1ecb b\u1eb1ng 2 nguy\u00ean li\u1ec7u?";
        // The first pass answers no and expects nothing consumed and the stack's displayCount at
        // 0; the second answers yes and expects 2 of id 4 gone, with displayCount 2.
        for (int yes = 0; yes < 2; yes++) {
            Item stack = select(inv, true, 4);
            Client.press(GameCanvas.KEY_SELECT);
            Client.type("2");
            select(inv, false, 0);
            Client.press(GameCanvas.KEY_SELECT);
            combineAndAnswer(upgrade, yes == 1);
            assertEquals(yes == 1 ? had - 2 : had, Client.stack(4));
            assertEquals(yes == 1 ? 2 : 0, stack.displayCount);
        }
        String fusion = "G\u1ed9p 2 trang b\u1ecb? 1 trang b\u1ecb s\u1ebd m\u1ea5t.";
        // Each pass picks two single pieces; yes costs one piece, so 12 become 11, while no leaves
        // the count unchanged.
        for (int yes = 0; yes < 2; yes++) {
            for (int k = 0; k < 2; k++) {
                select(inv, false, 0);
                Client.press(GameCanvas.KEY_SELECT);
            }
            combineAndAnswer(fusion, yes == 1);
            assertEquals(yes == 1 ? pieces - 1 : pieces, pieces());
        }
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.waitScreen(RoomScreen.class);
    }
}
