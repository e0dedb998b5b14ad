package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import org.junit.Test;

public class DetailTest {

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
        int usable = -1, unusable = -1;
        for (int i = 0; i < 3; i++) {
            ListEntry e = s.getEntry(s.selectedEntry);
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
        Client.press(GameCanvas.KEY_SELECT);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertSame(RoomScreen.instance, GameCanvas.currentScreen);
    }
}
