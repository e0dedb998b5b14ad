package unnamed;

import coreLG.GameCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The room before a match: the players in it, the fight-item grid, and the way to every other
 * screen through the room menu. The left soft key starts the match (START 0x0C); the select key,
 * or a second tap on a grid cell, opens the item shop at that item. The server shows the room
 * with the ROOM push (0x0A); Ahi.tick asks for the turbo banner whenever the room becomes current.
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

    public RoomScreen() {
        instance = this;
        leftCommand = new MenuItem("B\u1eaft \u0111\u1ea7u", new Open(Open.FIGHT));
        primaryCommand = new MenuItem(Strings.shopTitle(), new Open(Open.ITEM_SHOP));
        rightCommand = new MenuItem("Menu", new Open(Open.MENU));
    }

    public static void drawTypeIcon(Graphics g, int type, int x, int y, int anchor) {
        g.drawRegion(typeIcons, 0, (type % 10) << 4, 16, 16, 0, x, y, anchor);
    }

    /**
     * The ROOM push: [n:int8] then n player rows (net.md 5.3); shows the room.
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
    public void ahiP(Graphics g) {
        Background.draw(g);
        int gy = GameCanvas.height - 62;
        for (int x = 0; x < GameCanvas.width; x += 32) {
            g.drawImage(groundTile, x, gy, 0);
        }
        TextRenderer.titleFont.drawString(g, "Ph\u00f2ng", GameCanvas.centerX, 4, 2);
        PlayerInfo me = coreLG.TerrainMidlet.myInfo;
        if (me != null) {
            TextRenderer.small.drawString(g, Ahi.appLuong(Ahi.appXu(new StringBuffer(), me).append(Strings.xuUnit())
                    .append(" - "), me).append(Strings.luongUnit()).toString(), GameCanvas.centerX, gy - 74, 2);
        }
        Vector v = players;
        for (int i = 0; i < v.size(); i++) {
            PlayerInfo pi = (PlayerInfo) v.elementAt(i);
            int x = GameCanvas.width * (i + 1) / (v.size() + 1);
            g.setColor(0x2060E0);
            g.fillRoundRect(x - 6, gy - 22, 12, 22, 6, 6);
            FaceSheets.draw(g, (byte) pi.typeIndex, GameCanvas.tick % 5 <= 2 ? 4 : 5, x - 18, gy - 40, 0,
                    Actor.getActor(pi.typeIndex % 10));
            drawTypeIcon(g, pi.typeIndex, x, gy - 56, 3);
            Ahi.drawStr(TextRenderer.small, g, pi.name, x, gy + 4, 2);
            TextRenderer.small.drawString(g, Ahi.appLevel(new StringBuffer("Lv "), pi).toString(), x, gy + 18, 2);
        }
        if (itemGrid != null) {
            itemGrid.drawGrid((GameCanvas.width - itemGrid.width) / 2, barHeight + 10, g, ItemShop.getOwnedCounts());
        }
        super.paint(g);
    }

    public void paint(Graphics g) {
        Ahi.roomPaint(this, g);
    }

    /** The room's commands and its menu, one entry per screen. */
    static final class Open implements Action {

        static final int MENU = 0, FIGHT = 1, ITEM_SHOP = 2, SPECIAL_SHOP = 3, EQUIP_SHOP = 4,
                INVENTORY = 5, EQUIPMENT = 6, ABILITIES = 7, LEVELS = 8, PLAYERS = 9, WHEEL = 10,
                SLOTS = 11, DETAILS = 12, SETTINGS = 13;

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
                    items.addElement(new MenuItem("V\u00f2ng quay may m\u1eafn", new Open(WHEEL)));
                    items.addElement(new MenuItem("\u00d4 ch\u1ecdn", new Open(SLOTS)));
                    items.addElement(new MenuItem(Strings.detailTitle(), new Open(DETAILS)));
                    items.addElement(new MenuItem("C\u00e0i \u0111\u1eb7t", new Open(SETTINGS)));
                    GameCanvas.listMenu.show(items);
                    break;
                case FIGHT:
                    NetHub.getInstance().requestStart();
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
                    if (ItemListScreen.instance == null) {
                        ItemListScreen.instance = new ItemListScreen();
                    }
                    GameCanvas.lastScreen = room;
                    ItemListScreen.instance.page = 0;
                    NetHub.getInstance().requestRankPage((byte) 0, 0);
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
