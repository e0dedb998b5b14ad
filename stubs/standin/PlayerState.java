/*
 * STAND-IN: not the real game server. The one player's state that StandInServer keeps and answers
 * every request from, with the shops, the other players, the levels and the recipes it starts
 * with.
 */
package standin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PlayerState {
    public static final int MY_ID = 1;

    public String name = "Ng\u01b0\u1eddi ch\u01a1i";
    public long xu = 3000000000L;
    public long luong = 100000;
    public long level = 10;
    public long exp = 250;
    public long expMax = 1000;
    public long freePoints = 50;
    /** Points held in each of the five abilities. */
    public long[] baseStats = {10, 5, 5, 5, 5};
    /** The character in use (0..9). */
    public int activeIndex;
    /** Alternate look on, and the costume item id, per character. */
    public boolean[] altLook = new boolean[10];
    public short[] costume = new short[10];
    /** The player's clan: its id (the others' clan field) and name. */
    public int clan = 0;
    public String clanName = "Bang 1";
    /** Battle speed the client reported, in tenths. */
    public int speed = 10;
    public int nextIndex = 10000;

    /**
     * Battle items by definition id (0..37; the client's shop asks yes/no before buying 36 and 37):
     * name, prices (-1 = not sold that way), owned count.
     */
    public String[] defNames = new String[38];
    public int[] defXu = new int[38];
    public int[] defLuong = new int[38];
    public int[] owned = new int[38];

    /** Special-shop items (ItemRec, stackable materials). */
    public Vector specialItems = new Vector();
    /** Equipment-shop items (ItemRec). */
    public Vector equipShop = new Vector();
    /** Owned items (ItemRec); equipped ones are flagged. */
    public Vector inventory = new Vector();
    public Vector levels = new Vector();
    public Vector recipes = new Vector();
    public Vector others = new Vector();
    /** Player ids in the room. */
    public Vector room = new Vector();

    public PlayerState() {
        for (int i = 0; i < owned.length; i++) {
            defNames[i] = "V\u1eadt ph\u1ea9m " + (i + 1);
            // Item 0 is free; every other is sold for xu (odd), both (even) or luong (multiples of 4).
            defXu[i] = i == 0 ? 0 : (i % 4 == 0 ? -1 : 100 * (i + 1));
            defLuong[i] = i % 2 == 0 && i > 0 ? i + 1 : -1;
            owned[i] = i < 4 || i >= 12 ? 5 : 0;
        }
        for (int k = 1; k <= 8; k++) {
            ItemRec r = material(k, 0);
            // Item 7 is sold for luong only, item 8 for xu only; item 6 is offered with "pick".
            r.priceXu = k == 7 ? -1 : 500 * k;
            r.priceLuong = k == 8 ? -1 : k;
            r.equipped = k == 6;
            r.expireTurns = 30;
            specialItems.addElement(r);
        }
        for (int c = 0; c < 10; c++) {
            for (int cat = 0; cat < 5; cat++) {
                ItemRec r = equipment(200 + cat * 10 + c, cat, c);
                r.slot = (short) equipShop.size();
                equipShop.addElement(r);
            }
        }
        // One shop item with a stat past its record's byte stats, shown from the catalog (0xB8).
        ((ItemRec) equipShop.elementAt(4)).stats[4] = 1234567890L;
        for (int cat = 0; cat < 4; cat++) {
            ItemRec r = owned(equipment(200 + cat * 10, cat, 0));
            r.equipped = true;
        }
        ItemRec vip = owned(equipment(1000, 4, 0));
        vip.name = "VIP";
        vip.stats[0] = 5000000;
        vip.equipped = true;
        ItemRec look = owned(equipment(300, 1, 0));
        look.name = "Trang ph\u1ee5c";
        look.percentMode = 1;
        costume[0] = look.itemId;
        ItemRec better = owned(equipment(210, 1, 0));
        better.name = "Trang b\u1ecb 210+";
        better.stats[1] = 12;
        better.stats[6] = 4;
        owned(equipment(220, 2, 0)).expireTurns = 0;
        owned(equipment(230, 3, 0)).rarity = 99;
        for (int k = 1; k <= 4; k++) {
            inventory.addElement(material(k, 20));
        }
        for (int i = 0; i < 10; i++) {
            LevelRec l = new LevelRec();
            l.number = i + 1;
            l.name = "M\u00e0n " + (i + 1);
            l.minReq = i % 3 == 2 ? -1 : 1000 * (i + 1);
            // Level 9 costs more luong than the player holds.
            l.maxReq = i % 3 == 0 ? -1 : (i == 8 ? 1000000 : i + 1);
            levels.addElement(l);
        }
        for (int i = 0; i < 3; i++) {
            Recipe r = new Recipe();
            r.product = 5 + i;
            r.requiredLevel = 1 + i * 10;
            r.main = 1 + i;
            r.parts = new int[] {2 + i, 3 + i};
            r.need = new int[] {3, 2 + i};
            recipes.addElement(r);
        }
        for (int k = 2; k <= 26; k++) {
            Other o = new Other();
            o.id = k;
            o.name = "Ng\u01b0\u1eddi ch\u01a1i " + k;
            o.type = k % 10;
            o.level = 1 + (k * 7) % 60;
            o.percent = (k * 13) % 100;
            o.online = k % 3 != 0;
            o.honor = (k * 37) % 500;
            o.clan = k % 2;
            o.friend = k % 4 == 0;
            others.addElement(o);
        }
        room.addElement(new Integer(MY_ID));
        room.addElement(new Integer(3));
    }

    ItemRec owned(ItemRec r) {
        r.index = nextIndex++;
        inventory.addElement(r);
        return r;
    }

    static ItemRec material(int id, int count) {
        ItemRec r = new ItemRec();
        r.itemId = (short) id;
        r.name = "Nguy\u00ean li\u1ec7u " + id;
        r.description = "D\u00f9ng \u0111\u1ec3 gh\u00e9p";
        r.stackable = true;
        r.count = count;
        r.index = id;
        r.iconIndex = (short) id;
        return r;
    }

    static ItemRec equipment(int id, int cat, int c) {
        ItemRec r = new ItemRec();
        r.itemId = (short) id;
        r.category = (byte) cat;
        r.subType = (byte) c;
        r.rarity = (byte) (cat * 2 + 1);
        r.iconIndex = (short) (cat * 8 + c % 8);
        r.durability = 1;
        r.expireTurns = 30;
        r.priceXu = 1000 * (cat + 1);
        r.priceLuong = 10 * (cat + 1);
        r.name = "Trang b\u1ecb " + id;
        r.description = "Trang b\u1ecb lo\u1ea1i " + (cat + 1);
        r.count = 1;
        r.stats[cat] = 5 + cat;
        r.stats[5 + (cat + 1) % 5] = 3;
        return r;
    }

    ItemRec find(boolean stackable, int key) {
        for (int i = 0; i < inventory.size(); i++) {
            ItemRec r = (ItemRec) inventory.elementAt(i);
            if (r.stackable == stackable && (stackable ? r.itemId : r.index) == key) {
                return r;
            }
        }
        return null;
    }

    ItemRec special(int itemId) {
        for (int i = 0; i < specialItems.size(); i++) {
            ItemRec r = (ItemRec) specialItems.elementAt(i);
            if (r.itemId == itemId) {
                return r;
            }
        }
        return null;
    }

    int have(int materialId) {
        ItemRec r = find(true, materialId);
        return r == null ? 0 : r.count;
    }

    /** The level as its byte field carries it (1..255). */
    int levelByte() {
        return (int) Math.max(1, Math.min(255, level));
    }

    /** The progress in the level, 0..100. */
    int percent() {
        return (int) (exp * 100 / Math.max(1, expMax));
    }

    /**
     * The parts the client's Ahi.statV builds the stats below from: stat 1's base, then per stat
     * the points, other flat (none), other percent (the alternate look's 5 per worn item) and
     * the factor.
     */
    long[] parts() {
        long[] p = new long[21];
        int worn = 0;
        for (int i = 0; i < inventory.size(); i++) {
            ItemRec r = (ItemRec) inventory.elementAt(i);
            worn += r.equipped && !r.stackable && r.subType == activeIndex ? 1 : 0;
        }
        int[] factor = {10, 1, 15, 20, 15};
        p[0] = 100;
        for (int k = 0; k < 5; k++) {
            p[1 + k] = baseStats[k];
            p[11 + k] = altLook[activeIndex] ? 5 * worn : 0;
            p[16 + k] = factor[k];
        }
        return p;
    }

    /** The five stats of the character in use, by the client's equipment formula. */
    long[] stats() {
        long[] flat = new long[5];
        long[] pct = new long[5];
        for (int i = 0; i < inventory.size(); i++) {
            ItemRec r = (ItemRec) inventory.elementAt(i);
            if (r.equipped && !r.stackable && r.subType == activeIndex) {
                for (int j = 0; j < 5; j++) {
                    flat[j] += r.stats[j];
                    pct[j] += r.stats[5 + j] + (altLook[activeIndex] ? 5 : 0);
                }
            }
        }
        long[] s = new long[5];
        s[0] = 1000 + baseStats[0] * 10 + flat[0] * 10 + (1000 + baseStats[0]) * pct[0] / 100;
        s[1] = 100 * (100 + pct[1]) / 100 + flat[1] + baseStats[1];
        int[] mul = {0, 0, 15, 20, 15};
        for (int j = 2; j < 5; j++) {
            s[j] = (flat[j] + baseStats[j]) * mul[j];
            s[j] += s[j] * pct[j] / 100;
        }
        return s;
    }

    /** One item as Item.read reads it; the byte stats are the 64-bit ones clamped. */
    public static class ItemRec {
        public short itemId;
        public byte category, type, subType, rarity;
        public short iconIndex;
        public byte durability, percentMode, expireTurns;
        public int priceXu, priceLuong, index;
        public short slot;
        public String name = "", description = "";
        public int count = 1;
        public boolean equipped, stackable;
        /** 5 flat then 5 percent. */
        public long[] stats = new long[10];

        ItemRec copy() {
            ItemRec r = new ItemRec();
            r.itemId = itemId;
            r.category = category;
            r.type = type;
            r.subType = subType;
            r.rarity = rarity;
            r.iconIndex = iconIndex;
            r.durability = durability;
            r.percentMode = percentMode;
            r.expireTurns = expireTurns;
            r.priceXu = priceXu;
            r.priceLuong = priceLuong;
            r.index = index;
            r.slot = slot;
            r.name = name;
            r.description = description;
            r.count = count;
            r.stackable = stackable;
            r.stats = stats.clone();
            return r;
        }

        void write(DataOutputStream d) throws IOException {
            d.writeShort(itemId);
            d.writeByte(category);
            d.writeByte(type);
            d.writeByte(subType);
            d.writeByte(rarity);
            d.writeShort(iconIndex);
            d.writeByte(durability);
            d.writeByte(percentMode);
            d.writeByte(expireTurns);
            d.writeInt(priceXu);
            d.writeInt(priceLuong);
            d.writeInt(index);
            d.writeShort(slot);
            d.writeUTF(name);
            d.writeUTF(description);
            d.writeInt(count);
            d.writeBoolean(equipped);
            d.writeBoolean(stackable);
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < 5; i++) {
                    d.writeByte(clampByte(stats[i]));
                    d.writeByte(clampByte(stats[5 + i]));
                }
            }
            // Part regions in the character's 256x256 sprite sheet, sized as Item.drawInSlot.
            int w = subType == 3 ? 30 : (subType == 6 ? 29 : (subType == 7 ? 32 : 24));
            int h = subType == 3 || subType == 7 ? 32 : 24;
            for (int p = 0; p < 6; p++) {
                d.writeShort(p * 40);
                d.writeShort(category * 48);
                d.writeByte(w);
                d.writeByte(h);
                d.writeByte(0);
                d.writeByte(0);
            }
        }

        static int clampByte(long v) {
            return v > 127 ? 127 : (v < -128 ? -128 : (int) v);
        }
    }

    public static class LevelRec {
        public int number;
        public String name;
        public int minReq, maxReq, best;
    }

    /** A product material made from a main material and other materials in given counts. */
    public static class Recipe {
        public int product, requiredLevel, main;
        public int[] parts, need;
    }

    public static class Other {
        public int id, type, level, percent, honor, clan;
        public long xu;
        public String name;
        public boolean online, friend;
    }
}
