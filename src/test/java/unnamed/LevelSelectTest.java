/*
 * Checks how the level list charges for a match: per these tests, minReq is the xu price and
 * maxReq the luong price, with -1 meaning none, and the screen's primaryCommand follows those
 * prices. Helpers open the screen from the room, step the list with key 8 until a Pick accepts the
 * current level, and wait for the started match before clearing FightScreen.active. A priceless
 * level is inserted into the shared Client.state list under its lock and removed again in a
 * finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import org.junit.Test;

public class LevelSelectTest {

    /**
     * Predicate that select tests against the level currently shown.
     */
    interface Pick {
        boolean ok(Level l);
    }

    static LevelSelectScreen open() throws Exception {
        Client.toRoom();
        return (LevelSelectScreen) Client.open(Strings.getTitleText(), LevelSelectScreen.class);
    }

    /** Steps down the list to the first level that fits and returns it. */
    static Level select(LevelSelectScreen s, Pick p) throws Exception {
        // Up to 50 presses of key 8; the assert after the loop fails if no level matched.
        for (int i = 0; i < 50 && !p.ok(s.getCurrentLevel()); i++) {
            Client.press(8);
        }
        assertTrue(p.ok(s.getCurrentLevel()));
        return s.getCurrentLevel();
    }

    /** Waits for the level's match, then leaves it where it is for the room. */
    static void matchStarted() throws Exception {
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                FightScreen f = FightScreen.active;
                // Waits up to 5000 ms for the match screen to be current with a turn assigned,
                // i.e. turnId not negative.
                return f != null && GameCanvas.currentScreen == f && f.turnId >= 0;
            }
        }, 5000);
        FightScreen.active = null;
    }

    @Test
    public void levelsAreStartedWithXuOrLuong() throws Exception {
        Client.start();
        final PlayerInfo me = TerrainMidlet.myInfo;
        LevelSelectScreen s = open();
        Level first = s.getCurrentLevel();
        int n = 0;
        // Walks the whole list once, until the first level comes round again by identity, checking
        // that every entry has at least one price; at least three levels are required.
        do {
            Level l = s.getCurrentLevel();
            assertTrue(l.minReq != -1 || l.maxReq != -1);
            Client.press(8);
            n++;
        } while (s.getCurrentLevel() != first);
        assertTrue(n >= 3);

        // A level sold for xu only: its command pays in xu.
        final long xu = Ahi.xuOf(me);
        final Level x = select(s, new Pick() {
            public boolean ok(Level l) {
                // Takes a level priced in xu alone that the player can afford.
                return l.maxReq == -1 && l.minReq != -1 && l.minReq <= xu;
            }
        });
        // An xu-only level's command carries the first choice label, and select pays minReq xu.
        assertEquals(Strings.getFirstChoiceLabel(), s.primaryCommand.label);
        Client.press(GameCanvas.KEY_SELECT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Ahi.xuOf(me) == xu - x.minReq;
            }
        }, 5000);
        matchStarted();

        // A level with both prices: the Menu offers both, luong is chosen.
        s = open();
        final long luong = Ahi.luongOf(me);
        final Level y = select(s, new Pick() {
            public boolean ok(Level l) {
                return l.minReq != -1 && l.maxReq != -1 && l.maxReq <= luong;
            }
        });
        // With both prices, select opens a menu whose second choice pays maxReq luong, while xu
        // still shows only the first payment.
        Client.press(GameCanvas.KEY_SELECT);
        Client.choose(Strings.getSecondChoiceLabel());
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Ahi.luongOf(me) == luong - y.maxReq;
            }
        }, 5000);
        assertEquals(xu - x.minReq, Ahi.xuOf(me));
        matchStarted();

        // A level without a price offers no command, whatever the level before it offered.
        standin.PlayerState.LevelRec free = new standin.PlayerState.LevelRec();
        free.minReq = free.maxReq = -1;
        free.name = "";
        synchronized (Client.state) {
            Client.state.levels.insertElementAt(free, 1);
        }
        try {
            s = open();
            select(s, new Pick() {
                public boolean ok(Level l) {
                    return l.minReq != -1 && l.maxReq == -1;
                }
            });
            // An xu level sets a command; moving on to the priceless level must clear it.
            assertTrue(s.primaryCommand != null);
            select(s, new Pick() {
                public boolean ok(Level l) {
                    return l.minReq == -1 && l.maxReq == -1;
                }
            });
            assertNull(s.primaryCommand);
        } finally {
            synchronized (Client.state) {
                Client.state.levels.removeElement(free);
            }
        }

        // Exit goes back to the room.
        open();
        // Right soft from the level list returns straight to the room.
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertTrue(GameCanvas.currentScreen instanceof RoomScreen);
    }
}
