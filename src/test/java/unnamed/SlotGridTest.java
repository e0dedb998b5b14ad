/*
 * Walks the slot grid screen through one round: selecting a slot, starting the fill with the left
 * soft key, reading the win, clearing with the right soft key and leaving with select. While the
 * grid fills, inputLocked is set and the left command is gone. The flash effect in
 * FightScreen.effects and SlotGridScreen.popup both end on their own after the result box is
 * closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import org.junit.Test;

public class SlotGridTest {

    @Test
    public void choosesASlotSeesTheGridFillClearsAndLeaves() throws Exception {
        Client.toRoom();
        final SlotGridScreen s = (SlotGridScreen) Client.open("\u00d4 ch\u1ecdn", SlotGridScreen.class);
        int from = s.selectedSlot;
        Client.press(6);
        Client.press(8);
        // Right then down gives (from + 1) mod 12 plus 4, capped at 11. For example, from 3 gives
        // 8, from 9 gives 14 capped to 11, and from 11 wraps to 4.
        int slot = Math.min(11, (from + 1) % 12 + 4);
        assertEquals(slot, s.selectedSlot);

        Client.press(GameCanvas.KEY_LEFT_SOFT);
        assertTrue(s.inputLocked);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                // Slot 11 being filled together with an open dialog marks the end of the fill.
                return s.slots[11] != null && GameCanvas.activeDialog != null;
            }
        }, 5000);
        int won = s.slotIds[slot];
        // Looking the won id up must give the very object in the chosen slot.
        assertSame(s.slots[slot], s.findSlot(won));
        assertEquals("B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + ItemShop.getItem(won).defName + ".", Client.dialogText());
        // The won slot flashes and a popup under the grid names the item; both go by themselves once the box is closed.
        assertEquals(1, FightScreen.effects.size());
        assertEquals(new Integer(slot), Client.field(SlotGridScreen.Flash.class, FightScreen.effects.elementAt(0), "slot"));
        WideNumbersTest.Drawn g = new WideNumbersTest.Drawn();
        s.paint(g);
        // The item's name is drawn as a string of its own, which is the popup under the grid.
        assertTrue(g.text.toString().contains("\n" + ItemShop.getItem(won).defName + "\n"));
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return FightScreen.effects.isEmpty() && SlotGridScreen.popup == null;
            }
        }, 10000);
        assertNull(s.leftCommand);

        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertFalse(s.inputLocked);
        // The right soft key empties the won slot, unlocks input and brings back the left command.
        assertNull(s.slots[slot]);
        assertNotNull(s.leftCommand);

        Client.press(GameCanvas.KEY_SELECT);
        assertTrue(GameCanvas.currentScreen instanceof RoomScreen);
    }
}
