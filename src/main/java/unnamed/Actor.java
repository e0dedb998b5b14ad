package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A character's set of equipped items, one per category (slots 0..4), and the template actor of
 * each character type.
 */
public final class Actor {

    private static final Actor[] templates = new Actor[10];
    /** Item id recorded per (character, category). */
    private static final short[][] stats = new short[10][5];

    public Item[] slots = new Item[5];
    /** Base attack of the character type. */
    public int baseValue = 100;

    public static Actor getActor(int character) {
        if (templates[character] == null) {
            templates[character] = new Actor();
        }
        return templates[character];
    }

    public static void setStat(byte character, byte category, short itemId) {
        stats[character][category] = itemId;
    }

    /**
     * A new item of this character and category, with its icon and sprite regions copied from the
     * known item of that id; null for a negative id (an empty slot).
     */
    public static Item createItem(byte subType, byte category, short itemId) {
        if (itemId < 0) {
            return null;
        }
        Item it = new Item();
        for (int i = 0; i < EquipmentScreen.allItems.size(); i++) {
            Item src = (Item) EquipmentScreen.allItems.elementAt(i);
            if (src.itemId == itemId && src.category == category && src.valuesLow != null) {
                it.copyFrom(src);
                break;
            }
        }
        if (it.valuesLow == null) {
            short[] s = new short[6];
            byte[] b = new byte[6];
            it = new Item(itemId, category, s, s, b, b, b, b, (short) 0, (byte) 0);
        }
        it.subType = subType;
        return it;
    }

    /**
     * The plain body: slot 0, slot 4, the face, then slots 1 to 3, each covering the earlier ones.
     * dir is the transform (0, or 2 to mirror) and frame the part row 0..5.
     */
    public void ahiPaint(Graphics g, int dir, int frame, int x, int y) {
        part(g, 0, dir, frame, x, y);
        part(g, 4, dir, frame, x, y);
        for (int i = 0; i < 5; i++) {
            if (slots[i] != null) {
                AhiVip.face(g, slots[i].subType, dir, frame, x, y);
                break;
            }
        }
        for (int i = 1; i < 4; i++) {
            part(g, i, dir, frame, x, y);
        }
    }

    private void part(Graphics g, int slot, int dir, int frame, int x, int y) {
        if (slots[slot] != null) {
            try {
                slots[slot].drawInSlot(g, dir, frame, x, y);
            } catch (RuntimeException e) {
                // A region outside the sprite sheet draws nothing.
            }
        }
    }
}
