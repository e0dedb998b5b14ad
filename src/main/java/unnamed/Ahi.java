/*
 * Static helper layer for a J2ME game client, reached through public static methods that take the
 * screen or object they work on. It runs quantity dialogs for bulk buying and sends the purchase
 * packets. It also peeks at optional trailers on incoming streams, recognised by magic ints, to
 * keep 64-bit hp, money, level and stats, and shows these in place of the int fields while those
 * still match. A speed setting and a server turbo value turn elapsed time into extra fight updates
 * per frame. Inventory and shop grids get a screen-fitted layout that switches to a fixed one
 * after any throwable.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static members, so all state here is shared by every screen that calls in; the
 * private constructor keeps it from being instantiated.
 */
public final class Ahi {

    private Ahi() {
    }

    /**
     * The second copy is shifted one pixel across the line's major axis: down for mostly
     * horizontal lines, right for mostly vertical ones. E.g. (0,0)-(10,3): |dx| 10 is at least
     * |dy| 3, so the extra line runs (0,1)-(10,4).
     */
    public static void kgLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        int dx = x2 - x1;
        int dy = y2 - y1;
        // A parallel line offset by 1 pixel gives a thick line.
        if (Math.abs(dx) >= Math.abs(dy)) {
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        } else {
            g.drawLine(x1 + 1, y1, x2 + 1, y2);
        }
    }

    /**
     * Concatenation through StringBuffer; a null argument is appended as the text null.
     */
    static String str(String a, String b) {
        return new StringBuffer().append(a).append(b).toString();
    }

    static String str(String a, String b, String c) {
        return new StringBuffer().append(a).append(b).append(c).toString();
    }

    /**
     * Formats a number with '.' thousands separators.
     */
    static String fmt(long v) {
        // The magnitude is formatted on its own and the sign is written first.
        String digits = String.valueOf(v < 0 ? -v : v);
        StringBuffer sb = new StringBuffer();
        if (v < 0) {
            sb.append('-');
        }
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            // A separator goes before position i when the digits left from i are a multiple of
            // three: for 1234567 (length 7) dots land before i=1 and i=4, giving 1.234.567.
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Counts how many units the balance buys by integer division, e.g. balance 250 at price 100
     * gives 2. A price of zero or less is treated as unlimited (Integer.MAX_VALUE as a long),
     * which callers then cap; a balance of zero or less gives 0 before any division happens.
     */
    static long afford(int balance, int price) {

        if (price <= 0) {
            return 2147483647L;
        }
        if (balance <= 0) {
            return 0;
        }
        return balance / price;

    }

    /**
     * Opens the one shared input dialog with the given title; ok runs on confirm and a Close
     * action is passed for cancel. A suggestion of zero or less is not written into the field, so
     * levelOk, which passes 0, gets no prefilled number. The dialog is published as
     * GameCanvas.activeDialog only after open has been called on it.
     */
    static void ask(String title, long suggest, Action ok) {
        DialogPopup d = GameCanvas.inputDialog;
        d.open(title, ok, new Close(), 1);
        if (suggest > 0) {
            d.input.setText(String.valueOf(suggest));
        }
        GameCanvas.activeDialog = d;

    }

    /**
     * Reads the quantity the player typed into the shared dialog.
     */
    static long readNum() {
        String t = GameCanvas.inputDialog.input.getText();
        if (t == null) {
            return 0;
        }
        long v = 0;
        int digits = 0;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // Every non-digit is skipped, including a minus sign or a separator, so "-5" reads as
            // 5 and "1.000" as 1000.
            if (c < '0' || c > '9') {
                continue;
            }
            // Only the first 18 digits are accumulated; longer input saturates.
            if (digits < 18) {
                // Subtracting 48 turns the character into its digit value, since '0' is 48.
                v = v * 10 + (c - 48);
            }
            digits++;
        }
        // Nineteen or more digits give Long.MAX_VALUE, while eighteen nines still fit in a long.
        // Empty or digit-free text gives 0, which every quantity action treats as "do nothing and
        // keep the dialog open".
        return digits > 18 ? Long.MAX_VALUE : v;
    }

    /**
     * Cancel action handed to the shared dialog by ask; it only closes the dialog.
     */
    static final class Close implements Action {

        public void perform() {
            GameCanvas.closeDialog();
        }
    }

    /**
     * Pass-through to AhiVip.paint with the same arguments.
     */
    public static void equipPaint(Actor a, Graphics g, int cx, int cy, int r, int g0) {
        AhiVip.paint(a, g, cx, cy, r, g0);
    }

    /**
     * Marks that a shot belongs to the current turn; tick stops running extra auto-play steps
     * while shotTurn is set.
     */
    public static void onFire(FaceSheets p) {
        shotTurn = true;
    }

    /**
     * Set by onFire and by command 22 while auto play is on; cleared by commands 24, 20, 50 and 37
     * in vipMsg.
     */
    static boolean shotTurn;

    /**
     * Looks at each incoming packet before normal handling: some commands set or clear shotTurn,
     * three frame types are parsed here and consumed, and every other packet, including null, goes
     * on to AhiVip.onMsg. Commands that only change shotTurn still reach AhiVip.onMsg.
     */
    public static void vipMsg(Session s, Packet p) {
        if (p != null) {
            byte c = p.command;
            if (c == 22) {
                if (AutoPlay.isOn()) {
                    shotTurn = true;
                }
            } else if (c == 24 || c == 20 || c == 50 || c == 37) {
                // A turn change also zeroes the carry used by powSteps, so a new power charge
                // starts without a leftover remainder.
                shotTurn = false;
                powAcc = 0;
            }
        }
        // Turbo, equipment-stat and catalog frames return here and are not passed to AhiVip.onMsg.
        if (p != null && p.command == TURBO_CMD) {
            readTurbo(p.readStream());
            return;
        }
        // Equipment-stat frame: real per-item attributes.
        if (p != null && p.command == EQUIP64_CMD) {
            readEquipStats(p.readStream());
            return;
        }
        // Catalog frame: per (category, sub kind, item id) attributes for the shop.
        if (p != null && p.command == CATALOG64_CMD) {
            readCatalogStats(p.readStream());
            return;
        }
        AhiVip.onMsg(s, p);
    }

    /**
     * Upper bound on one equipment purchase in equipAsk, against MAX_BUY for the special shop.
     */
    static final int MAX_EQUIP = 100;

    /** Cache: item key (Integer) -> long[10] real stats. */
    static final Hashtable realEq = new Hashtable();
    /** Bumped on every stat update; lets pages invalidate their cached bases. */
    static int statSeq;

    /**
     * A clear flag of 1 drops every cached entry first, so a full resend replaces the table, while
     * any other value patches it. Each record is read in full before it is stored or removed,
     * which keeps the stream aligned on the next record.
     */
    static void readEquipStats(DataInputStream d) {
        try {
            // [clearFirst:byte][n:short] then n * [key:int][10 longs]
            boolean clearFirst = d.readByte() == 1;
            int n = d.readShort();
            if (clearFirst) {
                realEq.clear();
            }
            for (int i = 0; i < n; i++) {
                int slot = d.readInt();
                long[] st = new long[10];
                // Only entries with a value outside the byte range are kept;
                // the rest fall back to the item's own stats.
                boolean exact = false;
                for (int k = 0; k < 10; k++) {
                    st[k] = d.readLong();
                    if (st[k] > 127 || st[k] < -128) {
                        exact = true;
                    }
                }
                Integer key = new Integer(slot);
                // An all-small record removes any older entry for the key, so the item falls back
                // to its own stats. E.g. values {5, 0, ...} remove the key, while {200, 0, ...}
                // store it.
                if (exact) {
                    realEq.put(key, st);
                } else {
                    realEq.remove(key);
                }
            }
            // statSeq moves only after the whole frame is read; if the frame breaks midway, the
            // records applied before the break stay and statSeq is not bumped.
            statSeq++;
        } catch (Throwable ignore) {
            /* truncated frame: keep current cache */
        }
    }

    /**
     * Catalog stats keyed by catKey; each catalog frame empties it before refilling, and shopAttr
     * reads it.
     */
    static final Hashtable realCat = new Hashtable();

    /**
     * Packs the category into the top byte, the sub kind into the next byte and the item id into
     * the low 16 bits: cat 2, sub 1, id 300 gives 0x0201012C. Masking first stops a negative byte
     * from sign-extending into the other fields.
     */
    static Integer catKey(int cat, int sub, int itemId) {
        return new Integer((cat & 0xFF) << 24 | (sub & 0xFF) << 16 | (itemId & 0xFFFF));
    }

    /**
     * Unlike the equipment frame, this one clears the table unconditionally and stores every
     * record, even all-zero ones. A short read ends the loop with only the records read so far
     * present.
     */
    static void readCatalogStats(DataInputStream d) {
        try {
            // Layout: [n:short] then n times [cat:byte][subKind:byte][itemId:short][10 longs].
            int n = d.readShort();
            realCat.clear();
            for (int i = 0; i < n; i++) {
                byte cat = d.readByte();
                byte subKind = d.readByte();
                short iid = d.readShort();
                long[] st = new long[10];
                for (int k = 0; k < 10; k++) {
                    st[k] = d.readLong();
                }
                realCat.put(catKey(cat, subKind, iid), st);
            }
        } catch (Throwable ignore) {
            /* truncated frame */
        }
    }

    /**
     * Shop attribute text for an item: real stats from the catalog frame when
     * present, else the item's own text.
     */
    public static String shopAttr(Item def) {
        // The hash lookup is skipped while no catalog frame has filled the table.
        long[] st = (realCat.isEmpty() || def == null) ? null
                : (long[]) realCat.get(catKey(def.category, def.subType, def.itemId));
        if (st == null) {
            return def.ahiShop0();
        }
        String[] nm = {Strings.stat0(), Strings.stat1(), Strings.stat2(),
            Strings.stat3(), Strings.stat4()};
        StringBuffer sb = new StringBuffer();
        // The first five longs are flat bonuses, each written as name plus a signed value followed
        // by a space; zero entries are left out.
        for (int j = 0; j < 5; j++) {
            if (st[j] != 0) {
                if (j > 0) {
                    sb.append(' ');
                }
                plus(sb.append(nm[j]), st[j]).append(' ');
            }
        }
        // The last five are percentage bonuses for the same five names, and the fifth has no
        // trailing space. E.g. st[0]=1500 and st[5]=10 give "S0 +1.500  S0 +10% ", where S0 is the
        // text of Strings.stat0().
        for (int j = 0; j < 5; j++) {
            if (st[5 + j] != 0) {
                plus(sb.append(' ').append(nm[j]), st[5 + j]).append(j < 4 ? "% " : "%");
            }
        }
        return sb.toString();
    }

    /** Cached real stats for an item, or null to fall back. */
    static long[] realOf(Item it) {
        if (it == null || realEq.isEmpty()) {
            return null;
        }
        // Keyed by the item's index, the same keys that readEquipStats stores from its slot ints.
        return (long[]) realEq.get(new Integer(it.index));
    }

    /**
     * Appends a signed magnitude with dot separators: -2500 gives " -2.500", 7 gives " +7", and 0
     * gives " +0".
     */
    static StringBuffer plus(StringBuffer sb, long v) {
        return sb.append(v < 0 ? " -" : " +").append(fmt(v < 0 ? -v : v));
    }

    /**
     * Detail line for an owned item: cached real stats when present, else the item's own bonuses,
     * followed by an expiry part and a durability part.
     */
    public static String itemAttr(Item it) {
        long[] st = realOf(it);
        if (st == null) {
            // The fallback copies bonusFlat into slots 0-4 and bonusPercent into 5-9, the same
            // layout as realEq; a missing or short array contributes 0.
            st = new long[10];
            for (int j = 0; j < 5; j++) {
                st[j] = it.bonusFlat != null && j < it.bonusFlat.length ? it.bonusFlat[j] : 0L;
                st[5 + j] = it.bonusPercent != null && j < it.bonusPercent.length ? it.bonusPercent[j] : 0L;
            }
        }
        String[] nm = {Strings.stat0(), Strings.stat1(), Strings.stat2(),
            Strings.stat3(), Strings.stat4()};
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < 5; j++) {
            if (st[j] != 0) {
                if (j > 0) {
                    sb.append(' ');
                }
                plus(sb.append(nm[j]), st[j]).append('.');
            }
        }
        for (int j = 0; j < 5; j++) {
            if (st[5 + j] != 0) {
                plus(sb.append(' ').append(nm[j]), st[5 + j]).append("%.");
            }
        }
        // A non-zero expireTurns prints that count after daysLabel, while zero prints a fixed text
        // instead.
        if (it.expireTurns != 0) {
            sb.append(' ').append(Strings.daysLabel()).append(": ").append(it.expireTurns).append('.');
        } else {
            sb.append(" H\u1ebft h\u1ea1n s\u1eed d\u1ee5ng .");
        }
        return sb.append(' ').append(Strings.tierLabel()).append(' ').append(it.durability).append('.').toString();
    }

    /**
     * Every packet sent by this class goes through the NetHub singleton's connection.
     */
    static void send(Packet p) {
        NetHub.getInstance().connection.send(p);
    }

    /**
     * Cap on one special-shop purchase; itemMua uses the same 100000 written inline.
     */
    static final int MAX_BUY = 100000;
    /**
     * Command bytes of the 64-bit equipment and catalog stat frames handled in vipMsg.
     */
    static final byte EQUIP64_CMD = (byte) 0xB9;
    static final byte CATALOG64_CMD = (byte) 0xB8;

    /**
     * Prompt title holding the item name (empty for null) and the formatted maximum, so a cap of
     * 100000 appears as 100.000.
     */
    static String title(String name, long max) {
        return new StringBuffer().append("Mua nhi\u1EC1u ").append(name == null ? "" : name)
                .append(" (t\u1ED1i \u0111a ").append(fmt(max)).append(")").toString();
    }

    /**
     * The total is price times count in long, so 2,000,000 at 5,000 units does not wrap. Unit 0
     * uses the xu label and any other unit the luong label; the count and name appear only for
     * counts above 1.
     */
    static String confirmText(int price, long count, int unit, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(Strings.buyPrefix()).append(fmt((long) price * count)).append(" ").append(unit == 0 ? Strings.xuUnit() : Strings.luongUnit());
        if (count > 1) {
            sb.append(" (").append(fmt(count)).append(" ")
                    .append(name == null ? "" : name).append(")");
        }
        return sb.toString();
    }

    /**
     * Puts a resume entry first and a speed entry second, ahead of the items already in the
     * vector, then shows the menu. The speed label shows the saved base speed, not a turbo
     * override.
     */
    public static void fightMenu(GameMenu menu, Vector items) {
        items.insertElementAt(new MenuItem(Strings.resumeText(), new Resume()), 0);
        items.insertElementAt(new MenuItem(str("T\u1ed0C \u0110\u1ed8 TR\u1eacN: ", speedUp(baseSpeed())), new SpeedMenu()),
                1);
        menu.show(items);
    }

    static final class Resume implements Action {

        public void perform() {
        }
    }

    /**
     * Allowed speeds in tenths: 10 is 1.0x and 150 is 15.0x. baseSpeed accepts only these values
     * from settings, and cfgKeys and SpeedMenu step through this list.
     */
    static final int[] SPEEDS = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 150, 200};
    /**
     * -1 means not loaded yet; baseSpeed fills it on first use.
     */
    static int speedTenths = -1;
    /**
     * Screen seen on the previous tick; a change triggers report, and for a RoomScreen also
     * turboReq.
     */
    static BaseScreen lastScr;
    /**
     * Time of the last speed report; on a screen change tick skips the report if one went out
     * within 3 s.
     */
    static long lastReport;
    static final byte TURBO_CMD = -73;
    /**
     * Turbo banner lines, the time they arrived and the server speed; both banner and turboSpeed
     * are honoured only for 30 s after turboAt.
     */
    static String[] turboLines;
    static long turboAt;
    static int turboSpeed;

    /**
     * Formats tenths as a multiplier with a comma decimal: 10 gives "x1", 15 gives "x1,5", 200
     * gives "x20".
     */
    static String speedText(int tenths) {
        StringBuffer sb = new StringBuffer("x").append(tenths / 10);
        if ((tenths % 10) != 0) {
            sb.append(',').append(tenths % 10);
        }
        return sb.toString();
    }

    /**
     * Same format as speedText but with an uppercase X, used for menu labels.
     */
    static String speedUp(int tenths) {
        StringBuffer sb = new StringBuffer("X").append(tenths / 10);
        if ((tenths % 10) != 0) {
            sb.append(',').append(tenths % 10);
        }
        return sb.toString();
    }

    /**
     * Stores the base speed and clears tickAcc, so credit built up at the old speed does not carry
     * into the new one. It then saves the value to settings and reports it to the server.
     */
    static void setSpeed(int tenths) {
        speedTenths = tenths;
        tickAcc = 0;
        Settings.writeInt("speed", tenths);
        report();
    }

    /**
     * Draws a label and the current base speed, centred, at a fixed offset below the canvas
     * middle; it shows the base speed and not a turbo override.
     */
    public static void cfgPaint(ConfigScreen p, Graphics g) {
        int x0 = GameCanvas.centerX - 50;
        int y0 = GameCanvas.halfHeight - 60 + 2 * BaseScreen.barHeight + 14 + 81;
        TextRenderer.plain.drawString(g, "T\u1ed1c \u0111\u1ed9 tr\u1eadn:", x0, y0, 0);
        TextRenderer.plain.drawString(g, speedText(baseSpeed()), GameCanvas.centerX, y0 + 14, 2);
    }

    public static void drawStr(TextRenderer f, Graphics g, String s, int x0, int y0, int align) {
        if (s != null) {
            f.ahiDrawString0(g, s, x0, y0, align);
        }
    }

    /**
     * Adds a fifth row (step 4) to the config screen's key navigation. Key 8 from row 3 and key 2
     * from row 0 move onto it; on it, 8 goes to row 0, 2 goes to row 3, and 4 or 6 cycle through
     * SPEEDS. Each handled key flag is cleared so the same press is not handled twice.
     */
    public static void cfgKeys(ConfigScreen p) {
        boolean[] k = GameCanvas.keyPressed;
        int o = p.step;
        // Any step beyond 4 is pulled back to 4.
        if (o > 4) {
            p.step = o = 4;
        }
        if (o == 3 && k[8]) {
            k[8] = false;
            p.step = 4;
            BaseScreen.click();
        } else if (o == 0 && k[2]) {
            k[2] = false;
            p.step = 4;
            BaseScreen.click();
        } else if (o == 4) {
            if (k[8]) {
                k[8] = false;
                p.step = 0;
                BaseScreen.click();
            } else if (k[2]) {
                k[2] = false;
                p.step = 3;
                BaseScreen.click();
            } else if (k[4] || k[6]) {
                int d = k[6] ? 1 : -1;
                k[4] = false;
                k[6] = false;
                // idx starts at 0 in case the current speed matches no entry.
                int idx = 0, cur = baseSpeed();
                for (int i = 0; i < SPEEDS.length; i++) {
                    if (SPEEDS[i] == cur) {
                        idx = i;
                    }
                }
                // Stepping wraps: 4 from 10 goes to 200, and 6 from 200 goes back to 10.
                idx += d;
                if (idx < 0) {
                    idx = SPEEDS.length - 1;
                }
                if (idx >= SPEEDS.length) {
                    idx = 0;
                }
                setSpeed(SPEEDS[idx]);
                BaseScreen.click();
            }
        }
    }

    /**
     * Buy flow for the item shop. A first press (shop not dirty) works out how many the player can
     * afford and asks for a quantity; once ItemQty has set dirty, the next press goes straight to
     * the payment step.
     */
    public static void itemMua(ItemPage p) {
        ItemShop m = p.shop;
        ItemDef d = ItemShop.getSelectedItem();
        if (d == null) {
            return;
        }
        if (!m.dirty) {
            // Items 36 and 37 are bought one at a time after a yes/no prompt.
            if (d.defId == 36 || d.defId == 37) {
                ItemShop.goldAmount = 1;
                GameCanvas.showConfirm(Strings.buyQuestion(), new ConfirmBuy(p), new CancelBuy(p));
                return;
            }
            // Free items stop here without any prompt.
            if (d.isFree) {
                return;
            }
            PlayerInfo pv = TerrainMidlet.myInfo;
            long maxQ = 0;
            // maxQ is the larger count affordable in either currency, since payment may later use
            // either one. E.g. xu 1000 at price 300 gives 3, luong 50 at price 20 gives 2, so maxQ
            // is 3.
            if (d.priceXu > 0) {
                maxQ = afford(pv.xu, d.priceXu);
            }
            if (d.priceLuong > 0) {
                maxQ = Math.max(maxQ, afford(pv.luong, d.priceLuong));
            }
            // With no positive price in either currency, only the 100000 cap limits the quantity.
            if (d.priceXu <= 0 && d.priceLuong <= 0) {
                maxQ = 100000;
            }
            long cap = Math.min(100000, maxQ);
            if (cap <= 0) {
                GameCanvas.showMessage(Strings.notEnoughMoney());
                return;
            }
            // The field is prefilled with 1, and ItemQty clamps the typed value to cap.
            ask(title(d.defName, cap), 1, new ItemQty(p, (int) cap));
        } else {
            itemPayStep(p);
        }
    }

    /**
     * With both prices offered (a price of -1 counts as not offered) the player picks the currency
     * from a two-item list. With one price, pay is called directly with 0 for xu or 1 for luong.
     * With neither, nothing happens.
     */
    static void itemPayStep(ItemPage p) {
        ItemShop m = p.shop;
        ItemDef d = ItemShop.getSelectedItem();
        if (d == null) {
            return;
        }
        if (d.priceXu != -1 && d.priceLuong != -1) {
            Vector opts = new Vector();
            opts.addElement(new MenuItem(Strings.payXuText(), new PayXuOption(p)));
            opts.addElement(new MenuItem(Strings.payLuongText(), new PayLuongOption(p)));
            GameCanvas.choiceMenu.showList(opts, 2);

        } else if (d.priceXu != -1) {
            m.pay((byte) 0, d.defId, (byte) 1);
        } else if (d.priceLuong != -1) {
            m.pay((byte) 1, d.defId, (byte) 1);
        }

    }

    /**
     * Confirm action for the item quantity dialog: a value below 1 keeps the dialog open, and a
     * larger one is clamped to max. It then marks the shop dirty, stores the count and moves on to
     * the payment step.
     */
    static final class ItemQty implements Action {

        private final ItemPage self;
        private final int max;

        ItemQty(ItemPage self, int max) {
            this.self = self;
            this.max = max;
        }

        public void perform() {
            long v = readNum();
            if (v < 1) {
                return;
            }
            if (v > max) {
                v = max;
            }
            GameCanvas.closeDialog();
            self.shop.dirty = true;
            // goldAmount carries the chosen count to itemPay, which prefers it over the packet's
            // byte count.
            ItemShop.goldAmount = (int) v;
            itemPayStep(self);
        }
    }

    /**
     * Sends purchase packet 72 after checking funds in the chosen currency (p 0 is xu, any other
     * value luong). On success it resets the shop counts, closes the dialog and clears dirty, so
     * the next press starts a fresh quantity prompt.
     */
    public static void itemPay(ItemShop m, byte p, byte c, byte q) {

        // q & 255 reads the byte as unsigned, so (byte) 200 becomes 200 rather than -56; the
        // result is at least 1.
        int n = (ItemShop.goldAmount > 0) ? ItemShop.goldAmount : (q & 255);
        if (n < 1) {
            n = 1;
        }
        ItemDef d = ItemShop.getItem(c);
        if (d == null) {
            return;
        }

        PlayerInfo pv = TerrainMidlet.myInfo;
        long price = (p == 0) ? d.priceXu : d.priceLuong;
        long money = (p == 0) ? pv.xu : pv.luong;
        // price is a long, so the product cannot wrap even at 100000 items; a negative price
        // counts as not enough money.
        if (price < 0 || price * n > money) {
            GameCanvas.showMessage(Strings.notEnoughMoney());
            return;
        }

        Packet p1 = new Packet((byte) 72);
        try {
            DataOutputStream dos = p1.writeStream();
            dos.writeByte(p);
            dos.writeByte(c);
            // The byte field saturates at 127 and the int that follows carries the exact count, so
            // 300 is written as 127 then 300.
            dos.writeByte(n > 127 ? 127 : n);
            dos.writeInt(n);
        } catch (Exception exc) {
        }
        send(p1);

        // Counts are reset only once the packet has gone out, not on the early returns above.
        ItemShop.resetCounts();

        GameCanvas.closeDialog();
        m.dirty = false;

    }

    /**
     * Works out how many of the current special item the player can afford in the chosen unit,
     * capped at MAX_BUY, and opens the quantity dialog. The name comes from getCurrentItem and the
     * prices from the currentItem field, and both must be non-null. A negative price returns
     * silently, while an unaffordable one shows the not-enough-money message.
     */
    public static void specialAsk(SpecialShop m, int unit) {
        Item it = m.getCurrentItem();
        Item d = m.currentItem;
        if (it == null || d == null) {
            return;
        }
        int price = unit == 0 ? d.priceXu : d.priceLuong;
        if (price < 0) {
            return;
        }
        PlayerInfo pv = TerrainMidlet.myInfo;
        int money = unit == 0 ? pv.xu : pv.luong;
        long cap = Math.min((long) MAX_BUY, afford(money, price));
        if (cap <= 0) {
            GameCanvas.showMessage(Strings.notEnoughMoney());
            return;
        }
        // The previous useCount is suggested when it is above 1; otherwise 1.
        long sug = m.useCount > 1 ? m.useCount : 1;
        ask(title(it.name, cap), sug, new SpecialQty(m, unit, (int) cap));
    }

    /**
     * With both prices offered the player picks a unit first. Otherwise the prompt opens in xu
     * when xu is offered, else in luong, where a price of -1 makes specialAsk return.
     */
    public static void specialPick(SpecialShop m) {
        Item d = m.currentItem;
        if (d == null) {
            return;
        }
        if (d.priceXu != -1 && d.priceLuong != -1) {
            Vector opts = new Vector();
            opts.addElement(new MenuItem(Strings.payXuText(), new SpecialUnit(m, 0)));
            opts.addElement(new MenuItem(Strings.payLuongText(), new SpecialUnit(m, 1)));
            GameCanvas.choiceMenu.showList(opts, 2);

        } else {
            specialAsk(m, d.priceXu != -1 ? 0 : 1);
        }
    }

    /**
     * Menu action that carries the chosen unit into specialAsk.
     */
    static final class SpecialUnit implements Action {

        private final SpecialShop shop;
        private final int unit;

        SpecialUnit(SpecialShop shop, int unit) {
            this.shop = shop;
            this.unit = unit;
        }

        public void perform() {
            specialAsk(shop, unit);
        }
    }

    /**
     * Clamps the typed count like ItemQty, records it on the shop and the item for display, then
     * asks for confirmation with the total cost; SpecialSend runs on yes.
     */
    static final class SpecialQty implements Action {

        private final SpecialShop shop;
        private final int unit;
        private final int max;

        SpecialQty(SpecialShop shop, int unit, int max) {
            this.shop = shop;
            this.unit = unit;
            this.max = max;
        }

        public void perform() {
            long v = readNum();
            if (v < 1) {
                return;
            }
            if (v > max) {
                v = max;
            }
            // The dialog closes before the item lookups, so a missing item at this point ends with
            // no dialog and no confirmation.
            GameCanvas.closeDialog();
            Item it = shop.getCurrentItem();
            Item d = shop.currentItem;
            if (it == null || d == null) {
                return;
            }
            shop.useCount = (int) v;
            it.displayCount = (int) v;
            int price = unit == 0 ? d.priceXu : d.priceLuong;
            GameCanvas.showConfirm(confirmText(price, v, unit, it.name),
                    new SpecialSend(shop, unit, (int) v));
        }
    }

    /**
     * Shows the sending message, clears the item's display count and sends the purchase.
     */
    static final class SpecialSend implements Action {

        private final SpecialShop shop;
        private final int unit;
        private final int n;

        SpecialSend(SpecialShop shop, int unit, int n) {
            this.shop = shop;
            this.unit = unit;
            this.n = n;
        }

        public void perform() {
            GameCanvas.showMessage(Strings.sendingText());
            Item it = shop.getCurrentItem();
            if (it == null) {
                return;
            }
            it.displayCount = 0;
            // Packet 0xfd layout: a 1, the unit byte, the item id as one byte (only its low 8 bits
            // are written), then the count capped to a byte and the full count as an int.
            Packet p = new Packet((byte) 0xfd);
            try {
                DataOutputStream w = p.writeStream();
                w.writeByte(1);
                w.writeByte(unit);
                w.writeByte(it.itemId);
                w.writeByte(n > 127 ? 127 : n); // byte count, capped
                w.writeInt(n); // full count
            } catch (Exception e) {
            }
            send(p);
        }
    }

    /**
     * Same steps as specialAsk for the equipment grid, but capped at MAX_EQUIP and always
     * suggesting 1.
     */
    public static void equipAsk(ItemGridScreen p, int unit) {
        Item it = p.getSelectedItem();
        Item d = p.selectedItem;
        if (it == null || d == null) {
            return;
        }

        int price = unit == 0 ? d.priceXu : d.priceLuong;
        if (price < 0) {
            return;
        }
        PlayerInfo pv = TerrainMidlet.myInfo;
        int money = unit == 0 ? pv.xu : pv.luong;
        long cap = Math.min((long) MAX_EQUIP, afford(money, price));

        if (cap <= 0) {
            GameCanvas.showMessage(Strings.notEnoughMoney());
            return;
        }
        ask(title(it.name, cap), 1, new EquipQty(p, unit, (int) cap));
    }

    /**
     * Clamps the count like the other quantity actions and asks for confirmation; unlike
     * SpecialQty it stores nothing on the item or the screen.
     */
    static final class EquipQty implements Action {

        private final ItemGridScreen shop;
        private final int unit;
        private final int max;

        EquipQty(ItemGridScreen shop, int unit, int max) {
            this.shop = shop;
            this.unit = unit;
            this.max = max;
        }

        public void perform() {

            long v = readNum();
            if (v < 1) {
                return;
            }
            if (v > max) {
                v = max;
            }
            GameCanvas.closeDialog();
            Item it = shop.getSelectedItem();
            Item d = shop.selectedItem;
            if (it == null || d == null) {
                return;
            }
            int price = unit == 0 ? d.priceXu : d.priceLuong;
            GameCanvas.showConfirm(confirmText(price, v, unit, it.name),
                    new EquipSend(shop, unit, (int) v));

        }
    }

    /**
     * Sends packet 0x68 with a 0, the item's slot as a short, the unit byte and the count as an
     * int; unlike SpecialSend there is no byte copy of the count.
     */
    static final class EquipSend implements Action {

        private final ItemGridScreen shop;
        private final int unit;
        private final int n;

        EquipSend(ItemGridScreen shop, int unit, int n) {
            this.shop = shop;
            this.unit = unit;
            this.n = n;
        }

        public void perform() {
            GameCanvas.showMessage(Strings.sendingText());
            Item it = shop.getSelectedItem();
            if (it == null) {
                return;
            }
            Packet p = new Packet((byte) 0x68);
            try {
                DataOutputStream w = p.writeStream();
                w.writeByte(0);
                w.writeShort(it.slot);
                w.writeByte(unit);
                w.writeInt(n);

            } catch (Exception e) {
            }
            send(p);
        }
    }

    /**
     * Any non-zero pending allocation sends the player to the screen's confirm and cancel dialog,
     * and the typed-amount prompt is skipped. Otherwise it asks how many free points to add to the
     * selected row.
     */
    public static void levelOk(AbilityScreen p) {
        // Pending allocations go through the regular confirmation dialog.
        short[] pa = p.pendingAdd;
        if (pa != null) {
            for (int i = 0; i < pa.length; i++) {
                if (pa[i] != 0) {
                    GameCanvas.showConfirm(Strings.abilityTitle(),
                            new AbilityConfirm(p),
                            new AbilityCancel(p));
                    return;
                }
            }
        }
        int sl = p.selectedRow;
        // A row outside 0..4 falls back to row 0, and a missing name becomes empty.
        if (sl < 0 || sl > 4) {
            sl = 0;
        }
        String name = (AbilityScreen.abilityNames != null && sl < AbilityScreen.abilityNames.length)
                ? AbilityScreen.abilityNames[sl] : "";
        // The suggestion 0 leaves the field without a prefilled number.
        ask(new StringBuffer()
                .append("Cộng bao nhiêu điểm vào ").append(name)
                .append("? (quá số đang có thì cộng hết)").toString(),
                0, new PointQty(p, sl, name));
    }

    /**
     * Sends the typed amount for one ability in three widths and mirrors the allocation on the
     * local player and screen.
     */
    static final class PointQty implements Action {

        private final AbilityScreen screen;
        private final int sel;
        private final String name;

        PointQty(AbilityScreen screen, int sel, String name) {
            this.screen = screen;
            this.sel = sel;
            this.name = name;
        }

        public void perform() {
            long v = readNum();
            if (v < 1) {
                return;
            }
            GameCanvas.closeDialog();
            // 5 shorts, 5 ints and 5 longs; only the selected index is non-zero.
            Packet p = new Packet((byte) 0x62);
            try {
                DataOutputStream w = p.writeStream();
                for (int i = 0; i < 5; i++) {
                    // Each width saturates on its own: 40000 is sent as 32767 in the short block
                    // and as 40000 in the int and long blocks.
                    w.writeShort(i == sel ? (int) Math.min(Short.MAX_VALUE, v) : 0);
                }
                for (int i = 0; i < 5; i++) {
                    w.writeInt(i == sel ? (int) Math.min(Integer.MAX_VALUE, v) : 0);
                }
                for (int i = 0; i < 5; i++) {
                    w.writeLong(i == sel ? v : 0);
                }
            } catch (Exception e) {
            }
            send(p);
            // Apply the allocation locally as well.
            PlayerInfo pvt = TerrainMidlet.myInfo;
            // Locally only the available free points are spent: with 30 free and 50 typed, 30 are
            // added and 0 remain, while the packet still carries 50.
            long avail = pvt.freePoints;
            long add = v < avail ? v : avail;
            long left = avail - add;
            short[] sp = screen.levels;
            if (sp != null && sel < sp.length) {
                // The row level saturates at Short.MAX_VALUE, and the same value is copied into
                // baseStats when that array has the row.
                sp[sel] = (short) Math.min(Short.MAX_VALUE, sp[sel] + add);
                if (pvt.baseStats != null && sel < pvt.baseStats.length) {
                    pvt.baseStats[sel] = sp[sel];
                }
            }
            pvt.freePoints = (short) left;
            AbilityScreen.setSavedPoints(screen, (short) left);
            // Once no points are left, every row marker is zeroed.
            if (left <= 0 && screen.rowMarkers != null) {
                for (int i = 0; i < screen.rowMarkers.length; i++) {
                    screen.rowMarkers[i] = 0;
                }
            }

            // The message reports the typed amount, which can be more than the amount applied
            // locally.
            GameCanvas.showMessage(new StringBuffer().append("Đã gửi cộng ").append(fmt(v))
                    .append(" điểm vào ").append(name).append(".").toString());
        }
    }

    /**
     * Appends the current hp with dot separators, taken from hpNow so a 64-bit value is preferred
     * when one is known.
     */
    public static StringBuffer hpCurApp(StringBuffer in, FaceSheets fs) {
        long v = hpNow(fs);
        return in.append(dots(v));
    }

    /**
     * Anything from 10,000,000 up is left out; 9,999,999 is still appended as 9.999.999.
     */
    public static StringBuffer hpMaxApp(StringBuffer in, FaceSheets fs) {
        long v = hpTop(fs);
        if (v >= 10000000) {
            // Very large maxima are not shown; drop the trailing '/'.
            int n = in.length();
            if (n > 0 && in.charAt(n - 1) == '/') {
                in.setLength(n - 1);
            }
            return in;
        }
        return in.append(dots(v));
    }

    /**
     * Bridges the int hp handler and 64-bit hp. It acts only when the last readHp found a trailer
     * and damm equals the clamped value readHp returned; otherwise the flag is cleared and ahiHp0
     * runs unchanged. When it acts, the flag is consumed, the int hp is nudged, the base handler
     * runs, and the change text comes from the 64-bit difference.
     */
    public static void hpUpdate(FaceSheets p, int damm, byte dw) {
        if (!hpHas || damm != hpSmall) {
            hpHas = false;
            p.ahiHp0(damm, dw);
            return;
        }
        hpHas = false;
        long now = hpNew;
        Object prev = hpOld.get(p);
        // The previous real hp is the cached value for this player if any, else the real max from
        // the same read, else the int hp.
        long old = prev != null ? ((Long) prev).longValue() : (hpMax > 0 ? hpMax : p.hp);
        // Nudge the int hp so the base code sees the same direction as the real change.
        if (now < old) {
            if (p.hp <= damm) {
                // E.g. real hp falls from 5e9 to 4e9 while both clamp to 2,000,000,000: hp becomes
                // damm + 1, so the handler still sees a drop.
                p.hp = damm + 1;
            }
        } else if (now > old) {
            if (p.hp >= damm) {
                p.hp = damm - 1;
            }
        } else {
            // An unchanged real hp sets the int hp to exactly damm.
            p.hp = damm;
        }
        p.ahiHp0(damm, dw);
        // Bound the caches.
        if (hpOld.size() > 64) {
            // Past 64 entries both maps are emptied together, so other players fall back to start
            // hp or the int fields until their next update.
            hpOld.clear();
            hpMaxOf.clear();
        }
        hpOld.put(p, new Long(now));
        if (hpMax > 0) {
            hpMaxOf.put(p, new Long(hpMax));
        }
        // A sign and the absolute difference go into hpText: 5,000 to 3,200 gives "-1.800".
        p.hpText = new StringBuffer().append(now < old ? "-" : "+")
                .append(dots(now < old ? old - now : now - old)).toString();
    }

    static long hpNew, hpMax;   // last real hp / max hp read
    static boolean hpHas;       // whether the last hp read carried a real value
    static int hpSmall;         // int hp returned for that read
    static final int HP64_MAGIC = 1095256369;
    static final Hashtable hpOld = new Hashtable();   // FaceSheets -> Long (last real hp)
    static final Hashtable hpMaxOf = new Hashtable(); // FaceSheets -> Long (real max hp)
    static final long[] startHp = new long[8]; // real start hp per player index
    static boolean startHas;
    /**
     * Stream whose start-hp trailer was last looked for; a different stream triggers a new scan.
     */
    static DataInputStream startIn;

    /**
     * Lookup order: the player's cached real hp, then the start hp for ids 0..7 when a start
     * trailer was read and that entry is positive, then the int hp.
     */
    static long hpNow(FaceSheets b) {
        Object v = hpOld.get(b);
        if (v != null) {
            return ((Long) v).longValue();
        }
        byte id = b.id;
        if (startHas && id >= 0 && id < 8 && startHp[id] > 0) {
            return startHp[id];
        }
        return b.hp;
    }

    /**
     * Same order as hpNow, with the real max cache first and maxHp as the last fallback; the start
     * hp also serves as the max until an update stores one.
     */
    static long hpTop(FaceSheets b) {
        Object v = hpMaxOf.get(b);
        if (v != null) {
            return ((Long) v).longValue();
        }
        byte id = b.id;
        if (startHas && id >= 0 && id < 8 && startHp[id] > 0) {
            return startHp[id];
        }
        return b.maxHp;
    }

    /**
     * Reads the normal unsigned-short hp, then peeks at an optional trailer without consuming it.
     * With the trailer, the 64-bit hp is clamped and remembered in hpSmall so hpUpdate can
     * recognise this reading, and that value is returned; without it the short is returned.
     */
    public static int readHp(DataInputStream d) throws IOException {
        int spot = d.readUnsignedShort();
        hpHas = false;
        try {
            // Optional trailer: [byte][int magic][long hp][long max hp]; the stream is reset afterwards.
            if (d.markSupported() && d.available() >= 21) {
                d.mark(64);
                d.readByte();
                // Any other int means no trailer, and only the stream position is restored.
                if (d.readInt() == HP64_MAGIC) {
                    hpNew = d.readLong();
                    hpMax = d.readLong();
                    hpHas = true;
                }
                d.reset();
            }
        } catch (Exception e) {
            hpHas = false;
        }
        if (!hpHas) {
            return spot;
        }
        hpSmall = clampHp(hpNew);
        return hpSmall;
    }

    /**
     * Values of zero or below give 0, and anything above 2,000,000,000 is held there, so 3e9
     * becomes 2,000,000,000.
     */
    static int clampHp(long v) {
        if (v <= 0) {
            return 0;
        }
        return (int) Math.min(v, 2000000000L);
    }

    /**
     * Scans each new stream once for a start-hp trailer at its very end, then returns the normal
     * short; repeated calls on the same stream skip the scan.
     */
    public static short readStartHp(DataInputStream d) throws IOException {
        if (d != startIn) {
            startIn = d;
            // A new stream clears start hp and both per-player caches before scanning, so nothing
            // carries over from the previous stream.
            startHas = false;
            hpOld.clear();
            hpMaxOf.clear();
            try {
                int av = d.available();
                // Trailer at the end: [int magic][long][8 longs start hp].
                if (d.markSupported() && av >= 78) {
                    // A mark limit of av + 8 covers skipping to the end and reading the trailer
                    // before reset.
                    d.mark(av + 8);
                    // Skipping av - 76 lands on the last 76 bytes: 4 for the magic, 8 for one long
                    // and 64 for eight longs. The guard asks for 78 bytes, two more than the
                    // trailer itself.
                    d.skip(av - 76);
                    if (d.readInt() == HP64_MAGIC) {
                        d.readLong();
                        for (int i = 0; i < 8; i++) {
                            startHp[i] = d.readLong();
                        }
                        startHas = true;
                    }
                    d.reset();

                }
            } catch (Exception e) {
                startHas = false;
            }
        }
        return d.readShort();
    }

    static final int MONEY_MAGIC = 1095257393;
    /**
     * Last 64-bit money amounts from a trailer; realMoney stays true once any trailer has been
     * seen.
     */
    static long realXu, realLuong;
    static boolean realMoney;

    /**
     * Returns the normal int, and if the stream ends with a money trailer it records the 64-bit
     * amounts without consuming any bytes.
     */
    public static int readMoney(DataInputStream d) throws IOException {
        int val = d.readInt();
        try {
            int av = d.available();
            // The trailer is 20 bytes (4 + 8 + 8), the guard asks for 24, and skipping av - 20
            // lands on it.
            if (d.markSupported() && av >= 24) {
                d.mark(av + 8);
                // Trailer at the end: [int magic][long xu][long luong].
                d.skip(av - 20);
                if (d.readInt() == MONEY_MAGIC) {
                    realXu = d.readLong();
                    realLuong = d.readLong();
                    realMoney = true;
                }
                d.reset();
            }
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * -1 means no level trailer has given a value yet.
     */
    static long realLevel = -1, realPoint = -1;
    /**
     * Real per-row stats from the last level trailer, the base that statStr adds deltas to.
     */
    static final long[] realStats = new long[5];
    static boolean realStatsHas;
    /**
     * Scale applied to stat deltas; readLevel keeps it at 1 or more.
     */
    static long realMult = 1;
    /**
     * statSeq value when the base values were captured; -1 forces a capture on first use.
     */
    static int statBaseSeq = -1;
    static final int[] statBase = new int[5];
    static final int LEVEL_MAGIC = 1095257137;
    /**
     * parts[0] plus four groups of five, read by statV at 1+k, 6+k, 11+k and 16+k.
     */
    static final long[] parts = new long[21];
    static boolean partsHas;
    /**
     * statV results captured at the last statSeq change, used as the zero point for deltas.
     */
    static final long[] statBaseV = new long[5];
    /**
     * Flat (sumE) and percent (sumC) equipment bonuses per stat, filled by itemSums.
     */
    static final long[] sumE = new long[5];
    static final long[] sumC = new long[5];

    /**
     * Totals flat and percent bonuses over the first five equipment slots, using cached real stats
     * where present and the item's own arrays otherwise. Real values use saturating adds, while
     * the fallback arrays use plain adds.
     */
    static void itemSums() {
        for (int i = 0; i < 5; i++) {
            sumE[i] = 0;
            sumC[i] = 0;
        }
        PlayerInfo pi = TerrainMidlet.myInfo;
        if (pi == null || pi.equipment == null || pi.equipment.slots == null) {
            return;
        }
        Item[] eq = pi.equipment.slots;
        for (int i = 0; i < 5 && i < eq.length; i++) {
            Item it = eq[i];
            if (it == null) {
                continue;
            }
            long[] a = realOf(it);
            for (int k = 0; k < 5; k++) {
                if (a != null) {
                    sumE[k] = satAdd(sumE[k], a[k]);
                    sumC[k] = satAdd(sumC[k], a[5 + k]);
                } else {
                    if (it.bonusFlat != null && k < it.bonusFlat.length) {
                        sumE[k] += it.bonusFlat[k];
                    }
                    if (it.bonusPercent != null && k < it.bonusPercent.length) {
                        sumC[k] += it.bonusPercent[k];
                    }
                }
            }
        }
    }

    /**
     * Recomputes one stat from parts and the current equipment sums, with separate formulas for k
     * 0, k 1 and k 2..4. For k of 2 or more the value is (h+d+e) × ae × (100+c+b) / 100, e.g.
     * h=10, d=5, e=5, ae=2, c+b=50 gives 20 × 2 × 150 / 100 = 60. The math runs in double so large
     * products do not wrap.
     */
    static long statV(int k) {
        double h = parts[1 + k], d = parts[6 + k], c = parts[11 + k];
        double ae = parts[16 + k], e = sumE[k], b = sumC[k];
        double v;
        if (k == 0) {
            v = 1000 + ae * (h + d + e) + (1000 + h) * (c + b) / 100;
        } else if (k == 1) {
            v = parts[0] * (100 + c + b) / 100 + ae * (h + d + e);
        } else {
            v = (h + d + e) * ae * (100 + c + b) / 100;
        }
        // NaN and non-positive results give 0, and anything at or above 9.2e18 gives
        // Long.MAX_VALUE so the cast stays in range.
        if (!(v > 0)) {
            return 0;
        }
        return v >= 9.2e18 ? Long.MAX_VALUE : (long) Math.floor(v);
    }

    /**
     * Text for stat row i. The preferred path adds the server's real value to (current statV minus
     * statV at the last update) times realMult, so equipment changes since the last level frame
     * show up. E.g. real 5,000,000, base 100, now 110 and multiplier 1000 give 5,010,000, shown as
     * "5,0m".
     */
    public static String statStr(int[] s, int i) {
        if (realStatsHas && partsHas && i >= 0 && i < 5) {
            itemSums();
            // Base values are recaptured only when statSeq has moved, which happens on each
            // equipment or level frame.
            if (statBaseSeq != statSeq) {
                for (int k = 0; k < 5; k++) {
                    statBaseV[k] = statV(k);
                }
                statBaseSeq = statSeq;
            }
            long x = satAdd(realStats[i], satMul(statV(i) - statBaseV[i], realMult));
            if (x < 0) {
                x = 0;
            }
            return (x >= 1000000L) ? shortNum(x) : String.valueOf(x);
        }
        // Without parts, the int stats array is the base instead, with the same delta scheme.
        if (realStatsHas && s != null && s.length >= 5 && i >= 0 && i < 5) {
            if (statBaseSeq != statSeq) {
                for (int k = 0; k < 5; k++) {
                    statBase[k] = s[k];
                }
                statBaseSeq = statSeq;
            }
            long x = satAdd(realStats[i], satMul((long) s[i] - statBase[i], realMult));
            if (x < 0) {
                x = 0;
            }
            return (x >= 1000000L) ? shortNum(x) : String.valueOf(x);
        }
        return String.valueOf(s[i]);
    }

    /**
     * Overflow is detected by dividing back: if r / b differs from a, the product wrapped, and the
     * result saturates to the sign of the true product. E.g. Long.MAX_VALUE × 2 gives MAX_VALUE,
     * and -(2^62) × 4 gives MIN_VALUE.
     */
    static long satMul(long a, long b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        long r = a * b;
        if (r / b != a) {
            return ((a < 0) == (b < 0)) ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
        return r;
    }

    /**
     * The sum overflowed exactly when both operands share a sign that the result lacks, which
     * makes (a^r) & (b^r) negative. E.g. MAX_VALUE + 1 gives MAX_VALUE.
     */
    static long satAdd(long a, long b) {
        long r = a + b;
        if (((a ^ r) & (b ^ r)) < 0) {
            return a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return r;
    }

    /**
     * Reads the level byte, then looks for one of three trailer sizes at the stream's end, largest
     * first. The 236-byte form holds magic, body, multiplier and 21 parts; the 68-byte form holds
     * magic, body and multiplier; the 60-byte form holds magic and body. Every attempt sits inside
     * mark and reset, so the stream stays just after the level byte.
     */
    public static int readLevel(DataInputStream d) throws IOException {
        int lv = d.readUnsignedByte();
        try {
            int av = d.available();
            if (d.markSupported() && av >= 60) {
                boolean ok = false;
                if (av >= 236) {
                    d.mark(av + 8);
                    d.skip(av - 236);
                    if (d.readInt() == LEVEL_MAGIC) {
                        readLevelBody(d);
                        long mu = d.readLong();
                        // A multiplier below 1 is stored as 1, so deltas are never scaled by zero
                        // or a negative.
                        realMult = (mu < 1) ? 1 : mu;
                        for (int i = 0; i < 21; i++) {
                            parts[i] = d.readLong();
                        }
                        partsHas = true;
                        ok = true;
                    }
                    d.reset();
                }
                // Tried only when the 236-byte form was missing or the stream was too short for
                // it.
                if (!ok && av >= 68) {
                    d.mark(av + 8);
                    d.skip(av - 68);
                    if (d.readInt() == LEVEL_MAGIC) {
                        readLevelBody(d);
                        long mu = d.readLong();
                        realMult = (mu < 1) ? 1 : mu;
                        partsHas = false;
                        ok = true;
                    }
                    d.reset();
                }
                // The 60-byte form has no multiplier, so realMult goes back to 1 and parts are
                // marked absent.
                if (!ok) {
                    d.mark(av + 8);
                    d.skip(av - 60);
                    if (d.readInt() == LEVEL_MAGIC) {
                        readLevelBody(d);
                        realMult = 1;
                        partsHas = false;
                    }
                    d.reset();
                }
            }
        } catch (Exception e) {
        }
        return lv;
    }

    /**
     * Shared body of 56 bytes: real level, real free points and five real stats. It bumps statSeq
     * so statStr recaptures its base.
     */
    static void readLevelBody(DataInputStream d) throws IOException {
        realLevel = d.readLong();
        realPoint = d.readLong();
        for (int i = 0; i < 5; i++) {
            realStats[i] = d.readLong();
        }
        realStatsHas = true;
        statSeq++;
    }

    /**
     * Real values apply only to the local player's info object, compared by identity.
     */
    static boolean isMe(PlayerInfo pvt) {
        return pvt != null && pvt == TerrainMidlet.myInfo;
    }

    static int clampI(long v) {
        return v > Integer.MAX_VALUE ? Integer.MAX_VALUE : (v < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) v);
    }

    /**
     * The 64-bit xu is used only while the int field equals the clamped real value. E.g. real 5e9
     * clamps to Integer.MAX_VALUE; while xu still holds that, 5e9 is shown, and once xu changes
     * the int is shown.
     */
    static long xuOf(PlayerInfo pvt) {
        return (isMe(pvt) && realMoney && pvt.xu == clampI(realXu)) ? realXu : pvt.xu;
    }

    static long luongOf(PlayerInfo pvt) {
        return (isMe(pvt) && realMoney && pvt.luong == clampI(realLuong)) ? realLuong : pvt.luong;
    }

    /**
     * The real level is clamped to 1..255 for the comparison, so a real level of 300 is returned
     * only while the int level reads 255.
     */
    static long levelOf(PlayerInfo pvt) {
        if (isMe(pvt) && realLevel > 0) {
            long cl = realLevel > 255 ? 255 : (realLevel < 1 ? 1 : realLevel);
            if (pvt.level == cl) {
                return realLevel;
            }
        }
        return pvt.level;
    }

    /**
     * Above Integer.MAX_VALUE the short form is used, otherwise the full dotted number.
     */
    public static String xuStr(PlayerInfo pvt) {
        long v = xuOf(pvt);
        return v > Integer.MAX_VALUE ? shortNum(v) : dots(v);
    }

    public static StringBuffer appXu(StringBuffer in, PlayerInfo pvt) {
        return in.append(money(xuOf(pvt)));
    }

    public static StringBuffer appLuong(StringBuffer in, PlayerInfo pvt) {
        return in.append(money(luongOf(pvt)));
    }

    /** Values that fit an int are shown in full; larger ones are shortened. */
    static String money(long v) {
        return v > Integer.MAX_VALUE ? shortNum(v) : String.valueOf(v);
    }

    /**
     * Below 100,000 the value is printed plain, and below a million it is shown in thousands with
     * 'k' (250,999 gives "250k"). Larger values walk the suffixes m, b, t, q, Q by factors of 1000
     * and stop at the first with fewer than 1000 units, or at the last suffix.
     */
    static String shortNum(long v) {
        if (v < 100000) {
            return String.valueOf(v);
        }
        if (v < 1000000) {
            return new StringBuffer().append(v / 1000L).append('k').toString();
        }
        String chars = "mbtqQ";
        long div = 1000000;
        for (int i = 0; i < chars.length(); i++) {
            if (i == chars.length() - 1 || v / div < 1000) {
                long t = v / (div / 10);
                StringBuffer sb = new StringBuffer();
                // Under 10 units one decimal is shown with a comma: 1,234,567 gives t = 12 and
                // "1,2m", while 45,000,000 gives t = 450 and "45m".
                if (t < 100) {
                    sb.append(t / 10).append(',').append(t % 10);
                } else {
                    sb.append(v / div);
                }
                return sb.append(chars.charAt(i)).toString();
            }
            div *= 1000;
        }
        return String.valueOf(v);
    }

    /**
     * Shows realPoint instead of the short free points only while the short equals realPoint
     * clamped to Short.MAX_VALUE.
     */
    public static StringBuffer appPoint(StringBuffer in, PlayerInfo pvt) {
        long v = pvt.freePoints;
        if (isMe(pvt) && realPoint >= 0
                && pvt.freePoints == (realPoint > Short.MAX_VALUE ? Short.MAX_VALUE : realPoint)) {
            v = realPoint;
        }
        return in.append(money(v));
    }

    public static StringBuffer appLevel(StringBuffer in, PlayerInfo pvt) {
        return in.append(levelOf(pvt));
    }

    /**
     * Groups digits with '.' separators; negative values get a leading '-'.
     */
    static String dots(long q) {
        String s = String.valueOf(q < 0 ? -q : q);
        StringBuffer sb = new StringBuffer();
        int l = s.length();
        for (int i = 0; i < l; i++) {
            if (i > 0 && (l - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(s.charAt(i));
        }
        // The sign goes in front of the grouped magnitude, so -1234 gives "-1.234".
        return q < 0 ? new StringBuffer().append('-').append(sb.toString()).toString() : sb.toString();
    }

    static int angKey;                  // key being held (2 = up, 8 = down)
    static int angFrame = -10;
    static long angPress;               // time the key was first pressed
    static long angDue;                 // time of the next repeated step

    /**
     * The four entry points map the key and the direction to angStep; up uses key 2 and down uses
     * key 8, so holding one key never continues the other key's repeat.
     */
    public static void angUpInc(FaceSheets p) {
        angStep(p, 2, true);
    }

    public static void angUpDec(FaceSheets p) {
        angStep(p, 2, false);
    }

    public static void angDownInc(FaceSheets p) {
        angStep(p, 8, true);
    }

    public static void angDownDec(FaceSheets p) {
        angStep(p, 8, false);
    }

    /**
     * Frame period used by frameSleep at speeds up to 200 tenths; above that frameMs returns 16.
     */
    static final long FRAME_MS = 33L;
    static long frameNext;               // absolute time of the next frame

    /**
     * Auto-repeat for the aim angle. A new press moves one step and schedules the next 300 ms
     * later. While the same key stays down, a step runs each time the due time passes, at most 6
     * per call, spaced 45 ms, or 22 ms after 1.5 s of holding.
     */
    static void angStep(FaceSheets p, int key, boolean up) {
        long now = System.currentTimeMillis();
        int fg = GameCanvas.tick;
        // The press continues if the same key was seen on this or the previous frame.
        boolean cont = (key == angKey) && (fg == angFrame || fg == angFrame + 1
                || (fg == 0 && angFrame >= 10000));
        angFrame = fg;
        if (!cont) {
            angKey = key;
            angPress = now;
            angDue = now + 300;
            angOne(p, up);
            return;
        }
        int n = 0;
        while (now >= angDue && n < 6) {
            angOne(p, up);
            n++;
            long held = now - angPress;
            // Repeat faster once the key has been held for more than 1.5 s.
            angDue += held > 1500 ? 22 : 45;
        }
        // If more than 250 ms of steps are still owed, the schedule restarts at now instead of
        // catching up.
        if (now - angDue > 250) {
            angDue = now;
        }
    }

    /**
     * repeating is set to 1 both before and after the base angle step, so it reads 1 during the
     * call and after it, whatever that step does with it.
     */
    static void angOne(FaceSheets p, boolean up) {
        p.repeating = 1;
        if (up) {
            p.ahiAngleInc0();
        } else {
            p.ahiAngleDec0();
        }
        p.repeating = 1;
    }

    static long frameMs() {
        return speed() > 200 ? 16 : FRAME_MS;
    }

    /**
     * Time after which a high-speed tick loop stops early; it is checked every 32 steps.
     */
    static final long TICK_BUDGET_MS = 12;
    /**
     * Previous tick time and the update credit, counted in thousandths of a step.
     */
    static long tickLast;
    static int tickAcc;

    /**
     * Paces frames to a fixed grid. If the next frame is 1..T ms ahead, it sleeps until then and
     * advances the grid by T; if it is behind or more than one period ahead, the grid restarts at
     * now + T after a 1 ms sleep. E.g. T 33 and 10 ms ahead gives a 10 ms sleep.
     */
    public static void frameSleep(long m) throws InterruptedException {
        long T = frameMs();
        long now = System.currentTimeMillis();
        long d = frameNext - now;
        if (d >= 1 && d <= T) {
            Thread.sleep(d);
            frameNext += T;
        } else {
            // Too late or too early: resync instead of chasing.
            frameNext = now + T;
            Thread.sleep(1);
        }
    }

    /**
     * Runs one screen update and reports false instead of letting a RuntimeException through, so a
     * failing update ends the current tick's extra steps.
     */
    static boolean step(BaseScreen scr) {
        try {
            scr.update();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static int baseSpeed() {
        if (speedTenths < 0) {
            // Defaults to 1.0x unless a valid speed was saved.
            int s = Settings.readInt("speed");
            if (s != -1) {
                // Only the low byte of a saved value is used; a missing value (-1) stays -1,
                // matches no entry and leaves 10.
                s &= 255;
            }
            speedTenths = 10;
            for (int i = 0; i < SPEEDS.length; i++) {
                if (SPEEDS[i] == s) {
                    speedTenths = s;
                }
            }
        }
        return speedTenths;
    }

    /**
     * The server's turbo speed overrides the base speed for 30 s after the last turbo frame, and
     * can go beyond 200.
     */
    static int speed() {
        if (turboSpeed > 0 && System.currentTimeMillis() - turboAt < 30000) {
            return turboSpeed;
        }
        return baseSpeed();
    }

    public static void noWait(Object o) {

    }

    /**
     * Waits on o's monitor, up to 1.5 s above 200 tenths or 10 s otherwise; as Object.wait
     * requires, the caller must already hold o's lock.
     */
    public static void syncWait(Object o) {
        try {
            o.wait(speed() > 200 ? 1500L : 10000L);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Polls every 25 ms until Pending.busy clears or a deadline passes, 3 s above 200 tenths or 20
     * s otherwise; it also needs o's lock held.
     */
    public static void fireWait(Object o) {
        long until = System.currentTimeMillis() + (speed() > 200 ? 3000 : 20000);
        try {
            while (Pending.busy && System.currentTimeMillis() < until) {
                o.wait(25L);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Moves up to three times per call, stopping early when the player has stopped or has reached
     * targetX in the moving direction.
     */
    public static void comMove(FaceSheets p, boolean right) {
        p.move(right);
        for (int i = 0; i < 2; i++) {
            if (p.stopped) {
                return;
            }
            if (right ? p.x >= p.targetX : p.x <= p.targetX) {
                return;
            }
            p.move(right);
        }
    }

    /**
     * Most updates allowed per tick: 40 up to 200 tenths, and above that 8 + speed / 20 bounded to
     * 120..6000. E.g. turbo 1000 gives 58, raised to 120, and 60000 gives 3008.
     */
    static int tickCap() {
        int x = speed();
        if (x <= 200) {
            return 40;
        }
        int c = 8 + x / 20;
        return c < 120 ? 120 : (c > 6000 ? 6000 : c);
    }

    /**
     * Drives a screen each frame. It first lets a replaced inventory hand over its state and runs
     * one normal update; then, on the active fight screen, it turns elapsed time and speed into
     * extra updates.
     */
    public static void tick(BaseScreen scr) {
        swapInv(scr);
        if (!step(scr)) {
            return;
        }

        int x = speed();
        long now = System.currentTimeMillis();
        // The first call, a backwards clock and any gap above 300 ms each count as one 33 ms
        // frame, so pauses do not turn into bursts of updates.
        long dt = tickLast == 0 ? 33 : now - tickLast;
        tickLast = now;
        if (dt < 0 || dt > 300) {
            dt = 33;
        }

        if (scr != lastScr) {
            lastScr = scr;
            if (now - lastReport > 3000) {
                report();
            }
            // Entering the room screen asks for the turbo banner.
            if (scr != null && scr instanceof RoomScreen) {
                turboReq();
            }
        }

        // Fast-forward on the fight screen keeps fastStep at 17 or more.
        if (GameCanvas.fastForward && scr == FightScreen.active && GameCanvas.fastStep < 17) {
            GameCanvas.fastStep = 17;
        }

        if (scr != null && scr == FightScreen.active) {
            // While a shot is pending or belongs to this turn, the normal path below runs instead.
            if (!Pending.busy && AutoPlay.isOn() && !shotTurn) {
                // Auto play: run extra auto steps instead of screen updates.
                tickAcc += (int) (dt * x * 3L) - 1000;
                int cap = tickCap();
                for (int n = 0; tickAcc >= 1000 && n < cap; n++) {
                    tickAcc -= 1000;
                    if (FightScreen.autoPlayer != null) {
                        FightScreen.autoPlayer.update();
                    }
                }
                // In auto play, credit that is negative or above 3000 is dropped to 0.
                if (tickAcc < 0 || tickAcc > 3000) {
                    tickAcc = 0;
                }
                return;
            }
            // Credit per tick is dt × speed × 3 - 1000, where the -1000 stands for the normal
            // update already run. At 1.0x and 33 ms that is 990 - 1000 = -10, so no extra steps;
            // at 2.0x it is 1980 - 1000 = 980, about one extra step per frame.
            tickAcc += (int) (dt * x * 3L) - 1000;
            // A floor of -1000 limits how far slow frames can delay later extra steps.
            if (tickAcc < -1000) {
                tickAcc = -1000;
            }
            int n = 0, cap = tickCap();
            while (tickAcc >= 1000 && n < cap) {
                tickAcc -= 1000;
                if (!step(scr)) {
                    // A failing update throws away all remaining credit.
                    tickAcc = 0;
                    break;
                }
                n++;
                // Every 32 steps at high speed, stop when the frame budget is spent.
                if ((n & 31) == 0 && cap > 120 && System.currentTimeMillis() - now > TICK_BUDGET_MS) {
                    break;
                }
            }
            // At most three steps of credit carry over to the next tick.
            if (tickAcc > 3000) {
                tickAcc = 3000;
            }
            // Fast-forward progress grows by the extra steps done, up to 19.
            if (n > 0 && GameCanvas.fastForward) {
                int t = GameCanvas.fastStep + n;
                GameCanvas.fastStep = t > 19 ? 19 : t;
            }
            return;
        }
        // Outside the fight screen credit does not build up.
        tickAcc = 0;
    }

    /**
     * Carry of speed tenths between power steps.
     */
    static int powAcc;

    /**
     * Power steps per call follow the speed in tenths, with the remainder carried over. At 15,
     * calls give 1, 2, 1, 2...: 15 gives 1 with 5 left, then 5 + 15 = 20 gives 2 with 0 left.
     * Speeds of 10 or less give one step and clear the carry.
     */
    static int powSteps() {
        int x = speed();
        if (x <= 10) {
            powAcc = 0;
            return 1;
        }

        powAcc += x;
        int m = powAcc / 10;
        powAcc -= m * 10;
        return m < 1 ? 1 : m;
    }

    /**
     * Raises a by st steps; crossing k stops at k (or moves by one past it), capped at 127.
     */
    static int powClamp(int a, int st, int k) {
        int t = a + st;
        // With k = 100: a = 95 and st = 10 give 100; a = 100 gives 101; a = 120 gives 121. The 127
        // cap applies last.
        if (t >= k) {
            t = a < k ? k : a + 1;
        }
        return t > 127 ? 127 : t;
    }

    /**
     * Power increments checked against the two limits held in FaceSheets.
     */
    public static int powUp(int p) {
        return powClamp(p, powSteps(), FaceSheets.powLimit);
    }

    public static int powUp2(int p) {
        return powClamp(p, powSteps(), FaceSheets.powLimit2);
    }

    /**
     * Wakes all threads waiting on Session.lock; the synchronized block supplies the lock that
     * notifyAll requires.
     */
    public static void shotEnd() {
        Object lock = Session.lock;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Lists every speed, marks the current base speed, and gives each entry a SetSpeed action.
     */
    static final class SpeedMenu implements Action {

        public void perform() {
            Vector items = new Vector();
            int cur = baseSpeed();
            for (int i = 0; i < SPEEDS.length; i++) {
                String label = speedUp(SPEEDS[i]);
                if (SPEEDS[i] == cur) {
                    label = str(label, "  (\u0110ANG D\u00d9NG)");
                }
                items.addElement(new MenuItem(label, new SetSpeed(SPEEDS[i])));
            }
            GameCanvas.listMenu.show(items);
        }
    }

    static final class SetSpeed implements Action {

        private final int spd;

        SetSpeed(int spd) {
            this.spd = spd;
        }

        public void perform() {
            setSpeed(spd);
        }
    }

    static void report() {
        // Tells the server the chosen speed.
        lastReport = System.currentTimeMillis();
        try {
            // Packet -68 with sub-command 5 carries the base speed in tenths as one byte; turboReq
            // uses sub-command 7 of the same packet.
            Packet p = new Packet((byte) -68);
            DataOutputStream w = p.writeStream();
            w.writeByte(5);
            w.writeByte(baseSpeed());
            w.writeByte(1);
            send(p);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for the turbo frame using sub-command 7.
     */
    static void turboReq() {
        try {
            Packet p = new Packet((byte) -68);
            DataOutputStream w = p.writeStream();
            w.writeByte(7);
            w.writeByte(1);
            w.writeByte(1);
            send(p);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the turbo frame: banner text, then an optional speed (short, then int).
     */
    static void readTurbo(DataInputStream d) {
        try {
            String s = d.readUTF();

            int spd = 0;
            // Each optional field has its own try, so a frame with text only sets speed 0, and one
            // with a short but no int keeps the short.
            try {
                spd = d.readShort();
                try {
                    int big = d.readInt();
                    // A positive int replaces the short, so speeds above 32767 can be carried.
                    if (big > 0) {
                        spd = big;
                    }
                } catch (Exception noBig) {
                }
            } catch (Exception noSpd) {
            }
            turboSpeed = spd > 0 ? spd : 0;
            turboAt = System.currentTimeMillis();

            // Empty text clears the banner, but the speed still applies for 30 s.
            if (s == null || s.length() == 0) {
                turboLines = null;
                return;
            }

            // Splits the text at newlines, then wraps any segment wider than the screen minus 10
            // px; if wrapping throws, the segment is kept whole.
            int w = GameCanvas.width - 10;
            Vector acc = new Vector();
            int start = 0;
            for (int i = 0; i <= s.length(); i++) {
                if (i == s.length() || s.charAt(i) == '\n') {
                    String seg = s.substring(start, i);
                    start = i + 1;

                    String[] sub = null;
                    try {
                        if (TextRenderer.plain.getWidth(seg) > w) {
                            sub = TextRenderer.plain.wrap(seg, w);
                        }
                    } catch (Exception e) {
                    }
                    if (sub == null) {
                        acc.addElement(seg);
                    } else {
                        for (int k = 0; k < sub.length; k++) {
                            acc.addElement(sub[k]);
                        }
                    }
                }
            }
            String[] arr = new String[acc.size()];
            acc.copyInto(arr);
            turboLines = arr;

            // turboAt is stamped again after wrapping, so the 30 s window is measured from when
            // the lines are ready.
            turboAt = System.currentTimeMillis();
        } catch (Exception e) {

        }
    }

    /**
     * Paints the room and ignores runtime errors from it, then draws the banner band across the
     * top for 30 s after turboAt.
     */
    public static void roomPaint(RoomScreen p, Graphics g) {
        try {
            p.ahiPaint0(g);
        } catch (RuntimeException e) {
        }
        String[] ln = turboLines;

        if (ln == null || System.currentTimeMillis() - turboAt > 30000) {
            return;
        }
        int w = GameCanvas.width, line = 15;
        // Band height is 15 px per line plus 7, so 3 lines take 52 px, with a 2 px border line
        // drawn under it.
        int bandH = ln.length * line + 7;
        // Translation is undone and the clip opened to the whole screen, so the band lands at the
        // top of the screen whatever the base paint left.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, GameCanvas.height);
        g.setColor(1460074);
        g.fillRect(0, 0, w, bandH);
        g.setColor(15909424);
        g.drawLine(0, bandH, w, bandH);
        g.drawLine(0, bandH + 1, w, bandH + 1);
        for (int i = 0; i < ln.length; i++) {
            TextRenderer.plain.drawString(g, ln[i], w / 2, 3 + i * line, 2);
        }
    }

    /**
     * During a fight only the first banner line is drawn, centred at FIGHT_INFO_Y, for the same 30
     * s window.
     */
    public static void fightPaint(FightScreen fs, Graphics g) {
        try {
            fs.ahiPaint0(g);
        } catch (RuntimeException e) {
        }
        String[] ln = turboLines;
        if (ln == null || ln.length == 0 || System.currentTimeMillis() - turboAt > 30000) {
            return;
        }
        int w = GameCanvas.width;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, GameCanvas.height);
        TextRenderer.plain.drawString(g, ln[0], w / 2, FIGHT_INFO_Y, 2);
    }

    static int FIGHT_INFO_Y = 54;

    /**
     * Inventory replaced by newInv and when; swapInv reads both.
     */
    static Inventory staleInv;
    static long staleAt;

    /**
     * Installs inv as the current instance; when it replaces a different one, the old one is
     * remembered so swapInv can hand its state over while that old screen is still being ticked.
     */
    public static void newInv(Inventory inv) {
        Inventory prev = Inventory.instance;
        Inventory.instance = inv;
        if (prev != null && prev != inv) {
            staleInv = prev;
            staleAt = System.currentTimeMillis();
        }
    }

    /**
     * When the replaced inventory is still on screen, hands its state to the new one.
     */
    static void swapInv(BaseScreen scr) {
        Inventory stale = staleInv;
        if (stale != null && scr == stale) {
            // Nothing happens until 600 ms after the replacement.
            if (System.currentTimeMillis() - staleAt < 600) {
                return;
            }
            staleInv = null;
            Inventory cur = Inventory.instance;
            if (cur != null && cur != stale) {
                int sel = stale.selectedIndex;
                // The new inventory is entered with the old one's previous screen, and the old
                // selection is kept when it is positive and inside the new list.
                cur.onEnter(stale.previousScreen);
                if (sel > 0 && cur.items != null && sel < cur.items.size()) {
                    cur.selectedIndex = sel;
                }
            }
        }
    }

    /**
     * After a failure the base key handler is used. Otherwise the super key handler runs first,
     * then this grid handler, and any throwable switches the inventory to the fixed fallback,
     * where invBroken stays set.
     */
    public static void invKeys(Inventory p) {
        if (invBroken) {
            p.ahiKeys0();
            return;
        }
        p.ahiSupKeys();
        try {
            invKeys1(p);
        } catch (Throwable t) {
            invBreak(p, t);
        }
    }

    static void invKeys1(Inventory p) {
        Vector it = p.items;
        if (it == null || it.size() == 0) {
            return;
        }
        boolean[] key = GameCanvas.keyPressed;
        int sz = it.size(), cl = p.columns;
        // While the quantity panel is open, only the quantity keys are handled.
        if (p.showDialog) {
            invQtyKeys(p, key);
            return;
        }
        // 4/6/8/2 = previous/next/down/up with wrapping.
        if (key[4]) {
            key[4] = false;
            p.selectedIndex--;
            if (p.selectedIndex < 0) {
                p.selectedIndex = sz - 1;
            }
            p.updateSelection();

        }
        if (key[6]) {
            key[6] = false;
            p.selectedIndex++;
            if (p.selectedIndex > sz - 1) {
                p.selectedIndex = 0;
            }
            p.updateSelection();
        }
        if (key[8]) {
            key[8] = false;
            // Key 8 moves one row down and clamps at the last item instead of wrapping; key 2
            // below clamps at the first.
            p.selectedIndex += cl;
            if (p.selectedIndex > sz - 1) {
                p.selectedIndex = sz - 1;
            }
            p.updateSelection();
        }
        if (key[2]) {
            key[2] = false;
            p.selectedIndex -= cl;
            if (p.selectedIndex < 0) {
                p.selectedIndex = 0;
            }
            p.updateSelection();
        }
        // Dragging scrolls the grid.
        if (GameCanvas.pointerDragged) {
            if (!p.dragging) {
                p.dragStart = Inventory.scrollPos;
                p.dragging = true;
            }
            // Scroll follows the drag distance from where the drag began, bounded to 0..(rows ×
            // cell - grid height).
            int y = p.dragStart + (GameCanvas.pointerStartY - GameCanvas.pointerY);
            int mx = p.pageCount * p.cellSize - invGridH;
            if (mx < 0) {
                mx = 0;
            }
            if (y > mx) {
                y = mx;
            }
            if (y < 0) {
                y = 0;
            }
            Inventory.scrollTarget = y;
        }
        // A tap selects a cell; tapping the selected cell runs its command.
        if (GameCanvas.pointerReleased && GameCanvas.isPointerIn(p.menuX, p.menuY, p.width, p.height)) {
            int dy = GameCanvas.pointerY - GameCanvas.pointerStartY;
            p.dragging = false;
            // A tap moves less than 10 px vertically and must fall inside the grid plus a margin.
            if (Math.abs(dy) < 10 && GameCanvas.isPointerIn(invGridX - 12, invGridY - 12, invGridW + 12, invGridH + 10)) {
                int cs = p.cellSize;
                int padp = GameCanvas.touchMode ? 12 : 2;
                // Row takes scroll into account, and touch mode widens the edge padding from 2 to
                // 12 px. E.g. cell 40, scroll 80 and a tap 30 px below gridY - pad give row (80 +
                // 30) / 40 = 2.
                int row = (Inventory.scrollPos + GameCanvas.pointerStartY - (invGridY - padp)) / cs;
                int col = (GameCanvas.pointerX - (invGridX - padp)) / cs;
                if (col < 0 || col >= p.columns || row < 0) {
                    return;
                }
                int v = row * p.columns + col;
                if (v >= sz) {
                    return;
                }
                // The selected cell's command runs before selectedIndex is set, so only a second
                // tap on the same cell triggers it.
                if (v == p.selectedIndex && p.primaryCommand != null) {
                    p.primaryCommand.action.perform();
                }
                p.selectedIndex = v;
                p.updateSelection();
            }
        }
    }

    /**
     * Adjusts the selected item's chosen count. Key 4, or a tap on the left half of a 200 px
     * square around the centre, lowers it; key 6 or the right half raises it.
     */
    static void invQtyKeys(Inventory p, boolean[] k) {
        Item it = p.getSelectedItem();
        if (it == null) {
            return;
        }
        int sx = GameCanvas.width >> 1, sy = GameCanvas.height >> 1;
        boolean tp = GameCanvas.pointerReleased;
        if (k[4] || (tp && GameCanvas.isPointerIn(sx - 100, sy - 100, 100, 200))) {
            k[4] = false;
            // Items with more than 5 in stock step by 5; reaching 0 or below also unmarks the
            // item.
            p.selectedCount -= (it.count > 5) ? 5 : 1;
            if (p.selectedCount <= 0) {
                it.inUse = false;
                p.selectedCount = 0;

            }
            it.displayCount = p.selectedCount;
        }
        if (k[6] || (tp && GameCanvas.isPointerIn(sx, sy - 100, 100, 200))) {
            k[6] = false;
            if (it.count > 5) {
                // From 1 the first step is +4, so counts land on 5, 10, 15...; a step past the
                // stock is undone. E.g. stock 12: 1, 5, 10, then 15 is over 12 and drops back to
                // 10.
                p.selectedCount += (p.selectedCount == 1) ? 4 : 5;
                if (p.selectedCount > it.count) {
                    p.selectedCount -= 5;
                }
            } else {
                // Small stacks step by one up to the stock.
                if (p.selectedCount >= it.count) {
                    p.selectedCount = it.count;
                } else {
                    p.selectedCount++;
                }
            }
            it.displayCount = p.selectedCount;
            it.inUse = true;
        }
    }

    /**
     * Selection last brought into view by invUpdate.
     */
    static int invLastSel = -1;

    /**
     * Inventory geometry written by invLayout and read by the key, update and paint code.
     */
    static int invBgX, invBgW, invBgH, invGridX, invGridY, invGridW, invGridH;
    /**
     * Set on the first failure; the base inventory methods are used from then on.
     */
    static boolean invBroken;

    /**
     * Fits the inventory panel to the screen. It sets a column hint for the base layout from the
     * width (bounded 4..20), a height that fills the space above the command bar with at least
     * 180, and grid columns from how many cells fit the background width. E.g. width 240 gives a
     * hint of (240 - 68) / 32 = 5, and a background 226 wide with cell 40 gives (226 - 2) / 40 = 5
     * columns.
     */
    static void invLayout(Inventory p) {
        int w = GameCanvas.width;
        int h = GameCanvas.height;
        int bottomBar = BaseScreen.commandBarHeight;
        int cols = (w - 12 - 56) / 32;
        if (cols < 4) {
            cols = 4;
        }
        if (cols > 20) {
            cols = 20;
        }
        p.cols = cols;
        p.layout();

        int m = 12;
        int H = h - bottomBar - m;
        if (H < 180) {
            H = 180;
        }
        p.height = H;
        p.menuY = (h - bottomBar) / 2 - H / 2 + 5;
        invBgW = p.width - 14;
        invBgX = w / 2 - invBgW / 2;
        p.menuX = invBgX;
        invBgH = H - 65;
        invGridX = invBgX + 7;
        int base = 29;
        invGridY = p.menuY + base;
        invGridH = invBgH - 10;
        // Columns follow from the background width.
        int cs = p.cellSize > 0 ? p.cellSize : 40;
        int gw = invBgW - 2;
        int cpr = gw / cs;
        if (cpr < 1) {
            cpr = 1;
        }
        p.columns = cpr;
        invGridW = cpr * cs;
        // The row count rounds up: 11 items in 5 columns make 3 rows.
        p.pageCount = ((p.items == null ? 0 : p.items.size()) + cpr - 1) / cpr;
    }

    /**
     * Marks the inventory broken and applies a fixed layout: hint 4, height 180, a panel placed by
     * fixed offsets from the centre, and 4 grid columns in touch mode or 6 otherwise. Errors here
     * are swallowed.
     */
    static void invBreak(Inventory p, Throwable t) {
        invBroken = true;
        try {
            p.cols = 4;
            p.layout();
            p.height = 180;
            p.menuX = GameCanvas.width / 2 - 85;
            p.menuY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 85;
            p.columns = GameCanvas.touchMode ? 4 : 6;
            p.pageCount = ((p.items == null ? 0 : p.items.size()) + p.columns - 1) / p.columns;
        } catch (Throwable ig) {
        }
    }

    public static void invPaint(Inventory p, Graphics g) {
        if (invBroken) {
            p.ahiPaint0(g);
            return;
        }
        try {
            invPaint1(p, g);
        } catch (Throwable t) {
            // On failure the clip is widened and the vertical translation undone before switching
            // to the fallback, so the next paint starts untranslated.
            g.setClip(0, 0, 1000, 1000);
            g.translate(0, -g.getTranslateY());
            invBreak(p, t);
        }
    }

    /**
     * Recomputes the layout and paints the base, then the item grid clipped to the grid area and
     * shifted by the scroll position, then the money line, the selected name and, while open, the
     * quantity panel.
     */
    static void invPaint1(Inventory p, Graphics g) {
        invLayout(p);
        p.ahiSupPaint(g);
        int w = GameCanvas.width;
        g.setColor(3832504);
        g.fillRoundRect(invBgX, p.menuY + 23, invBgW, invBgH, 6, 6);

        int cs = p.cellSize, cpr = p.columns;
        boolean tl = GameCanvas.touchMode;
        int gx0 = invGridX, gy0 = invGridY, gw = invBgW, gh = invGridH;
        g.setClip(gx0 - 2, gy0 - 2, gw, gh);
        int scrolly = Inventory.scrollPos;
        g.translate(0, -scrolly);
        {
            // Only rows inside the visible window are drawn.
            Vector its = p.items;
            int n = its == null ? 0 : its.size();
            int selInv = p.selectedIndex;
            // One row above and one below the visible range are also drawn, so partly visible
            // cells appear.
            int fr = scrolly / cs - 1;
            int tr = (scrolly + gh) / cs + 1;
            for (int a = 0; a < n; a++) {
                int ar = a / cpr;
                if (ar < fr || ar > tr) {
                    continue;
                }
                Item q = (Item) its.elementAt(a);
                int d = invGridX + a % cpr * cs + ItemGridScreen.cellOffsetX;
                int f = invGridY + ar * cs + ItemGridScreen.cellOffsetY;
                if (a == selInv) {
                    g.setColor(16767817);
                    if (tl) {
                        g.fillRect(d - 12, f - 12, 40, 40);
                    } else {
                        g.fillRect(d - 2, f - 2, 20, 20);
                    }
                }
                if (q.inUse) {
                    g.setColor(5612786);
                    g.fillRect(d, f, 16, 16);
                }
                q.drawIcon(g, d, f);

                // Tier dots along the top of the icon.
                if (!q.stackable) {
                    g.setColor(a != selInv ? 16377901 : 0);
                    // Draws 3 - durability dots 4 px apart: durability 1 gives two dots, and 3 or
                    // more gives none.
                    for (int l = 0; l < 3 - q.durability; l++) {
                        g.fillRect(d + (l << 2), f, 2, 2);
                    }
                }
            }
        }
        // Clip and translation are reset before the text below, which uses screen coordinates.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());

        PlayerInfo pv = TerrainMidlet.myInfo;
        String mg = new StringBuffer()
                .append(Strings.moneyLabel()).append(": ").append(money(xuOf(pv))).append(Strings.xuUnit()).append("-")
                .append(money(luongOf(pv))).append(Strings.luongUnit())
                .toString();
        int bot = p.menuY + p.height;
        TextRenderer.labels.drawString(g, mg, w / 2, bot - 20, 3);
        TextRenderer.labels.drawString(g, p.selectedName, w / 2, bot - 38, 3);

        if (p.showDialog) {
            int bgY = GameCanvas.height / 2, bgX = w / 2;
            BaseScreen.panel(bgX - 75, bgY - 30, 150, 60, g);
            TextRenderer.labels.drawString(g, Strings.qtyTitle(), GameCanvas.centerX, bgY - 15, 2);
            TextRenderer.labels.drawString(g, new StringBuffer().append(p.selectedCount).append(" ").append(Strings.countUnit()).toString(), bgX, bgY + 18 - 15, 2);
            g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 4, bgX - 40 + GameCanvas.tick % 3, bgY + 20 - 15, 0); // left arrow
            g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 7, bgX + 30 - GameCanvas.tick % 3, bgY + 20 - 15, 0); // right arrow
        }
        p.paintBase(g);
    }

    /**
     * Per-update refresh: takes items from EquipmentScreen.allItems, recomputes layout and scroll
     * range, keeps a new selection in view, and eases scrollPos toward scrollTarget.
     */
    public static void invUpdate(Inventory p) {
        if (invBroken) {
            p.ahiUpd0();
            return;
        }
        try {
            p.ahiSupUpd();
            p.items = EquipmentScreen.allItems;
            p.itemCount = p.items.size();
            // An empty list returns before layout and scrolling.
            if (p.itemCount == 0) {
                return;
            }
            invLayout(p);
            int cs = p.cellSize;
            int pageCount = p.pageCount;

            // Scroll range is rows × cell minus the grid height plus 5, never below 0.
            int max = pageCount * cs - (invGridH + 5);
            if (max < 0) {
                max = 0;
            }
            Inventory.scrollMax = max;

            // Keep a newly selected item in view.
            int sel = p.selectedIndex;
            if (sel != invLastSel) {
                invLastSel = sel;
                int row = sel / p.columns;
                int itemTop = row * cs;
                // E.g. cell 40 and grid 200: picking row 6 (top 240) with target 0 sets the target
                // to 240 + 40 - 200 + 4 = 84.
                if (itemTop < Inventory.scrollTarget) {
                    Inventory.scrollTarget = itemTop;
                } else if (itemTop + cs > Inventory.scrollTarget + invGridH - 4) {
                    Inventory.scrollTarget = itemTop + cs - invGridH + 4;
                }
            }
            if (Inventory.scrollTarget > max) {
                Inventory.scrollTarget = max;
            }
            if (Inventory.scrollTarget < 0) {
                Inventory.scrollTarget = 0;
            }
            // Ease the scroll position toward the target.
            int sy = Inventory.scrollPos, sT = Inventory.scrollTarget;
            if (sy != sT) {
                // Velocity gains 4 times the remaining distance, the position moves by velocity /
                // 16, and the low 4 bits stay as carry. E.g. distance 40 at zero velocity gives
                // 160, a move of 10, and 0 left over.
                Inventory.scrollDelta = (sT - sy) << 2;
                Inventory.scrollVelocity += Inventory.scrollDelta;
                sy += Inventory.scrollVelocity >> 4;
                Inventory.scrollVelocity &= 0xF;
            }
            if (sy > max) {
                sy = max;
            }
            if (sy < 0) {
                sy = 0;
            }
            Inventory.scrollPos = sy;
            // The left command is hidden while the quantity panel is open.
            p.leftCommand = (!p.showDialog) ? p.menuCommand : null;
        } catch (Throwable t) {
            invBreak(p, t);
        }
    }

    /**
     * Selections last seen by the two shop pre-steps, passed to follow.
     */
    static int equipShopLastSel = -1;
    static int specialShopLastSel = -1;

    /**
     * Choosing a stack of more than one asks for a count, suggesting the current display count or
     * 1, and InvQty limits it to the stack. A single item just toggles its mark with count 1.
     * Nothing happens while the quantity panel is open or the list is empty.
     */
    public static void invPick(Inventory p) {
        if (p.showDialog || p.items == null || p.items.size() == 0) {
            return;
        }
        Item it = p.getSelectedItem();
        if (it == null) {
            return;
        }
        if (it.count > 1) {
            long cap = it.count;
            long sug = it.displayCount > 0 ? it.displayCount : 1;
            ask(new StringBuffer().append("Chọn bao nhiêu ").append(it.name == null ? "" : it.name)
                    .append("? (có ").append(fmt(cap)).append(")").toString(), sug, new InvQty(p, it));

        } else {
            it.displayCount = 1;
            it.inUse = !it.inUse;
        }
    }

    /**
     * Clamps the count to the stack, then marks the item with it and mirrors it into
     * selectedCount.
     */
    static final class InvQty implements Action {

        private final Inventory inv;
        private final Item item;

        InvQty(Inventory inv, Item item) {
            this.inv = inv;
            this.item = item;
        }

        public void perform() {
            long v = readNum();
            if (v < 1) {
                return;
            }
            if (v > item.count) {
                v = item.count;
            }
            GameCanvas.closeDialog();
            item.displayCount = (int) v;
            item.inUse = true;
            inv.selectedCount = (int) v;
        }
    }

    /**
     * Per-shop failure flags, used like invBroken.
     */
    static boolean equipShopBroken;
    static boolean specialShopBroken;

    /**
     * Fixed fallback for the equipment grid: 4 or 8 columns depending on touch mode, and a scroll
     * range of rows × cell - 70.
     */
    static void equipShopBreak(ItemGridScreen p) {
        equipShopBroken = true;
        try {
            shopRestore(p);
            ItemGridScreen.columns = GameCanvas.touchMode ? 4 : 8;
            ItemGridScreen.pageCount = ((p.visibleItems == null ? 0 : p.visibleItems.size()) + ItemGridScreen.columns - 1) / ItemGridScreen.columns;
            ItemGridScreen.maxScroll = ItemGridScreen.pageCount * ItemGridScreen.cellSize - 70;
        } catch (Throwable t) {
        }
    }

    /**
     * Runs before each update: shop layout and columns, a scroll range from the grid height, then
     * follow keeps a new selection in view and the target is clamped to 0..range.
     */
    public static void equipShopPre(ItemGridScreen p) {
        if (equipShopBroken) {
            return;
        }
        try {
            int cs = ItemGridScreen.cellSize;
            int cp = shopLayout(p, cs);
            ItemGridScreen.columns = cp;
            int pc = ItemGridScreen.pageCount = ((p.visibleItems == null ? 0 : p.visibleItems.size()) + cp - 1) / cp,
                    mx = pc * cs - (shGridH - 2);
            if (mx < 0) {
                mx = 0;
            }
            ItemGridScreen.maxScroll = mx;
            ItemGridScreen.scrollTarget = follow(p.selectedIndex, equipShopLastSel, cp, cs, ItemGridScreen.scrollTarget);
            equipShopLastSel = p.selectedIndex;
            if (ItemGridScreen.scrollTarget > mx) {
                ItemGridScreen.scrollTarget = mx;
            }
            if (ItemGridScreen.scrollTarget < 0) {
                ItemGridScreen.scrollTarget = 0;
            }
        } catch (Throwable t) {
            equipShopBreak(p);
        }
    }

    /**
     * Maps a tap to a cell. -2 (no tap on the grid) leaves dragging as it is; any grid tap ends
     * dragging; an empty cell stops there. Tapping the selected cell runs its left command first,
     * then the selection is set and refreshed.
     */
    public static void equipShopTap(ItemGridScreen p) {
        if (equipShopBroken) {
            return;
        }
        try {
            int idx = shopTapCell(shopLayout(p, ItemGridScreen.cellSize),
                    ItemGridScreen.cellSize, ItemGridScreen.scrollY, p.itemCount);
            if (idx == -2) {
                return;
            }
            ItemGridScreen.dragging = false;
            if (idx < 0) {
                return;
            }
            if (idx == p.selectedIndex && p.leftCommand != null) {
                p.leftCommand.action.perform();
            }
            p.selectedIndex = idx;
            p.ahiRefresh();
        } catch (Throwable t) {
            equipShopBreak(p);
        }
    }

    /**
     * Paints with the fitted layout: base paint, grid, info rows with marquee animators, then base
     * overlays. A throwable resets the Graphics state and switches to the fallback.
     */
    public static void equipShopPaint(ItemGridScreen p, Graphics g) {
        if (equipShopBroken) {
            p.ahiPaint0(g);
            return;
        }
        try {
            int cp = shopLayout(p, ItemGridScreen.cellSize);
            ItemGridScreen.columns = cp;
            p.ahiSupPaint(g);
            shopGrid(g, p.visibleItems, p.selectedIndex, ItemGridScreen.cellSize, cp,
                    ItemGridScreen.cellOffsetX, ItemGridScreen.cellOffsetY, ItemGridScreen.scrollY);
            shopInfo(g, p.levelText, p.infoText, p.detailAnim, p.nameText, p.selectionAnim);
            p.paintBase(g);
        } catch (Throwable t) {
            g.setClip(0, 0, 1000, 1000);
            g.translate(0, -g.getTranslateY());
            equipShopBreak(p);
        }
    }

    /**
     * Same steps as equipShopPaint for the special shop, plus the quantity panel while inUseMode
     * is set.
     */
    public static void specialShopPaint(SpecialShop p, Graphics g) {
        if (specialShopBroken) {
            p.ahiPaint0(g);
            return;
        }
        try {
            int cp = shopLayout(p, SpecialShop.cellSize);
            SpecialShop.columns = cp;
            p.ahiSupPaint(g);
            shopGrid(g, p.items, p.selectedIndex, SpecialShop.cellSize, cp,
                    SpecialShop.offsetX, SpecialShop.offsetY, SpecialShop.scrollY);
            shopInfo(g, p.currentTitle, p.currentInfo, null, p.currentName, p.titleScroll);
            p.paintBase(g);
            if (p.inUseMode) {
                int bgY = GameCanvas.height / 2, bgX = GameCanvas.width / 2;
                BaseScreen.panel(bgX - 75, bgY - 30, 150, 60, g);
                TextRenderer.labels.drawString(g, Strings.qtyTitle(), GameCanvas.centerX, bgY - 15, 2);
                TextRenderer.labels.drawString(g, new StringBuffer().append(p.useCount).append(" ").append(Strings.countUnit()).toString(), bgX, bgY + 18 - 15, 2);
                g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 4, bgX - 40 + GameCanvas.tick % 3, bgY + 20 - 15, 0);
                g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 7, bgX + 30 - GameCanvas.tick % 3, bgY + 20 - 15, 0);
            }
        } catch (Throwable t) {
            g.setClip(0, 0, 1000, 1000);
            g.translate(0, -g.getTranslateY());
            specialShopBreak(p);
        }
    }

    /**
     * Fixed fallback for the special shop, with the same numbers as equipShopBreak.
     */
    static void specialShopBreak(SpecialShop p) {
        specialShopBroken = true;
        try {
            shopRestore(p);
            SpecialShop.columns = GameCanvas.touchMode ? 4 : 8;
            SpecialShop.pageCount = ((p.items == null ? 0 : p.items.size()) + SpecialShop.columns - 1) / SpecialShop.columns;
            SpecialShop.maxScrollY = SpecialShop.pageCount * SpecialShop.cellSize - 70;
        } catch (Throwable t) {
        }
    }

    /**
     * Same steps as equipShopPre, applied to the special shop's fields.
     */
    public static void specialShopPre(SpecialShop p) {
        if (specialShopBroken) {
            return;
        }
        try {
            int cs = SpecialShop.cellSize;
            int cp = shopLayout(p, cs);
            SpecialShop.columns = cp;
            SpecialShop.pageCount = ((p.items == null ? 0 : p.items.size()) + cp - 1) / cp;
            int mx = SpecialShop.pageCount * cs - (shGridH - 2);
            if (mx < 0) {
                mx = 0;
            }
            SpecialShop.maxScrollY = mx;
            SpecialShop.scrollTarget = follow(p.selectedIndex, specialShopLastSel, cp, cs, SpecialShop.scrollTarget);
            specialShopLastSel = p.selectedIndex;
            if (SpecialShop.scrollTarget > mx) {
                SpecialShop.scrollTarget = mx;
            }
            if (SpecialShop.scrollTarget < 0) {
                SpecialShop.scrollTarget = 0;
            }
        } catch (Throwable t) {
            specialShopBreak(p);
        }
    }

    /**
     * Taps are ignored while the quantity panel is open; any tap on the grid clears scrollSaved.
     */
    public static void specialShopTap(SpecialShop p) {
        if (specialShopBroken || p.inUseMode) {
            return;
        }
        try {
            int idx = shopTapCell(shopLayout(p, SpecialShop.cellSize),
                    SpecialShop.cellSize, SpecialShop.scrollY, p.itemCount);
            if (idx == -2) {
                return;
            }
            SpecialShop.scrollSaved = false;
            if (idx < 0) {
                return;
            }
            if (idx == p.selectedIndex && p.leftCommand != null) {
                p.leftCommand.action.perform();
            }
            p.selectedIndex = idx;
            p.ahiRefresh();
        } catch (Throwable t) {
            specialShopBreak(p);
        }
    }

    /**
     * Collects every marked item into id and count arrays, unmarking each one, and sends them. If
     * any marked item is stackable, the whole batch goes as packet 0x11, using itemId for
     * stackables and index for the rest. Otherwise the indexes go through NetHub.sendAction.
     */
    public static void invCombine(Inventory p) {
        Vector v = p.items;
        if (v == null || v.size() == 0) {
            return;
        }
        p.hasStackable = false;
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            if (((Item) v.elementAt(i)).inUse) {
                n++;
            }
        }
        // qtyTotal holds the number of marked items only during this call and is 0 afterwards.
        p.qtyTotal = n;
        int[] ids = new int[n];
        int[] counts = new int[n];
        int k = 0;
        for (int i = 0; i < v.size(); i++) {
            Item it = (Item) v.elementAt(i);
            if (it.inUse) {
                if (it.stackable) {
                    p.hasStackable = true;
                    ids[k] = it.itemId;
                } else {
                    ids[k] = it.index;
                }
                counts[k] = it.displayCount;
                k++;
                it.inUse = false;
            }
        }
        if (p.hasStackable) {
            Packet q3 = new Packet((byte) 0x11);
            try {
                DataOutputStream w = q3.writeStream();
                w.writeByte(0);
                w.writeByte(n);
                for (int i = 0; i < n; i++) {
                    w.writeInt(ids[i]);
                    // The byte count saturates to 0..255, and a second block of ints repeats each
                    // count in full, so 300 is written as 255 and then 300.
                    w.writeByte(counts[i] > 255 ? 255 : (counts[i] < 0 ? 0 : counts[i]));
                }
                for (int i = 0; i < n; i++) {
                    w.writeInt(counts[i] < 0 ? 0 : counts[i]);
                }
            } catch (Exception e) {
            }
            send(q3);
        } else {
            // With nothing marked, no action is sent.
            if (ids.length > 0) {
                NetHub.getInstance().sendAction((byte) 1, ids, (short) -1, (byte) -1);
            }
        }
        p.qtyTotal = 0;
    }

    /**
     * Adds the popup only once; showing it again while it is still listed has no effect.
     */
    public static void popupShow(Popup p) {
        Vector ps = GameCanvas.popups;
        if (!ps.contains(p)) {
            ps.addElement(p);
        }
    }

    /**
     * Shared layout for the shop screens: the same width and height rules as invLayout, plus a 77
     * px info area at the bottom of the panel. Grid fields go into the sh statics, and the return
     * value is the cell column count. E.g. height 320 and a 30 px bar give H 278, info at menuY +
     * 201, and a grid area 170 high.
     */
    static int shopLayout(ShopScreen p, int cs) {
        int w = GameCanvas.width;
        int h = GameCanvas.height;
        int bottomBar = BaseScreen.commandBarHeight;

        int cols = (w - 12 - 56) / 32;
        if (cols < 4) {
            cols = 4;
        }
        if (cols > 20) {
            cols = 20;
        }
        p.cols = cols;
        p.layout();

        int m = 12;
        int H = h - bottomBar - m;
        if (H < 180) {
            H = 180;
        }
        p.height = H;
        p.menuY = (h - bottomBar) / 2 - H / 2 + 5;

        shBgW = p.width - 14;
        shBgX = w / 2 - shBgW / 2;
        p.menuX = shBgX;

        int info = 77;
        shInfoY = p.menuY + H - info;
        shBgH = shInfoY - 2 - (p.menuY + 23);
        shGridX = shBgX + 7;
        shGridY = p.menuY + 29;
        shGridH = shBgH - 6;

        // A cell size of zero or less is treated as 40 so the division has a positive divisor.
        int cs2 = cs > 0 ? cs : 40;
        int gw = shBgW - 2;
        int cpr = gw / cs2;
        if (cpr < 1) {
            cpr = 1;
        }
        shGridW = cpr * cs2;

        return cpr;
    }

    /**
     * Shop geometry written by shopLayout and read by the grid, info, tap and follow helpers.
     */
    static int shBgX, shBgW, shBgH, shGridX, shGridY, shGridW, shGridH, shInfoY;

    /**
     * Draws the background and then the visible cells, clipped to the grid and shifted by scroll,
     * with a highlight for the selection and a tint for marked items. Clip and translation are
     * reset at the end.
     */
    static void shopGrid(Graphics g, Vector its, int selIdx, int cs, int cpr, int cox, int coy, int scrY) {
        boolean tl = GameCanvas.touchMode;
        g.setColor(3832504);
        g.fillRoundRect(shBgX, shGridY - 6, shBgW, shBgH, 6, 6);
        g.setClip(shGridX - 2, shGridY - 2, shBgW, shGridH);
        g.translate(0, -scrY);
        int n = its == null ? 0 : its.size();
        int fr = scrY / cs - 1;
        int tr = (scrY + shGridH) / cs + 1;
        for (int a = 0; a < n; a++) {
            int ar = a / cpr;
            if (ar < fr || ar > tr) {
                continue;
            }
            Item q = (Item) its.elementAt(a);
            int d = shGridX + a % cpr * cs + cox;
            int f = shGridY + ar * cs + coy;
            if (a == selIdx) {
                g.setColor(16767817);
                // Touch mode uses a 40 px highlight around the 16 px icon, otherwise 20 px.
                if (tl) {
                    g.fillRect(d - 12, f - 12, 40, 40);
                } else {
                    g.fillRect(d - 2, f - 2, 20, 20);
                }

            }

            if (q.inUse) {
                g.setColor(5612786);
                g.fillRect(d, f, 16, 16);
            }
            q.drawIcon(g, d, f);

        }
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
    }

    /**
     * Fixed panel used by both shop fallbacks: hint 4, height 180, placed by fixed offsets from
     * the centre.
     */
    static void shopRestore(ShopScreen p) {
        p.cols = 4;
        p.layout();
        p.height = 180;
        p.menuX = GameCanvas.width / 2 - 85;
        p.menuY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 85;
    }

    static int itemShopLastSel = -1;
    static boolean itemShopBroken;

    /**
     * Draws the money line above three 16 px rows holding the first, second and third texts; the
     * second and third scroll through marquee when too wide. Text is clipped to 80 px from infoY.
     */
    static void shopInfo(Graphics g, String line1, String line2, Animator detailAnim, String line3, Animator selectionAnim) {
        PlayerInfo pv = TerrainMidlet.myInfo;
        String mg = new StringBuffer()
                .append(Strings.moneyLabel()).append(": ").append(money(xuOf(pv))).append(Strings.xuUnit()).append("-")
                .append(money(luongOf(pv))).append(Strings.luongUnit())
                .toString();
        int infoY = shInfoY, infox = shBgX, infow = shBgW;
        TextRenderer.labels.drawString(g, mg, GameCanvas.width / 2, infoY - 1, 3);

        g.setColor(2378093);
        g.fillRoundRect(infox, infoY + 14, infow, 16, 6, 6);
        g.fillRoundRect(infox, infoY + 34, infow, 16, 6, 6);
        g.fillRoundRect(infox, infoY + 54, infow, 16, 6, 6);
        int d1 = marquee(line2, detailAnim, infow), d2 = marquee(line3, selectionAnim, infow);
        g.setClip(infox, infoY, infow, 80);
        if (line1 != null) {
            TextRenderer.rowA.drawString(g, line1, infox + 6, infoY + 15, 0);
        }
        if (line2 != null) {
            TextRenderer.rowB.drawString(g, line2, infox + 6 + d1, infoY + 35, 0);
        }
        if (line3 != null) {
            TextRenderer.rowB.drawString(g, line3, infox + 6 + d2, infoY + 55, 0);
        }
        g.setClip(0, 0, 1000, 1000);
    }

    /** Scroll offset for text wider than the row; 0 when it fits. */
    static int marquee(String s, Animator holder, int rangeW) {
        if (s == null || holder == null) {
            return 0;
        }
        int w = TextRenderer.labels.getWidth(s);
        // Scrolling starts when the text is more than 15 px short of fitting, and the travel uses
        // a 20 px margin. E.g. text 200 wide in a 150 row travels 70.
        if (w > rangeW - 15) {
            EquipmentScreen.advanceScroll(holder, w - (rangeW - 20));
            return holder.value;
        }
        return 0;
    }

    /**
     * Resolves a tap on the shop grid: -2 when there is no tap on the grid,
     * -1 for an empty cell, else the item index.
     */
    static int shopTapCell(int cpr, int cs, int scrY, int itemCount) {
        // A vertical move of 10 px or more counts as a drag, not a tap.
        if (!GameCanvas.pointerReleased || Math.abs(GameCanvas.pointerY - GameCanvas.pointerStartY) >= 10) {
            return -2;
        }
        if (!GameCanvas.isPointerIn(shGridX - 12, shGridY - 12, shGridW + 12, shGridH + 10)) {
            return -2;
        }
        // The release flag is cleared once the grid takes the tap.
        GameCanvas.pointerReleased = false;

        int pad = GameCanvas.touchMode ? 12 : 2;
        int row = (scrY + GameCanvas.pointerStartY - (shGridY - pad)) / cs;
        int col = (GameCanvas.pointerX - (shGridX - pad)) / cs;
        if (col < 0 || col >= cpr || row < 0) {
            return -1;
        }
        int idx = row * cpr + col;
        return idx < itemCount ? idx : -1;
    }

    /**
     * Scroll position that keeps a newly selected item in view.
     */
    static int follow(int sel, int sel0, int cpr, int cs, int curScr) {
        if (sel == sel0) {
            return curScr;
        }
        int row = sel / cpr;
        int itemTop = row * cs;
        if (itemTop < curScr) {
            return itemTop;
        }
        // A 4 px margin is kept at the bottom: row top 240, cell 40, grid 170 and scroll 0 give
        // 240 + 40 - 170 + 4 = 114.
        if (itemTop + cs > curScr + shGridH - 4) {
            return itemTop + cs - shGridH + 4;
        }
        return curScr;
    }

    /**
     * Grid that the last selection belonged to; a new grid resets itemShopLastSel.
     */
    static ItemGrid itemShopLastGrid;

    /**
     * Fits an ItemGrid into the shared shop layout. Touch mode forces padding 3, the stride is
     * padding plus cell, columns count the strides that fit after one full cell plus half padding,
     * and the used width is centred. rows is at least 1 even when there are no items.
     */
    static void itemShopLayout(ItemShop p, ItemGrid grid) {
        boolean large = GameCanvas.touchMode;
        if (large && grid.padding != 3) {
            grid.padding = 3;
            grid.halfPadding = 1;
        }
        grid.cellStride = grid.padding + grid.cellSize;
        int cs = grid.cellStride;
        shopLayout(p, cs);
        int gap = grid.cellSize + grid.halfPadding,
                slack = grid.halfPadding - (large ? 2 : 1);
        // E.g. shBgW 226, cell 24, padding 3 and half padding 1: stride 27 and gap 25 give (226 -
        // 4 - 25) / 27 + 1 = 8 columns.
        int cpr = (shBgW - 4 - gap) / cs + 1;
        if (cpr < 1) {
            cpr = 1;
        }

        int total = grid.items == null ? 0 : grid.items.length;
        int pages = (total + cpr - 1) / cpr;
        if (pages < 1) {
            pages = 1;
        }
        grid.columns = cpr;
        grid.rows = pages;
        grid.width = cpr * cs;
        // Visible height is the smaller of the grid area and all rows together.
        grid.height = Math.min(shGridH, pages * cs);
        grid.rowSpan = Math.max(0, shGridH - gap);
        // Center the used columns inside the background.
        grid.originX = shBgX + (shBgW - ((cpr - 1) * cs + gap)) / 2 - slack;
        grid.originY = shGridY - 2 - slack;
    }

    /**
     * Draws the item-shop grid at ItemGrid.scrollPos. Outside touch mode the selection blinks
     * between two colours by tick; owned counts are overlaid where qty holds a non-negative entry
     * for the cell.
     */
    static void itemShopGrid(Graphics g, ItemGrid grid, int[] qty) {
        boolean large = GameCanvas.touchMode;
        int cs = grid.padding + grid.cellSize;
        int gap = grid.cellSize + grid.halfPadding;
        int slack = large ? 2 : 1;
        g.setColor(4156571);
        g.fillRoundRect(shBgX, shGridY - 6, shBgW, shBgH, 6, 6);
        int scroll = ItemGrid.scrollPos;
        int clipX = shBgX + 2;
        // The clip is given in translated coordinates, hence the added scroll.
        int clipY = shGridY - 2 + scroll;
        int clipW = shBgW - 4;
        int clipH = shGridH;
        g.translate(0, -scroll);
        int sel = large ? 16767817
                : (GameCanvas.tick % 5 > 2 ? 16777215 : 0);
        int total = grid.items == null ? 0 : grid.items.length;
        int cols = grid.columns;

        int firstRow = scroll / cs - 1, lastRow = (scroll + shGridH) / cs + 1;
        for (int a = 0; a < total; a++) {
            int row = a / cols;
            if (row < firstRow || row > lastRow) {
                continue;
            }
            int x = grid.originX + a % cols * cs + grid.halfPadding;
            int f = grid.originY + row * cs + grid.halfPadding;
            // The clip is set again before each cell and before each count.
            g.setClip(clipX, clipY, clipW, clipH);
            if (a == grid.selectedIndex) {
                g.setColor(sel);
                g.fillRect(x - slack, f - slack, gap, gap);
            }
            // offsetX is added on both axes.
            ItemDef.draw(g, grid.items[a], x + grid.offsetX, f + grid.offsetX);
            if (qty != null && a < qty.length && qty[a] >= 0) {
                g.setClip(clipX, clipY, clipW, clipH);
                TextRenderer.small.drawString(g, String.valueOf(qty[a]), x + 9 + grid.offsetX, f + 10 + grid.offsetX, 0);
            }
        }
        // Adding scroll back undoes the earlier translation.
        g.translate(0, scroll);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /**
     * Keeps the selected row in view with its own rule: the bottom check uses the cell plus half
     * padding rather than the full stride, and leaves no bottom margin. A change of grid resets
     * the remembered selection, so the new grid is scrolled to its selection.
     */
    public static void itemShopPre(ItemShop p) {
        ItemGrid grid = ItemShop.selection;
        if (itemShopBroken || grid == null) {
            return;
        }
        try {
            itemShopLayout(p, grid);
            if (grid != itemShopLastGrid) {
                itemShopLastGrid = grid;
                itemShopLastSel = -1;
            }
            int cs = grid.cellStride;
            int gap = grid.cellSize + grid.halfPadding;
            int maxY = grid.rows * cs - shGridH;
            if (maxY < 0) {
                maxY = 0;
            }
            int rs = ItemGrid.scrollTarget;
            if (grid.selectedIndex != itemShopLastSel) {
                int rt = grid.selectedIndex / grid.columns * cs;
                if (rt < rs) {
                    rs = rt;
                } else if (rt + gap > rs + shGridH) {
                    rs = rt + gap - shGridH;
                }
                itemShopLastSel = grid.selectedIndex;
            }
            if (rs > maxY) {
                rs = maxY;
            }
            if (rs < 0) {
                rs = 0;
            }
            ItemGrid.scrollTarget = rs;
        } catch (Throwable t) {
            itemShopBreak(p);
        }
    }

    /**
     * Paints the item shop: grid with owned counts, then a price line (free, xu, luong or both
     * joined by '-'), owned stock, and, while a quantity is set, a panel with the totals for each
     * currency.
     */
    public static void itemShopPaint(ItemShop p, Graphics g) {

        ItemGrid grid = ItemShop.selection;

        if (itemShopBroken || grid == null) {

            p.ahiPaint0(g);

            return;

        }

        try {

            itemShopLayout(p, grid);

            p.ahiSupPaint(g);

            itemShopGrid(g, grid, ItemShop.getOwnedCounts());

            ItemDef d = ItemShop.getSelectedItem();

            String n = null, ascii = null, st = null;

            if (d != null) {

                n = d.defName;

                StringBuffer sb = new StringBuffer().append(Strings.priceLabel()).append(": ");

                // A free item shows only the free text, whatever its prices.
                if (d.isFree) {
                    sb.append(Strings.freeText());
                } else {
                    if (d.priceXu != -1) {
                        sb.append(d.priceXu).append(Strings.xuUnit());
                    }
                    if (d.priceLuong != -1) {
                        if (d.priceXu != -1) {
                            sb.append("-");
                        }
                        sb.append(d.priceLuong).append(Strings.luongUnit());
                    }
                }
                ascii = sb.toString();

                if (d.owned > 0) {
                    st = new StringBuffer().append(Strings.stockLabel()).append(": ").append(d.owned)
                            .append(" ").append(Strings.countUnit()).toString();
                }
            }

            shopInfo(g, n, ascii, null, st, null);

            // Quantity panel while a purchase is being confirmed.
            if (p.dirty && d != null && d.defId != 36 && d.defId != 37) {

                int dh = GameCanvas.height - 80 >> 1, dx = GameCanvas.width - 140 >> 1;

                // goldAmount holds the count chosen in ItemQty.
                long cap = ItemShop.goldAmount;

                BaseScreen.panel(dx - 5, dh, 150, 75, g);
                TextRenderer.labels.drawString(g, Strings.buyTitle(), GameCanvas.centerX, dh + 7, 2);

                d.draw(g, dx + 20, dh + 25);

                TextRenderer.labels.drawString(g, new StringBuffer().append(cap).append(" ").append(Strings.countUnit()).toString(), dx + 70, dh + 25, 0);

                StringBuffer sb2 = new StringBuffer();

                if (d.priceXu != -1) {

                    // Totals are count × price in long: 1000 × 50000 gives 50000000.
                    sb2.append(cap * d.priceXu).append(Strings.xuUnit());

                }

                if (d.priceLuong != -1) {

                    if (d.priceXu != -1) {
                        sb2.append("/");
                    }

                    sb2.append(cap * d.priceLuong).append(Strings.luongUnit());

                }

                TextRenderer.labels.drawString(g, sb2.toString(), GameCanvas.centerX, dh + 52, 2);

                g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 4, dx + 45 + GameCanvas.tick % 3, dh + 27, 0);

                g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 7, dx + 115 - GameCanvas.tick % 3, dh + 27, 0);

            }

            p.paintBase(g);

        } catch (Throwable t) {

            g.setClip(0, 0, 1000, 1000);

            g.translate(0, -g.getTranslateY());

            itemShopBreak(p);

        }

    }

    /**
     * Falls back to the fixed layout after a failure in the dynamic one.
     */
    static void itemShopBreak(ItemShop p) {
        itemShopBroken = true;
        try {
            ItemGrid grid = ItemShop.selection;
            boolean tl = GameCanvas.touchMode;
            if (grid != null) {
                grid.padding = 4;
                grid.halfPadding = 2;
                grid.cellStride = grid.padding + grid.cellSize;
                grid.columns = tl ? 4 : 6;
                grid.rows = ((grid.items == null ? 0 : grid.items.length) + grid.columns - 1) / grid.columns;
                grid.width = grid.columns * grid.cellStride;
                // Two visible rows in touch mode and three otherwise.
                grid.height = (tl ? 2 : 3) * grid.cellStride - (tl ? 2 : 0);
                grid.rowSpan = grid.cellStride * 2;
                ItemGrid.scrollTarget = 0;
                p.menuX = (GameCanvas.width - grid.width) >> 1;
            }
            p.menuY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 80;
            p.height = tl ? 177 : 157;
            p.cols = tl ? 4 : 3;
            p.layout();
        } catch (Throwable ig) {
        }
    }

    /**
     * Only refreshes the item-shop layout; a failure switches the shop to the fallback.
     */
    public static void itemShopKeys(ItemShop p) {
        if (itemShopBroken || ItemShop.selection == null) {
            return;
        }
        try {
            itemShopLayout(p, ItemShop.selection);
        } catch (Throwable t) {
            itemShopBreak(p);
        }
    }

    /**
     * Visibility of the row being drawn, set by rowImg0 and obeyed by rowImg, rowTxt and rowSplit.
     */
    static boolean rowVis = true;
    static final String[] ROW_EMPTY = {""};
    /**
     * Wrapped text per string, emptied when the width changes or above 400 entries.
     */
    static Hashtable rowCache = new Hashtable();
    static int rowCacheW = -1;

    /** Draws the row's first image and decides whether the rest of the row is visible. */
    public static void rowImg0(Graphics g, Image img, int x, int y, int anchor) {
        int top = y - 4;
        int clipY = g.getClipY();
        // A row is visible when its 40 px band from y - 4 overlaps the clip. With clip 0..120, y
        // 100 gives top 96 and is visible, while y 130 gives top 126 and is hidden.
        rowVis = top + 40 > clipY && top < clipY + g.getClipHeight();
        if (rowVis) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public static void rowImg(Graphics g, Image img, int x, int y, int anchor) {
        if (rowVis) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public static void rowTxt(TextRenderer f, Graphics g, String s, int x, int y, int anchor) {
        if (rowVis) {
            f.drawString(g, s, x, y, anchor);
        }
    }

    /** Single-line wrap of a row text, cached per width; longer text ends with "...". */
    public static String[] rowSplit(TextRenderer f, String s, int w) {
        if (rowVis && s != null) {
            if (w != rowCacheW || rowCache.size() > 400) {
                rowCache.clear();
                rowCacheW = w;
            }
            String[] lines = (String[]) rowCache.get(s);
            if (lines == null) {
                String[] wrapped = f.wrap(s, w);
                if (wrapped != null && wrapped.length != 0) {
                    if (wrapped.length == 1) {
                        lines = wrapped;
                    } else {
                        // Only the first wrapped line is kept, with "..." appended.
                        lines = new String[]{str(wrapped[0], "...")};
                    }
                } else {
                    // A null or empty wrap result caches the shared empty line.
                    lines = ROW_EMPTY;
                }
                rowCache.put(s, lines);
            }
            return lines;
        }
        // Hidden rows and null text skip wrapping and return the empty line.
        return ROW_EMPTY;
    }

}
