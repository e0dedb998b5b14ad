/*
 * Drives the running client through its player list screen: the rank list paged by keys and by a
 * pointer swipe, and the friends list, where checked friends are sent xu. Each test opens its list
 * from the room menu through open and waits on page numbers or dialogs with Client.waitFor polls.
 * Each test ends with Client.toRoom so the next one starts from the room. The tests read and set
 * the client's statics directly (GameCanvas.currentScreen, GameCanvas.activeDialog,
 * TerrainMidlet.myInfo), and the player's xu is put back in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import java.lang.reflect.Method;
import org.junit.Test;

public class PlayerListTest {

    /** Opens a list from the room menu and waits until it is shown. */
    static ItemListScreen open(String entry) throws Exception {
        // Going to the room first means the entry is always looked up in the room's own menu.
        Client.toRoom();
        return (ItemListScreen) Client.open(entry, ItemListScreen.class);
    }

    /**
     * Polls until the list reports the page and is again the current screen, with a limit of 5000
     * passed to Client.waitFor. Callers then read items from the page that is actually on show.
     */
    static void waitPage(final ItemListScreen s, final int page) throws InterruptedException {
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return s.page == page && GameCanvas.currentScreen == s;
            }
        }, 5000);
    }

    /**
     * Id of the top row of the current page. Comparing it before and after a page turn tells
     * whether other rows were loaded. The cast assumes the list holds PlayerInfo rows.
     */
    static int firstId(ItemListScreen s) {
        return ((PlayerInfo) s.items.elementAt(0)).id;
    }

    /** Sends a pointer event to the canvas, as the device does. */
    static void pointer(String event, int x, int y) throws Exception {
        // The running MIDlet's current displayable is the game canvas. getDeclaredMethod only
        // finds the handler if GameCanvas declares it itself, and setAccessible lets the test call
        // it whatever its access.
        Object canvas = javax.microedition.lcdui.Display.getDisplay(
                org.microemu.MIDletBridge.getCurrentMIDlet()).getCurrent();
        Method m = GameCanvas.class.getDeclaredMethod(event, new Class[] {int.class, int.class});
        m.setAccessible(true);
        m.invoke(canvas, new Object[] {new Integer(x), new Integer(y)});
        // Two frames let the canvas handle the event before the next one is sent.
        Client.frames(2);
    }

    @Test
    public void rankListPagesWithRightAndLeft() throws Exception {
        ItemListScreen s = open("X\u1ebfp h\u1ea1ng");
        waitPage(s, 0);
        // Left on the first page asks for no page: the selection stays.
        Client.press(8);
        // Two presses of 8 move the selection from row 0 to row 2, so the later check can see that
        // the left press changed nothing.
        Client.press(8);
        Client.press(4);
        // The pause and frames give any page request time to be answered, so a page that stays at
        // 0 shows that none was made.
        Thread.sleep(300);
        Client.frames(5);
        assertEquals(0, s.page);
        assertEquals(2, s.selectedIndex);
        int first = firstId(s);
        // Key 6 asks for the next page. Expecting rank 11 at the top of page 1 means the first
        // page held ranks 1 to 10.
        Client.press(6);
        waitPage(s, 1);
        assertTrue(first != firstId(s));
        assertEquals(11, ((PlayerInfo) s.items.elementAt(0)).rank);
        // Going back must bring the same top row, so page 0 comes back with the same content.
        Client.press(4);
        waitPage(s, 0);
        assertEquals(first, firstId(s));
        Client.toRoom();
    }

    @Test
    public void aTapAfterASwipeSelectsTheRowWithoutTurningThePage() throws Exception {
        ItemListScreen s = open("X\u1ebfp h\u1ea1ng");
        waitPage(s, 0);
        // A press at x 20, then drags to x 200 on the same row, is a 180 pixel rightward swipe,
        // which turns to page 1.
        pointer("pointerPressed", 20, 150);
        pointer("pointerDragged", 40, 150);
        pointer("pointerDragged", 200, 150);
        pointer("pointerReleased", 200, 150);
        waitPage(s, 1);
        // A press and release at one point is a tap. It must select row 2 at y 130 while the page
        // stays at 1, even right after a swipe.
        pointer("pointerPressed", 120, 130);
        pointer("pointerReleased", 120, 130);
        Thread.sleep(300);
        Client.frames(5);
        assertEquals(1, s.page);
        assertEquals(2, s.selectedIndex);
        Client.toRoom();
    }

    @Test
    public void sendsXuToEachCheckedFriendAndRefusesWithNobodyCheckedOrTooLittleXu() throws Exception {
        ItemListScreen s = open("B\u1ea1n b\u00e8");
        // The friends entry opens the list in mode 2.
        assertEquals(2, s.mode);
        boolean on = false, off = false;
        for (int i = 0; i < s.items.size(); i++) {
            on |= ((PlayerInfo) s.items.elementAt(i)).online;
            off |= !((PlayerInfo) s.items.elementAt(i)).online;
        }
        // Both flags set means the list holds online and offline friends, so both kinds are drawn.
        assertTrue(on && off);
        assertEquals("Menu", s.leftCommand.label);
        // Each round opens the menu with the left soft key, checks the selected row through the
        // choose entry, and moves down one row. After two rounds, rows 0 and 1 are checked.
        for (int i = 0; i < 2; i++) {
            Client.press(GameCanvas.KEY_LEFT_SOFT);
            Client.choose("Ch\u1ecdn");
            Client.press(8);
        }
        final PlayerInfo p0 = (PlayerInfo) s.items.elementAt(0);
        PlayerInfo p1 = (PlayerInfo) s.items.elementAt(1);
        assertTrue(p0.checked && p1.checked);

        final PlayerInfo me = TerrainMidlet.myInfo;
        // The long amount from Ahi.xuOf is the baseline for every later money check.
        final long xu = Ahi.xuOf(me);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.choose(Strings.sendXuLabel());
        // A confirmation box comes first. Pressing select accepts it and opens the amount input.
        assertTrue(Client.dialogText().startsWith(Strings.payConfirmText()));
        Client.press(GameCanvas.KEY_SELECT);
        // Bad input keeps the amount box open.
        Client.type("");
        // The input dialog must still be the active one after the empty entry.
        assertSame(GameCanvas.inputDialog, GameCanvas.activeDialog);
        Client.type("100");
        // Each checked player gets 100: the money, then the server's message naming both.
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                // 200 is 100 for each of the two checked friends. The dialog must also be up, so
                // the name check reads the server's message.
                return Ahi.xuOf(me) == xu - 200 && GameCanvas.activeDialog != null;
            }
        }, 5000);
        assertTrue(Client.dialogText().indexOf(p0.name + ", " + p1.name) >= 0);
        // A successful send clears every check it used.
        assertFalse(p0.checked || p1.checked);
        Client.press(GameCanvas.KEY_SELECT);

        // Nobody checked: the server refuses and the money stays.
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        Client.choose(Strings.sendXuLabel());
        Client.press(GameCanvas.KEY_SELECT);
        Client.type("100");
        assertEquals("Ch\u01b0a ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i n\u00e0o.", Client.waitDialog(5000));
        Client.press(GameCanvas.KEY_SELECT);

        // A player with 50 xu asks for 100: the message shows the xu, and nothing is sent.
        int had = me.xu;
        try {
            // With me.xu at 50 the client refuses an amount of 100 itself. Client.type returns the
            // refusal text, which ends with the player's 50.
            me.xu = 50;
            p0.checked = true;
            Client.press(GameCanvas.KEY_LEFT_SOFT);
            Client.choose(Strings.sendXuLabel());
            Client.press(GameCanvas.KEY_SELECT);
            assertEquals(Strings.notEnoughMessage() + "50", Client.type("100"));
        } finally {
            // Restored in finally so a failed assertion cannot leave the player with 50 xu for
            // later tests.
            me.xu = had;
        }
        Thread.sleep(300);
        // The balance is still the one left after the first send, and p0 is still checked, so the
        // refused send reached nobody.
        assertEquals(xu - 200, Ahi.xuOf(me));
        assertTrue(p0.checked);
        Client.toRoom();
    }
}
