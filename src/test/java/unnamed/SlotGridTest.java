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
        int slot = Math.min(11, (from + 1) % 12 + 4);
        assertEquals(slot, s.selectedSlot);

        Client.press(GameCanvas.KEY_LEFT_SOFT);
        assertTrue(s.inputLocked);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return s.slots[11] != null && GameCanvas.activeDialog != null;
            }
        }, 5000);
        int won = s.slotIds[slot];
        assertSame(s.slots[slot], s.findSlot(won));
        assertEquals("B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + ItemShop.getItem(won).defName + ".", Client.dialogText());
        Client.press(GameCanvas.KEY_SELECT);
        assertNull(s.leftCommand);

        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertFalse(s.inputLocked);
        assertNull(s.slots[slot]);
        assertNotNull(s.leftCommand);

        Client.press(GameCanvas.KEY_SELECT);
        assertTrue(GameCanvas.currentScreen instanceof RoomScreen);
    }
}
