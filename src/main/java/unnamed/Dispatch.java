/*
 * Reads the payload of each received frame and routes it by command byte to a reader that takes
 * the fields in wire order and writes the result into shared static state: the own PlayerInfo in
 * TerrainMidlet, EquipmentScreen's item list, and the shop, list, level, detail and slot screens.
 * Most screens are created on the first message that needs them, and the list, level, detail and
 * fight readers also open their screen when it is not the current one. Room and fight frames are
 * passed whole to RoomScreen and FightScreen. A lucky-spin reply holds the reader thread on
 * Session.lock while the wheel turns.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The game's own handling of a received frame, after Ahi.vipMsg has seen it. Pushes use the
 * bytes 0x01-0x13 and the fight commands; a reply to a NetHub request carries the request's
 * own command byte.
 */
final class Dispatch {
    static final byte PLAYER_INFO = 0x01;
    static final byte MONEY = 0x02;
    static final byte INVENTORY = 0x03;
    static final byte SHOP_LIST = 0x04;
    static final byte SHOP_STATE = 0x05;
    static final byte SPECIAL_SHOP = 0x06;
    static final byte EQUIP_SHOP = 0x07;
    static final byte LEVELS = 0x08;
    static final byte DETAIL = 0x09;
    static final byte ROOM = 0x0A;
    static final byte MATCH_START = 0x0B;
    static final byte SLOT_LABELS = 0x0F;
    static final byte MESSAGE = 0x10;
    static final byte ITEM_ADD = 0x12;
    static final byte ITEM_USE = 0x13;
    static final byte QUESTION = 0x15;

    static void handle(Session s, Packet p) throws IOException {
        // Every case must read its fields in exactly the order they were written; reading one too
        // few or too many shifts every later field of the same payload.
        DataInputStream d = p.readStream();
        switch (p.command) {
        case PLAYER_INFO:
            playerInfo(d);
            break;
        case MONEY: {
            PlayerInfo me = me();
            // Both amounts are replaced at once: xu through Ahi.readMoney, then luong as a plain
            // int.
            me.xu = Ahi.readMoney(d);
            me.luong = d.readInt();
            break;
        }
        case INVENTORY:
            inventory(d);
            break;
        case SHOP_LIST: {
            // The count is a signed byte, so a value above 127 reads as negative and the loop adds
            // nothing.
            int n = d.readByte();
            Vector v = new Vector();
            for (int i = 0; i < n; i++) {
                v.addElement(ItemDef.read(d));
            }
            ItemShop.setItems(v);
            break;
        }
        case SHOP_STATE: {
            // me() is called only to make sure the own player exists; n pairs of (id, count)
            // follow, then two ints. Java evaluates the arguments left to right, so the first int
            // read becomes restoreState's fourth argument.
            me();
            byte n = d.readByte();
            byte[] ids = new byte[n];
            byte[] counts = new byte[n];
            for (int i = 0; i < n; i++) {
                ids[i] = d.readByte();
                counts[i] = d.readByte();
            }
            ItemShop.restoreState(n, ids, counts, d.readInt(), d.readInt());
            break;
        }
        case SPECIAL_SHOP:
            if (SpecialShop.instance == null) {
                // The new object is not kept here; the next line reaches it through
                // SpecialShop.instance.
                new SpecialShop();
            }
            SpecialShop.instance.setItems(withIcons(readItems(d)));
            break;
        case EQUIP_SHOP:
            me();
            if (ItemGridScreen.current == null) {
                new ItemGridScreen();
            }
            ItemGridScreen.current.setItems(readItems(d));
            break;
        case LEVELS:
            levels(d);
            break;
        case DETAIL:
            details(d);
            break;
        case ROOM:
            RoomScreen.onRoom(p);
            break;
        case MATCH_START:
        case FightScreen.TURN:
        case FightScreen.SHOT:
        case FightScreen.HP:
        case FightScreen.WALK:
        case FightScreen.END:
            FightScreen.onMessage(p);
            break;
        case SLOT_LABELS: {
            // The array length comes from a byte, then one UTF string is read per slot.
            String[] labels = new String[d.readByte()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = d.readUTF();
            }
            SlotGridScreen.labels = labels;
            break;
        }
        case MESSAGE:
            // While the room screen is up the text appears as a room notice; anywhere else it goes
            // to the canvas's message box.
            if (GameCanvas.currentScreen instanceof RoomScreen) {
                new RoomScreen.Notice(d.readUTF()).show();
            } else {
                GameCanvas.showMessage(d.readUTF());
            }
            break;
        case ITEM_ADD:
            addItem(Item.read(d));
            break;
        case ITEM_USE:
            useItem(d.readBoolean(), d.readInt(), d.readInt());
            break;
        case QUESTION:
            question(d.readBoolean(), d.readUTF());
            break;
        // From here on the cases are replies; each carries the command byte of the NetHub request
        // that asked for it.
        case NetHub.ITEM_IMAGE:
            itemImage(d);
            break;
        case NetHub.RANK_PAGE:
        case NetHub.GROUP_PAGE:
        case NetHub.LIST_PAGE:
            // The command is passed on because it chooses the list mode (see playerList).
            playerList(p.command, d);
            break;
        case NetHub.PLAYER_DATA:
            playerData(d);
            break;
        case NetHub.LUCKY_SPIN:
            luckySpin(d);
            break;
        case NetHub.SLOT_CHOICE:
            slotResult(d);
            break;
        default:
            // Unknown commands are ignored and their payload is left unread.
            break;
        }
    }

    /** The own player, created on the first message that needs it. */
    static PlayerInfo me() {
        // Besides the player, the 10 alternate-look flags are created here; playerInfo writes all
        // 10, so callers go through me() before touching either.
        if (TerrainMidlet.myInfo == null) {
            TerrainMidlet.myInfo = new PlayerInfo();
        }
        if (TerrainMidlet.altLookActive == null) {
            TerrainMidlet.altLookActive = new boolean[10];
        }
        return TerrainMidlet.myInfo;
    }

    static EquipmentScreen equipScreen() {
        if (EquipmentScreen.instance == null) {
            EquipmentScreen.instance = new EquipmentScreen();
        }
        return EquipmentScreen.instance;
    }

    /**
     * [level:u8][levelPercent:int8][exp:int32][expMax:int32][freePoints:int16][5 x ability:int16]
     * [activeIndex:int8][name:UTF][10 x (altLook:bool, costume itemId:int16)][clanId:int32]
     * [clanName:UTF], then the AHL1 trailer read by Ahi.readLevel.
     */
    static void playerInfo(DataInputStream d) throws IOException {
        // Calling me() first also guarantees altLookActive exists before the loop below writes
        // into it.
        PlayerInfo me = me();
        me.level = Ahi.readLevel(d);
        me.levelPercent = d.readByte();
        me.exp = d.readInt();
        me.expMax = d.readInt();
        me.freePoints = d.readShort();
        for (int i = 0; i < 5; i++) {
            me.baseStats[i] = d.readShort();
        }
        me.activeIndex = d.readByte();
        me.name = d.readUTF();
        for (int c = 0; c < 10; c++) {
            TerrainMidlet.altLookActive[c] = d.readBoolean();
            // Only column 1 of each character's row is written; buildActor compares items against
            // exactly this column.
            me.charItemIds[c][1] = d.readShort();
        }
        AppState.current.group.id = d.readInt();
        AppState.current.group.name = d.readUTF();
        // Runs last, because it matches the costume id just read against the active index also
        // read above.
        buildActor(me);
    }

    static Vector readItems(DataInputStream d) throws IOException {
        // The count is a signed short; a negative value yields an empty list.
        int n = d.readShort();
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            v.addElement(Item.read(d));
        }
        return v;
    }

    /** Gives stackable items their received icon (ItemImageLoader), or asks the server for it. */
    static Vector withIcons(Vector v) {
        // The items are changed in place and the same Vector is returned. A request goes out for
        // every stackable item whose icon is not cached yet, so two such items sharing an icon
        // each send one; the image is filled in later by itemImage.
        for (int i = 0; i < v.size(); i++) {
            Item it = (Item) v.elementAt(i);
            if (it.stackable) {
                it.image = ItemImageLoader.getImage(it.iconIndex);
                if (it.image == null) {
                    NetHub.getInstance().requestItemImage((byte) 0, (byte) it.iconIndex, (byte) -1);
                }
            }
        }
        return v;
    }

    /** [n:int16][n x Item]: the whole inventory; equipped items fill the slots. */
    static void inventory(DataInputStream d) throws IOException {
        me();
        // me() first so TerrainMidlet.myInfo below is not null; allItems must be replaced before
        // buildActor, which scans it.
        Vector v = withIcons(readItems(d));
        EquipmentScreen.setAllItems(v);
        PlayerInfo me = TerrainMidlet.myInfo;
        // All five slots are cleared so an item no longer equipped does not stay from the previous
        // list.
        for (int k = 0; k < 5; k++) {
            me.equipment.slots[k] = null;
        }
        for (int i = 0; i < v.size(); i++) {
            equip((Item) v.elementAt(i));
        }
        // equip already recalculates for each item of the active character; this recalculates once
        // more so the stats are right even when none is equipped.
        me.recalculate();
        buildActor(me);
    }

    /** An equipped item goes into statValues and, for the character in use, into its slot. */
    static void equip(Item it) {
        PlayerInfo me = TerrainMidlet.myInfo;
        // Stacks, unequipped items and any subType outside 0..9 or category outside 0..4 are
        // skipped, which keeps both indexes below in those ranges.
        if (it.stackable || !it.equipped || it.subType < 0 || it.subType >= 10 || it.category < 0
                || it.category >= 5) {
            return;
        }
        // The item id is recorded for every character, but only the character in use gets a slot,
        // and it gets its own copy rather than the list entry.
        me.statValues[it.subType][it.category] = it.itemId;
        if (it.subType == me.activeIndex) {
            me.equipment.slots[it.category] = copy(it);
            me.recalculate();
        }
    }

    /** The alternate-look actor: the equipped items with the active costume in its category. */
    static void buildActor(PlayerInfo me) {
        Vector all = EquipmentScreen.allItems;
        Item costume = null;
        for (int i = 0; i < all.size(); i++) {
            Item it = (Item) all.elementAt(i);
            // The costume is a non-stackable item with percentMode 1 for the active character
            // whose id equals that character's column-1 id; if several match, the last one in the
            // list wins.
            if (!it.stackable && it.percentMode == 1 && it.subType == me.activeIndex
                    && it.category >= 0 && it.category < 5
                    && it.itemId == me.charItemIds[me.activeIndex][1]) {
                costume = it;
            }
        }
        for (int k = 0; k < 5; k++) {
            // The actor starts from the same Item references as the equipment; only the costume's
            // slot then gets a separate copy, for example a category-2 costume replaces actor slot
            // 2 alone.
            me.actor.slots[k] = me.equipment.slots[k];
        }
        if (costume != null) {
            me.actor.slots[costume.category] = copy(costume);
        }
    }

    static Item copy(Item it) {
        // A fresh Item is made for the same subType, category and id, then filled from the
        // original through copyFrom.
        Item c = Actor.createItem(it.subType, it.category, it.itemId);
        c.copyFrom(it);
        return c;
    }

    /** A bought or made item: a stack merges, equipment goes into the grid too. */
    static void addItem(Item it) {
        PlayerInfo me = me();
        // A stack merges into the inventory; equipment for the active character also goes to the
        // grid, and equipment for another character only to the shared list. equip then records it
        // if it arrives equipped.
        if (it.stackable) {
            EquipmentScreen.addToInventory(it, true);
        } else if (it.subType == me.activeIndex) {
            equipScreen().addEquipped(it);
        } else {
            EquipmentScreen.addItem(it);
        }
        equip(it);
    }

    /**
     * A stack (by itemId) or an equipment item (by index) loses n; empty entries go. The grid
     * shows the shared list's own entries, so one it shows loses n there only.
     */
    static void useItem(boolean stackable, int key, int n) {
        if (Inventory.instance == null) {
            new Inventory();
        }
        // The inventory is pointed at the same Vector as EquipmentScreen.allItems, so a removal
        // through either shows in both.
        Inventory inv = Inventory.instance;
        inv.items = EquipmentScreen.allItems;
        EquipmentScreen e = equipScreen();
        // Stacks are never looked up in the grid; an equipment key the grid does not show falls
        // back to the inventory's own consume.
        Item shown = stackable ? null : e.findItemById(key);
        if (shown == null) {
            inv.consumeItem(key, n);
        } else {
            e.consumeItem(key, n);
            // When the grid's entry drops to zero or below it is removed from the shared list as
            // well, e.g. count 1 used by 1 leaves 0 and the entry goes.
            if (shown.count <= 0) {
                inv.items.removeElement(shown);
            }
        }
    }

    /**
     * [prompt:bool][text:UTF]: the server's question on a combine in the inventory; its yes goes
     * back as item action 2 (confirm) or 3 (prompt).
     */
    static void question(boolean prompt, String text) {
        if (Inventory.instance == null) {
            // Without an Inventory instance the question is dropped.
            return;
        }
        if (prompt) {
            Inventory.instance.prompt(text);
        } else {
            Inventory.instance.confirm(text);
        }
    }

    /** [kind][iconIndex:int16][len:int32][PNG]: kept in ItemImageLoader, so it is asked once. */
    static void itemImage(DataInputStream d) throws IOException {
        // The kind byte is read and discarded.
        d.readByte();
        int id = d.readShort();
        byte[] png = new byte[d.readInt()];
        // readFully blocks until all len bytes arrive and throws at end of stream; createImage
        // throws on bytes it cannot decode, so nothing is stored in that case.
        d.readFully(png);
        Image img = Image.createImage(png, 0, png.length);
        ItemImageLoader.setImage(id, img);
        // equipScreen() creates the equipment screen if needed, while the special shop is updated
        // only if it already exists.
        equipScreen().setItemImage(id, img);
        if (SpecialShop.instance != null) {
            SpecialShop.instance.setItemImage(id, img);
        }
    }

    /** [type:int8][page:int32][statusText:UTF][n:int8][n x player row]. */
    static void playerList(byte cmd, DataInputStream d) throws IOException {
        int type = d.readByte();
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        ItemListScreen s = ItemListScreen.instance;
        // A rank page uses the negated type (type 3 gives mode -3), a group page mode 5, and a
        // list page keeps the screen's mode when it is 1, 2 or 4, otherwise 1.
        int mode = cmd == NetHub.RANK_PAGE ? -type : (cmd == NetHub.GROUP_PAGE ? 5
                : (s.mode == 1 || s.mode == 2 || s.mode == 4 ? s.mode : 1));
        s.page = d.readInt();
        s.statusText = d.readUTF();
        int n = d.readByte();
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            // Rows are read in the group layout only for mode 5.
            v.addElement(PlayerInfo.readRow(d, mode == 5));
        }
        if (cmd != NetHub.RANK_PAGE) {
            // Rank pages leave the dialog open; group and list pages close it before the rows are
            // shown.
            GameCanvas.closeDialog();
        }
        s.setItemsForMode(mode, v);
        BaseScreen cur = GameCanvas.currentScreen;
        // When the list is already current its own previousScreen is passed, so leaving it does
        // not return to itself.
        s.onEnter(cur == s ? s.previousScreen : cur);
    }

    /** [id:int32][level:u8][levelPercent:int8][outfit:int16][outfitVariant:int16][online:bool]. */
    static void playerData(DataInputStream d) throws IOException {
        int id = d.readInt();
        int level = d.readUnsignedByte();
        int percent = d.readByte();
        int outfit = d.readShort();
        int variant = d.readShort();
        boolean online = d.readBoolean();
        ItemListScreen s = ItemListScreen.instance;
        // Ignored when the list screen or its items do not exist; every row with the matching id
        // is updated, not just the first.
        if (s == null || s.items == null) {
            return;
        }
        for (int i = 0; i < s.items.size(); i++) {
            PlayerInfo p = (PlayerInfo) s.items.elementAt(i);
            if (p.id == id) {
                p.level = level;
                p.levelPercent = percent;
                p.outfit = outfit;
                p.outfitVariant = variant;
                p.online = online;
            }
        }
    }

    /**
     * [ok:bool], then [index:int8][n:int8][n x (kind:int8, icon:int8, amount:int32, target:UTF)],
     * or the refusal text. The reader waits until the wheel has shown the prize or Ahi.syncWait's
     * time-out (10 s) passes; the wheel turns for 13-18 s at 1x, so the money that follows applies
     * at the time-out, before the wheel stops.
     */
    static void luckySpin(DataInputStream d) throws IOException {
        LuckyWheelScreen w = LuckyWheelScreen.instance;
        if (!d.readBoolean()) {
            // A refusal clears rewardGiven on the wheel, if one exists, and shows the server's
            // text.
            if (w != null) {
                w.rewardGiven = false;
            }
            GameCanvas.showMessage(d.readUTF());
            return;
        }
        int index = d.readByte();
        int n = d.readByte();
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            PrizeEntry e = new PrizeEntry();
            e.kind = d.readByte();
            e.icon = d.readByte();
            e.amount = d.readInt();
            e.target = d.readUTF();
            v.addElement(e);
        }
        // The prizes are always read in full, then dropped when no wheel screen exists.
        if (w == null) {
            return;
        }
        // startSpin is called while holding Session.lock, the same lock handed to syncWait, and
        // the reader thread stays in this block until that wait ends.
        synchronized (Session.lock) {
            w.startSpin(v, index);
            Ahi.syncWait(Session.lock);
        }
    }

    /**
     * [picked:int8][n:int8][n x battle item id:int16]: what every slot held; the picked slot
     * flashes and a popup names the item won.
     */
    static void slotResult(DataInputStream d) throws IOException {
        SlotGridScreen s = SlotGridScreen.current;
        // The picked index and all n ids are read even with no grid open; ids past the grid's slot
        // count are read and dropped.
        int picked = d.readByte();
        int n = d.readByte();
        for (int i = 0; i < n; i++) {
            int id = d.readShort();
            if (s != null && i < s.slots.length) {
                s.slotIds[i] = id;
                s.slots[i] = new SlotItem(id, icon(id));
            }
        }
        if (s != null) {
            // The picked slot is remembered, a flash effect is queued on FightScreen.effects, and
            // the popup names the shop item whose id that slot now holds.
            s.lastSlot = picked;
            s.flashing = true;
            FightScreen.effects.addElement(new SlotGridScreen.Flash(s, picked));
            SlotGridScreen.popup = new SlotGridScreen.WonPopup(ItemShop.getItem(s.slotIds[picked]).defName);
        }
    }

    /** Row id of FightScreen.itemIcons, or null past its end. */
    static Image icon(int id) {
        Image sheet = FightScreen.itemIcons;
        // Row id starts at y = id * 16 and must end within the sheet: with a 512-px sheet ids
        // 0..31 fit, while id 32 needs 33 * 16 = 528 and returns null.
        if (id < 0 || (id + 1) << 4 > sheet.getHeight()) {
            return null;
        }
        return Image.createImage(sheet, 0, id << 4, 16, 16, 0);
    }

    /** [n:int8][n x (number:int32, name:UTF, minReq:int32, maxReq:int32, best:int32)]. */
    static void levels(DataInputStream d) throws IOException {
        // The count is a signed byte; each level is five fields read in order.
        int n = d.readByte();
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            Level l = new Level();
            l.number = d.readInt();
            l.name = d.readUTF();
            l.minReq = d.readInt();
            l.maxReq = d.readInt();
            l.best = d.readInt();
            v.addElement(l);
        }
        if (LevelSelectScreen.instance == null) {
            LevelSelectScreen.instance = new LevelSelectScreen();
        }
        LevelSelectScreen s = LevelSelectScreen.instance;
        s.setLevels(v);
        // The level screen is opened only when it is not current and at least one level came;
        // otherwise only its list is replaced.
        if (GameCanvas.currentScreen != s && n > 0) {
            s.onEnter(GameCanvas.currentScreen);
        }
    }

    /**
     * [n:int8][n x entry]; an entry is [usable:bool][title:UTF][k:int8][k x line:UTF]
     * [requiredLevel:int32][main:UTF][hasMain:bool][m:int8][m x (name:UTF, count:UTF)].
     */
    static void details(DataInputStream d) throws IOException {
        if (DetailScreen.instance == null) {
            DetailScreen.instance = new DetailScreen();
        }
        DetailScreen s = DetailScreen.instance;
        // Old entries are removed before reading, so a read that fails midway leaves only the
        // entries read so far.
        s.entries.removeAllElements();
        int n = d.readByte();
        for (int i = 0; i < n; i++) {
            ListEntry e = new ListEntry();
            e.usable = d.readBoolean();
            // The title and main item are label-only EntryItems; no icon is set for them here.
            e.titleItem = new EntryItem(d.readUTF(), null);
            e.lines = new String[d.readByte()];
            for (int k = 0; k < e.lines.length; k++) {
                e.lines[k] = d.readUTF();
            }
            // Each text line is given 18 px, so three lines take 54.
            e.linesHeight = e.lines.length * 18;
            e.requiredLevel = d.readInt();
            e.mainItem = new EntryItem(d.readUTF(), null);
            e.hasMainItem = d.readBoolean();
            int m = d.readByte();
            // The icon array has one null per item; only names and counts are read.
            e.itemIcons = new Image[m];
            e.itemNames = new String[m];
            e.itemCounts = new String[m];
            for (int k = 0; k < m; k++) {
                e.itemNames[k] = d.readUTF();
                e.itemCounts[k] = d.readUTF();
            }
            s.addEntry(e);
        }
        // An empty list leaves the screen and its selection as they are.
        if (n == 0) {
            return;
        }
        // A selection past the new count goes back to the first entry, e.g. entry 4 with 3 entries
        // becomes 0.
        if (s.selectedEntry >= n) {
            s.selectedEntry = 0;
        }
        // If the detail screen is not current it is opened; if it is, only its commands are
        // rebuilt for the new entries.
        if (GameCanvas.currentScreen != s) {
            s.onEnter(GameCanvas.currentScreen);
        } else {
            s.rebuildCommands();
        }
    }
}
