package unnamed;

import coreLG.GameCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The room before a match: the players in it, the fight-item grid, and the way to every other
 * screen through the room menu. The left soft key starts the match (START 0x0C) with the chosen
 * battle items; the select key, or a second tap on a grid cell, chooses that item or puts it
 * back. The server shows the room with the ROOM push (0x0A); Ahi.tick asks for the turbo banner
 * whenever the room becomes current.
 */
public class RoomScreen extends BaseScreen {

    public static RoomScreen instance;
    /** Grid of fight items, built by ItemShop.setItems. */
    public static ItemGrid itemGrid;
    /** Small UI images; [3] is the 13x11 arrow of the quantity popups. */
    public static Image[] frames = {FightScreen.blank(13, 11), FightScreen.blank(13, 11),
        FightScreen.blank(13, 11), FightScreen.blank(13, 11)};
    /** The 32-px ground tile, drawn along height - 62. */
    public static Image groundTile = FightScreen.blank(32, 62);
    /** [0] online, [1] offline. */
    public static Image[] statusIcons = {FightScreen.blank(8, 8), FightScreen.blank(8, 8)};
    /** Player-type icons, 16x16 stacked vertically by type. */
    static Image typeIcons = FightScreen.blank(16, 160);

    /** PlayerInfo rows of the players in the room. */
    Vector players = new Vector();
    /**
     * The battle items taken into the match, as item list indices (-1 or -2 = empty): the
     * player fills the first four; the last four are items 12..15, set by ItemShop.fixEquipSlots.
     */
    public static int[] slots = {-1, -1, -1, -1, -1, -1, -1, -1};

    public RoomScreen() {
        instance = this;
        leftCommand = new MenuItem("B\u1eaft \u0111\u1ea7u", new Open(Open.FIGHT));
        primaryCommand = new MenuItem("Ch\u1ecdn", new Open(Open.CHOOSE));
        rightCommand = new MenuItem("Menu", new Open(Open.MENU));
    }

    /** Puts the item into the first empty slot the player fills, or takes it out if it is in one. */
    static void choose(int item) {
        int free = -1;
        for (int i = slots.length - 5; i >= 0; i--) {
            if (slots[i] == item) {
                slots[i] = -1;
                return;
            }
            if (slots[i] < 0) {
                free = i;
            }
        }
        if (free >= 0) {
            slots[free] = item;
        }
    }

    /** n boxes for the battle items in ids (negative = empty), each with the item's number. */
    static void drawSlots(Graphics g, int[] ids, int n, int x, int y) {
        for (int i = 0; i < n; i++, x += 24) {
            g.setColor(0x264B70);
            g.fillRoundRect(x, y, 20, 20, 6, 6);
            if (ids[i] >= 0) {
                ItemDef.draw(g, ids[i], x + 2, y + 2);
                TextRenderer.countFont.drawString(g, String.valueOf(ids[i] + 1), x + 10, y + 4, 2);
            }
        }
    }

    public static void drawTypeIcon(Graphics g, int type, int x, int y, int anchor) {
        g.drawRegion(typeIcons, 0, (type % 10) << 4, 16, 16, 0, x, y, anchor);
    }

    /**
     * The ROOM push: [n:int8] then n player rows; shows the room.
     */
    public static void onRoom(Packet p) {
        try {
            DataInputStream d = p.readStream();
            int n = d.readByte();
            Vector v = new Vector();
            for (int i = 0; i < n; i++) {
                v.addElement(PlayerInfo.readRow(d, false));
            }
            if (instance == null) {
                new RoomScreen();
            }
            instance.players = v;
            if (GameCanvas.currentScreen != instance && FightScreen.active == null) {
                instance.onShow();
            }
        } catch (IOException e) {
        }
    }

    public void update() {
        if (itemGrid != null) {
            itemGrid.smoothScroll();
        }
    }

    public void handleInput() {
        super.handleInput();
        if (itemGrid != null && GameCanvas.currentScreen == this) {
            itemGrid.handleKeys();
            GameCanvas.keyPressed[2] = GameCanvas.keyPressed[4] = false;
            GameCanvas.keyPressed[6] = GameCanvas.keyPressed[8] = false;
        }
    }

    /** The room's own painting: backdrop, ground, the players and the fight-item grid. */
    public void ahiPaint0(Graphics g) {
        Background.draw(g);
        int gy = GameCanvas.height - 62;
        for (int x = 0; x < GameCanvas.width; x += 32) {
            g.drawImage(groundTile, x, gy, 0);
        }
        TextRenderer.titleFont.drawString(g, "Ph\u00f2ng", GameCanvas.centerX, 4, 2);
        PlayerInfo me = coreLG.TerrainMidlet.myInfo;
        if (me != null) {
            // Above the command bar, where neither the rows nor the bodies reach.
            TextRenderer.small.drawString(g, Ahi.appLuong(Ahi.appXu(new StringBuffer(), me).append(Strings.xuUnit())
                    .append(" - "), me).append(Strings.luongUnit()).toString(), GameCanvas.centerX,
                    GameCanvas.height - commandBarHeight - 20, 2);
        }
        Vector v = players;
        for (int i = 0; i < v.size(); i++) {
            PlayerInfo pi = (PlayerInfo) v.elementAt(i);
            int x = GameCanvas.width * (i + 1) / (v.size() + 1);
            g.setColor(0x2060E0);
            g.fillRoundRect(x - 6, gy - 22, 12, 22, 6, 6);
            // The own body wears the player's equipment (a VIP item asks for its pack, 0xBD).
            FaceSheets.draw(g, (byte) pi.typeIndex, GameCanvas.tick % 5 <= 2 ? 4 : 5, x - 18, gy - 40, 0,
                    own(pi) ? me.equipment : Actor.getActor(pi.typeIndex % 10));
        }
        if (itemGrid != null) {
            itemGrid.drawGrid((GameCanvas.width - itemGrid.width) / 2, barHeight + 10, g, ItemShop.getOwnedCounts());
        }
        // The chosen items, then one line per player: status, face, type, name and level (the own
        // level from the player's own data, so it follows level-ups and levels past a byte).
        int y = barHeight + 18 + (itemGrid != null ? itemGrid.height : 0);
        drawSlots(g, slots, slots.length - 4, GameCanvas.centerX - 48, y);
        y += 26;
        for (int i = 0; i < v.size(); i++, y += 20) {
            PlayerInfo pi = (PlayerInfo) v.elementAt(i);
            g.setColor(0x3F6C9B);
            g.fillRoundRect(4, y, GameCanvas.width - 8, 18, 6, 6);
            Ahi.rowImg0(g, statusIcons[pi.online ? 0 : 1], 8, y + 5, 0);
            if (Ahi.rowVis) {
                FaceSheets.drawFace(g, pi.outfit, 0, 26, y + 18, 2, pi.outfitVariant);
                drawTypeIcon(g, pi.typeIndex, 36, y + 1, 0);
            }
            if (pi.nameIcon != null) {
                Ahi.rowImg(g, pi.nameIcon, 54, y + 5, 0);
            }
            String line = Ahi.appLevel(new StringBuffer(pi.name).append("  Lv "), own(pi) ? me : pi).toString();
            Ahi.rowTxt(TextRenderer.small, g, Ahi.rowSplit(TextRenderer.small, line, GameCanvas.width - 64)[0],
                    56, y + 3, 0);
        }
        super.paint(g);
    }

    public void paint(Graphics g) {
        Ahi.roomPaint(this, g);
    }

    /** The own player's row (it carries the own name): drawn from TerrainMidlet.myInfo. */
    static boolean own(PlayerInfo pi) {
        PlayerInfo me = coreLG.TerrainMidlet.myInfo;
        return me != null && me.name != null && me.name.equals(pi.name);
    }

    /** A notice over the room, shown until a key or a tap closes it. */
    static final class Notice extends Popup {

        private final String[] lines;

        Notice(String text) {
            lines = TextRenderer.small.wrap(text, GameCanvas.width - 40);
        }

        public void paint(Graphics g) {
            int h = lines.length * 14 + 12;
            int y = (GameCanvas.height - h) / 2;
            panel(14, y, GameCanvas.width - 28, h, g);
            for (int i = 0; i < lines.length; i++) {
                TextRenderer.small.drawString(g, lines[i], GameCanvas.centerX, y + 6 + i * 14, 2);
            }
        }

        public void onClose() {
        }
    }

    /** The room's commands and its menu, one entry per screen. */
    static final class Open implements Action {

        static final int MENU = 0, FIGHT = 1, ITEM_SHOP = 2, SPECIAL_SHOP = 3, EQUIP_SHOP = 4,
                INVENTORY = 5, EQUIPMENT = 6, ABILITIES = 7, LEVELS = 8, PLAYERS = 9, WHEEL = 10,
                SLOTS = 11, DETAILS = 12, SETTINGS = 13, CHOOSE = 14, FRIENDS = 15, CLAN = 16;

        private final int what;

        Open(int what) {
            this.what = what;
        }

        public void perform() {
            RoomScreen room = instance;
            switch (what) {
                case MENU:
                    Vector items = new Vector();
                    items.addElement(new MenuItem("V\u00e0o tr\u1eadn", new Open(FIGHT)));
                    items.addElement(new MenuItem(Strings.shopTitle(), new Open(ITEM_SHOP)));
                    items.addElement(new MenuItem(Strings.specialShopTitle(), new Open(SPECIAL_SHOP)));
                    items.addElement(new MenuItem("C\u1eeda h\u00e0ng trang b\u1ecb", new Open(EQUIP_SHOP)));
                    items.addElement(new MenuItem(Strings.getInventoryTitle(), new Open(INVENTORY)));
                    items.addElement(new MenuItem(Strings.equipTitle(), new Open(EQUIPMENT)));
                    items.addElement(new MenuItem("N\u00e2ng \u0111i\u1ec3m", new Open(ABILITIES)));
                    items.addElement(new MenuItem(Strings.getTitleText(), new Open(LEVELS)));
                    items.addElement(new MenuItem("X\u1ebfp h\u1ea1ng", new Open(PLAYERS)));
                    items.addElement(new MenuItem("B\u1ea1n b\u00e8", new Open(FRIENDS)));
                    items.addElement(new MenuItem(Strings.groupTitle(), new Open(CLAN)));
                    items.addElement(new MenuItem("V\u00f2ng quay may m\u1eafn", new Open(WHEEL)));
                    items.addElement(new MenuItem("\u00d4 ch\u1ecdn", new Open(SLOTS)));
                    items.addElement(new MenuItem(Strings.detailTitle(), new Open(DETAILS)));
                    items.addElement(new MenuItem("C\u00e0i \u0111\u1eb7t", new Open(SETTINGS)));
                    GameCanvas.listMenu.show(items);
                    break;
                case FIGHT:
                    ItemShop.countSelected(ItemShop.fixEquipSlots(slots));
                    NetHub.getInstance().requestStart(slots);
                    break;
                case CHOOSE:
                    choose(itemGrid.selectedIndex);
                    break;
                case ITEM_SHOP:
                    if (ItemShop.selection != null) {
                        if (ItemShop.instance == null) {
                            new ItemShop();
                        }
                        if (itemGrid != null && itemGrid.selectedIndex < ItemShop.selection.count) {
                            ItemShop.selection.selectedIndex = itemGrid.selectedIndex;
                        }
                        ItemShop.instance.onEnter(room);
                    }
                    break;
                case SPECIAL_SHOP:
                    if (SpecialShop.instance == null) {
                        new SpecialShop();
                    }
                    SpecialShop.instance.onEnter(room);
                    break;
                case EQUIP_SHOP:
                    if (ItemGridScreen.current == null) {
                        new ItemGridScreen();
                    }
                    ItemGridScreen.current.onEnter(room);
                    break;
                case INVENTORY:
                    if (Inventory.instance == null) {
                        new Inventory();
                    }
                    Inventory.instance.onEnter(room);
                    break;
                case EQUIPMENT:
                    if (EquipmentScreen.instance == null) {
                        EquipmentScreen.instance = new EquipmentScreen();
                    }
                    EquipmentScreen.instance.reload();
                    EquipmentScreen.instance.onEnter(room);
                    break;
                case ABILITIES:
                    if (AbilityScreen.instance == null) {
                        AbilityScreen.instance = new AbilityScreen();
                    }
                    AbilityScreen.instance.onEnter(room);
                    break;
                case LEVELS:
                    if (LevelSelectScreen.instance == null) {
                        LevelSelectScreen.instance = new LevelSelectScreen();
                    }
                    NetHub.getInstance().requestLevels();
                    break;
                case PLAYERS:
                case FRIENDS:
                case CLAN:
                    // A new list each time, so its commands are chosen for its own mode.
                    ItemListScreen.instance = new ItemListScreen();
                    ItemListScreen.instance.mode = what == FRIENDS ? 2 : 0;
                    GameCanvas.lastScreen = room;
                    if (what == PLAYERS) {
                        NetHub.getInstance().requestRankPage((byte) 0, 0);
                    } else if (what == FRIENDS) {
                        NetHub.getInstance().requestPage(0);
                    } else {
                        NetHub.getInstance().requestGroupPage((byte) 0, AppState.current.group.id);
                    }
                    break;
                case WHEEL:
                    if (LuckyWheelScreen.instance == null) {
                        LuckyWheelScreen.instance = new LuckyWheelScreen();
                    }
                    LuckyWheelScreen.instance.onEnter(room);
                    break;
                case SLOTS:
                    if (SlotGridScreen.current == null) {
                        SlotGridScreen.current = new SlotGridScreen();
                    }
                    SlotGridScreen.current.reset();
                    break;
                case DETAILS:
                    if (DetailScreen.instance == null) {
                        DetailScreen.instance = new DetailScreen();
                    }
                    NetHub.getInstance().requestDetails();
                    break;
                case SETTINGS:
                    if (ConfigScreen.instance == null) {
                        new ConfigScreen();
                    }
                    ConfigScreen.instance.onEnter(room);
                    break;
            }
        }
    }
}
