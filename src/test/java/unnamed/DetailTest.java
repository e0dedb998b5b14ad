/*
 * Opens the detail screen from the room's Menu and checks its entries: stepping through them, the
 * primary command existing only for usable ones, and using one, which the inventory then reflects.
 * A second test adds a recipe with twelve ingredients to the server's state, then checks that
 * touch drags continue from the current view and that holding a key scrolls to the last ingredient
 * row. The recipe is removed in a finally block, so the other tests still see three entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import org.junit.Test;

public class DetailTest {

    /**
     * Returns the count of the first stackable item with this name, or 0; entry labels are
     * compared against item names.
     */
    static int owned(String name) {
        for (int i = 0; i < EquipmentScreen.allItems.size(); i++) {
            Item it = (Item) EquipmentScreen.allItems.elementAt(i);
            if (it.stackable && name.equals(it.name)) {
                return it.count;
            }
        }
        return 0;
    }

    @Test
    public void browsesTheEntriesAndUsesAUsableOne() throws Exception {
        Client.toRoom();
        DetailScreen s = (DetailScreen) Client.open(Strings.detailTitle(), DetailScreen.class);
        assertEquals(3, s.entries.size());
        // -1 marks a kind not yet seen; key 6 steps to the next entry three times, so the three
        // entries are checked in turn.
        int usable = -1, unusable = -1;
        for (int i = 0; i < 3; i++) {
            ListEntry e = s.getEntry(s.selectedEntry);
            // An entry has a primary command exactly when it is usable.
            assertEquals(e.usable, s.primaryCommand != null);
            if (e.usable) {
                usable = s.selectedEntry;
            } else {
                unusable = s.selectedEntry;
            }
            Client.press(6);
        }
        assertTrue(usable >= 0 && unusable >= 0);
        while (s.selectedEntry != usable) {
            Client.press(6);
        }
        final String product = s.getEntry(usable).titleItem.label;
        final String main = s.getEntry(usable).mainItem.label;
        final int hadProduct = owned(product);
        final int hadMain = owned(main);
        // Select uses the entry: success means one more of the product and one less of the main
        // ingredient.
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return owned(product) == hadProduct + 1 && owned(main) == hadMain - 1;
            }
        }, 5000);
        // The server's result message follows the inventory change.
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return !Strings.sendingText().equals(Client.dialogText());
            }
        }, 5000);
        // Select closes the result box and the right soft key leaves for the room.
        Client.press(GameCanvas.KEY_SELECT);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertSame(RoomScreen.instance, GameCanvas.currentScreen);
    }

    /**
     * Reads a private int field of the screen by reflection.
     */
    static int scroll(DetailScreen s, String name) {
        return ((Integer) Client.field(DetailScreen.class, s, name)).intValue();
    }

    /** Drags from y0 to y1, lets go and waits until the view has eased to the drag's target. */
    static int drag(final DetailScreen s, int y0, int y1) throws Exception {
        PlayerListTest.pointer("pointerPressed", 120, y0);
        PlayerListTest.pointer("pointerDragged", 120, y1);
        PlayerListTest.pointer("pointerReleased", 120, y1);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return scroll(s, "scrollPos") == scroll(s, "scrollTarget");
            }
        }, 5000);
        return scroll(s, "scrollTarget");
    }

    @Test
    public void aLongEntryScrollsToItsLastRowAndEachDragStartsFromTheView() throws Exception {
        // Twelve parts cycling through item ids 1 to 4, one of each needed, give an entry with
        // twelve ingredient rows.
        standin.PlayerState.Recipe r = new standin.PlayerState.Recipe();
        r.product = 8;
        r.main = 1;
        r.parts = new int[12];
        r.need = new int[12];
        for (int k = 0; k < 12; k++) {
            r.parts[k] = 1 + k % 4;
            r.need[k] = 1;
        }
        // The shared state is locked while it is changed, since the server thread reads it.
        synchronized (Client.state) {
            Client.state.recipes.addElement(r);
        }
        try {
            Client.toRoom();
            DetailScreen s = (DetailScreen) Client.open(Strings.detailTitle(), DetailScreen.class);
            // Key 4 steps back until the twelve-ingredient entry is shown.
            while (s.getEntry(s.selectedEntry).itemNames.length != 12) {
                Client.press(4);
            }
            // A second drag starts from where the first one left the view.
            drag(s, 150, 260);
            // The first drag pulls down at the top, so the view stays at 0; dragging up 30 px then
            // gives 30, and a further 10 px gives 40, not 10, because each drag adds to the
            // current view.
            assertEquals(30, drag(s, 200, 170));
            assertEquals(40, drag(s, 200, 190));

            // Held down, the view reaches the last ingredient row.
            GameCanvas.keyHeld[8] = true;
            Client.frames(10);
            GameCanvas.keyHeld[8] = false;
            ListEntry e = s.getEntry(s.selectedEntry);
            // The bottom of the twelfth 18-px row, after the text lines and the fixed 89, must lie
            // within the view: target plus screen height minus the command bar.
            assertTrue(e.linesHeight + 89 + 12 * 18 <= scroll(s, "scrollTarget") + GameCanvas.height - BaseScreen.commandBarHeight);
        } finally {
            synchronized (Client.state) {
                Client.state.recipes.removeElement(r);
            }
        }
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.toRoom();
    }
}
