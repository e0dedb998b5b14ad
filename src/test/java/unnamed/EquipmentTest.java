/*
 * Drives the equipment screen through the Client helper: each test opens it from the room, moves
 * its selection with key presses, and reads the player's worn slots, the screen's private stats
 * array and the shared EquipmentScreen.allItems list. The select helper steps through the grid one
 * key press at a time until it reaches a matching item that differs from the one already worn in
 * its category, so a following select press changes what is worn. Each test starts with
 * Client.toRoom and ends back in the room, where the next test opens its screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import org.junit.Test;

public class EquipmentTest {

    /**
     * Casts the screen Client.open returns for the equipment title, so a different screen coming
     * up fails at once with a ClassCastException.
     */
    static EquipmentScreen open() throws Exception {
        return (EquipmentScreen) Client.open(Strings.equipTitle(), EquipmentScreen.class);
    }

    /** Moves the selection onto the first grid item not worn with this name (null: any weapon). */
    static Item select(EquipmentScreen s, String name) throws Exception {
        // Uses <= so the loop checks size()+1 selections, e.g. 5 for 4 visible items, before
        // giving up with an AssertionError.
        for (int n = 0; n <= s.visibleItems.size(); n++) {
            Item it = s.getSelectedItem();
            // Indexes the worn slots by the item's category; worn may be null, which counts as
            // nothing worn there.
            Item worn = TerrainMidlet.myInfo.equipment.slots[it.category];
            // With a name the match must be exact; with null any item of category 1 whose
            // percentMode is 0 is taken.
            boolean ok = name != null ? name.equals(it.name) : it.category == 1 && it.percentMode == 0;
            if (ok && (worn == null || worn.index != it.index)) {
                return it;
            }
            // Key 6 moves the selection one step forward before the next check.
            Client.press(6);
        }
        throw new AssertionError("no " + name);
    }

    /** The stats panel's values. */
    static int stat(EquipmentScreen s, int i) {
        // Reads the private stats array by reflection through Client.field; index 1 is the stat
        // the weapon tests compare.
        return ((int[]) Client.field(EquipmentScreen.class, s, "stats"))[i];
    }

    @Test
    public void equipsABetterWeaponAndKeepsItAfterSaving() throws Exception {
        Client.toRoom();
        EquipmentScreen s = open();
        final Item better = select(s, "Trang b\u1ecb 210+");
        PlayerInfo me = TerrainMidlet.myInfo;
        // Fixes the expected diff type, value and range at index 1 before anything is equipped.
        assertEquals(1, me.diffTypes[1]);
        assertEquals(6, me.diffValues[1]);
        assertEquals(4, me.diffRanges[1]);
        // Captures stat 1 with the old weapon worn; equipping the better one must raise it by
        // exactly 10, e.g. 40 becomes 50.
        int before = stat(s, 1);

        // Select equips the chosen item in the local slot at once, before anything is saved.
        Client.press(GameCanvas.KEY_SELECT);
        assertEquals(better.index, me.equipment.slots[1].index);
        assertEquals(before + 10, stat(s, 1));

        // Right soft with an unsaved change shows the prompt instead of leaving; left soft answers
        // it and returns to the room.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(Strings.unsavedChangesPrompt(), Client.dialogText());
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.waitScreen(RoomScreen.class);
        // The saved state is seen through allItems: polls up to 5000 ms until the entry with the
        // chosen index is marked equipped.
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                for (int i = 0; i < EquipmentScreen.allItems.size(); i++) {
                    Item it = (Item) EquipmentScreen.allItems.elementAt(i);
                    if (it.index == better.index && it.equipped) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000);

        // Reopening must show the saved weapon and the raised stat, so the change outlived leaving
        // the screen.
        s = open();
        assertEquals(better.index, me.equipment.slots[1].index);
        assertEquals(before + 10, stat(s, 1));
        Client.toRoom();
    }

    @Test
    public void answeringNoUndoesTheChangeAndAnUnchangedScreenClosesAtOnce() throws Exception {
        Client.toRoom();
        EquipmentScreen s = open();
        PlayerInfo me = TerrainMidlet.myInfo;
        // Remembers the worn weapon's index and stat 1 so the undo can be checked against them.
        int worn = me.equipment.slots[1].index;
        int before = stat(s, 1);
        Item other = select(s, null);
        Client.press(GameCanvas.KEY_SELECT);
        assertEquals(other.index, me.equipment.slots[1].index);

        // The first right soft raises the save prompt and the second answers no, which puts the
        // old weapon back and returns to the room.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.waitScreen(RoomScreen.class);
        assertEquals(worn, me.equipment.slots[1].index);

        // Reopened with nothing changed, the stat equals the starting value, and one right soft
        // leaves without any dialog.
        assertEquals(before, stat(open(), 1));
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertNull(GameCanvas.activeDialog);
        Client.waitScreen(RoomScreen.class);
    }

    @Test
    public void aTapAfterDraggingPastTheTopSelectsTheCellDrawnThere() throws Exception {
        Client.toRoom();
        EquipmentScreen s = open();
        int cell = ((Integer) Client.field(EquipmentScreen.class, s, "cellSize")).intValue();
        int off = ((Integer) Client.field(EquipmentScreen.class, s, "cellOffset")).intValue();
        // Aims 8 pixels inside the first cell: the grid's left edge is width/2-78 and its top
        // menuY+102, each plus cellOffset; e.g. width 240 and offset 2 give x = 120-78+2+8 = 52.
        int x = GameCanvas.width / 2 - 78 + off + 8, y = s.menuY + 102 + off + 8;
        PlayerListTest.pointer("pointerPressed", x, y);
        // Drags 90 pixels down, past the grid's top; five frames then let the screen settle before
        // the tap.
        PlayerListTest.pointer("pointerDragged", x, y + 90);
        PlayerListTest.pointer("pointerReleased", x, y + 90);
        Client.frames(5);
        // Taps one cellSize lower, where the second row is drawn.
        PlayerListTest.pointer("pointerPressed", x, y + cell);
        PlayerListTest.pointer("pointerReleased", x, y + cell);
        // the second row's first cell: the grid is still drawn at scroll 0 after the drag past its top
        int cols = ((Integer) Client.field(EquipmentScreen.class, s, "columns")).intValue();
        // With columns items per row, element columns of visibleItems starts row two, e.g. index 4
        // with 4 columns.
        assertEquals(s.visibleItems.elementAt(cols), s.getSelectedItem());
        Client.toRoom();
    }

    @Test
    public void expiredAndTooHighItemsAreRefusedAndTheCostumeToggles() throws Exception {
        Client.toRoom();
        EquipmentScreen s = open();
        // Steps forward while expireTurns is nonzero, stopping on an item with 0; the assert ends
        // the search after one full pass.
        for (int n = 0; s.getSelectedItem().expireTurns != 0; n++) {
            assertTrue(n < s.visibleItems.size());
            Client.press(6);
        }
        // Select on that item brings a refusal dialog instead of equipping it; the next select
        // dismisses the dialog.
        Client.press(GameCanvas.KEY_SELECT);
        assertEquals("Trang b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n s\u1eed d\u1ee5ng, vui l\u00f2ng gia h\u1ea1n th\u00eam.", Client.dialogText());
        Client.press(GameCanvas.KEY_SELECT);
        // Stops on the first item whose rarity exceeds the player's level, which select then
        // refuses with a second dialog.
        for (int n = 0; s.getSelectedItem().rarity <= TerrainMidlet.myInfo.level; n++) {
            assertTrue(n < s.visibleItems.size());
            Client.press(6);
        }
        Client.press(GameCanvas.KEY_SELECT);
        assertEquals("C\u1ea7n \u0111\u1ea1t c\u1ea5p 99 \u0111\u1ec3 d\u00f9ng trang b\u1ecb n\u00e0y.", Client.dialogText());
        Client.press(GameCanvas.KEY_SELECT);

        select(s, "Trang ph\u1ee5c");
        // altLookActive is read for the player's activeIndex; each select flips it, and each wait
        // allows up to 5000 ms, so the second select must bring it back to the starting value.
        final int c = TerrainMidlet.myInfo.activeIndex;
        final boolean on = TerrainMidlet.altLookActive[c];
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return TerrainMidlet.altLookActive[c] != on;
            }
        }, 5000);
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return TerrainMidlet.altLookActive[c] == on;
            }
        }, 5000);
        Client.toRoom();
    }
}
