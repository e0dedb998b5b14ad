/*
 * STAND-IN: not the real game server. A small loopback server for trying the client: it keeps one
 * player's state (PlayerState) and answers each request from it. Frames in both directions are
 * [command:int8][length:int32][body]. Run: java standin.StandInServer [port] (default 19190).
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;

public class StandInServer {

    // pushes
    static final int PLAYER_INFO = 0x01, MONEY = 0x02, INVENTORY = 0x03, SHOP_LIST = 0x04,
            SHOP_STATE = 0x05, SPECIAL_SHOP = 0x06, EQUIP_SHOP = 0x07, LEVELS = 0x08, DETAIL = 0x09,
            ROOM = 0x0A, SLOT_LABELS = 0x0F, MESSAGE = 0x10, ITEM_ADD = 0x12, ITEM_USE = 0x13, QUESTION = 0x15;
    // requests fixed by the client's own code
    static final int START = 0x0C, MOVE = 0x0D, FIRE = 0x0E, LEAVE = 0x0F, COMBINE = 0x11, BUY_ITEM = 0x48,
            ADD_POINTS = 0x62, BUY_EQUIP = 0x68, BUY_SPECIAL = 0xFD, REPORT = 0xBC, VIP = 0xBD;
    // NetHub requests; the reply uses the same byte
    static final int ITEM_IMAGE = 0x70, TOGGLE_ITEM = 0x71, RANK_PAGE = 0x72, GROUP_PAGE = 0x73,
            LIST_PAGE = 0x74, PLAYER_DATA = 0x75, LUCKY_SPIN = 0x76, AMOUNT = 0x77, ITEM_ACTION = 0x78,
            SAVE_EQUIP = 0x79, START_LEVEL = 0x7A, SUBMIT_PLAYER = 0x7B, USE_ENTRY = 0x7C,
            SLOT_CHOICE = 0x7D, LEVEL_LIST = 0x7E, DETAIL_LIST = 0x7F;
    // 64-bit frames
    static final int TURBO = 0xB7, CATALOG64 = 0xB8, EQUIP64 = 0xB9;
    static final int MONEY_MAGIC = 0x41484D31, LEVEL_MAGIC = 0x41484C31;
    static final int PAGE_SIZE = 10;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19190;
        ServerSocket ss = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        System.out.println("stand-in server on " + ss.getInetAddress().getHostAddress() + ":" + port);
        serve(ss, new PlayerState());
    }

    /** Answers every connection on ss from the one state. */
    public static void serve(ServerSocket ss, PlayerState state) throws IOException {
        while (true) {
            final Client c = new Client(ss.accept(), state);
            new Thread(new Runnable() {
                public void run() {
                    c.run();
                }
            }).start();
        }
    }

    /** A blank (transparent) PNG of this size. */
    static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", b);
        return b.toByteArray();
    }

    static int clampInt(long v) {
        return v > Integer.MAX_VALUE ? Integer.MAX_VALUE : (v < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) v);
    }

    public static class Client {
        public PlayerState state;
        private final Socket socket;
        private final DataOutputStream out;
        private final FightMatch fight;
        private final Random random = new Random();
        /** The question asked last: the item action its yes sends (0: none), and what it acts on. */
        private int askedAction;
        private int[] askedIds, askedCounts;

        Client(Socket s, PlayerState state) throws IOException {
            socket = s;
            this.state = state;
            out = new DataOutputStream(s.getOutputStream());
            fight = new FightMatch(this);
        }

        public synchronized void send(int cmd, byte[] body) throws IOException {
            out.writeByte(cmd);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        /** A body writer whose bytes go out as one frame on done(). */
        class Frame extends DataOutputStream {
            final int cmd;

            Frame(int cmd) {
                super(new ByteArrayOutputStream());
                this.cmd = cmd;
            }

            void done() throws IOException {
                send(cmd, ((ByteArrayOutputStream) out).toByteArray());
            }
        }

        /** [xu:int32][luong:int32], then the AHM1 trailer with both 64-bit values. */
        public void sendMoney() throws IOException {
            PlayerState s = state;
            Frame f = new Frame(MONEY);
            f.writeInt(clampInt(s.xu));
            f.writeInt(clampInt(s.luong));
            f.writeInt(MONEY_MAGIC);
            f.writeLong(s.xu);
            f.writeLong(s.luong);
            f.done();
        }

        /**
         * The player's data, then the AHL1 trailer: level, free points, the five stats, the
         * multiplier (1: the parts are exact) and the 21 parts of the stats.
         */
        public void sendPlayerInfo() throws IOException {
            PlayerState s = state;
            Frame f = new Frame(PLAYER_INFO);
            f.writeByte(s.levelByte());
            f.writeByte(s.percent());
            f.writeInt(clampInt(s.exp));
            f.writeInt(clampInt(s.expMax));
            f.writeShort((int) Math.min(Short.MAX_VALUE, s.freePoints));
            for (int i = 0; i < 5; i++) {
                f.writeShort((int) Math.min(Short.MAX_VALUE, s.baseStats[i]));
            }
            f.writeByte(s.activeIndex);
            f.writeUTF(s.name);
            for (int c = 0; c < 10; c++) {
                f.writeBoolean(s.altLook[c]);
                f.writeShort(s.costume[c]);
            }
            f.writeInt(s.clan);
            f.writeUTF(s.clanName);
            f.writeInt(LEVEL_MAGIC);
            f.writeLong(s.level);
            f.writeLong(s.freePoints);
            long[] st = s.stats();
            for (int i = 0; i < 5; i++) {
                f.writeLong(st[i]);
            }
            f.writeLong(1);
            long[] parts = s.parts();
            for (int i = 0; i < parts.length; i++) {
                f.writeLong(parts[i]);
            }
            f.done();
        }

        void sendItems(int cmd, Vector items) throws IOException {
            Frame f = new Frame(cmd);
            f.writeShort(items.size());
            for (int i = 0; i < items.size(); i++) {
                ((PlayerState.ItemRec) items.elementAt(i)).write(f);
            }
            f.done();
        }

        void sendShopList() throws IOException {
            Frame f = new Frame(SHOP_LIST);
            f.writeByte(state.owned.length);
            for (int i = 0; i < state.owned.length; i++) {
                f.writeByte(i);
                f.writeUTF(state.defNames[i]);
                f.writeInt(state.defXu[i]);
                f.writeInt(state.defLuong[i]);
                f.writeBoolean(state.defXu[i] == 0);
                f.writeByte(1);
            }
            f.done();
        }

        void sendShopState() throws IOException {
            Frame f = new Frame(SHOP_STATE);
            f.writeByte(state.owned.length);
            for (int i = 0; i < state.owned.length; i++) {
                f.writeByte(i);
                f.writeByte(Math.min(127, state.owned[i]));
            }
            f.writeInt(clampInt(state.xu));
            f.writeInt(clampInt(state.luong));
            f.done();
        }

        /**
         * 0xB8: the 64-bit stats by (category, sub kind, item id) of the shop's equipment, and of
         * owned equipment the shop does not sell (the VIP item).
         */
        void sendCatalog() throws IOException {
            Vector v = (Vector) state.equipShop.clone();
            for (int i = 0; i < state.inventory.size(); i++) {
                PlayerState.ItemRec r = (PlayerState.ItemRec) state.inventory.elementAt(i);
                boolean sold = r.stackable;
                for (int k = 0; k < state.equipShop.size(); k++) {
                    PlayerState.ItemRec s = (PlayerState.ItemRec) state.equipShop.elementAt(k);
                    sold |= s.itemId == r.itemId && s.category == r.category && s.subType == r.subType;
                }
                if (!sold) {
                    v.addElement(r);
                }
            }
            Frame f = new Frame(CATALOG64);
            f.writeShort(v.size());
            for (int i = 0; i < v.size(); i++) {
                PlayerState.ItemRec r = (PlayerState.ItemRec) v.elementAt(i);
                f.writeByte(r.category);
                f.writeByte(r.subType);
                f.writeShort(r.itemId);
                for (int k = 0; k < 10; k++) {
                    f.writeLong(r.stats[k]);
                }
            }
            f.done();
        }

        /** 0xB9: the owned equipment's 64-bit stats by index, replacing the client's table. */
        void sendEquipStats() throws IOException {
            Vector v = new Vector();
            for (int i = 0; i < state.inventory.size(); i++) {
                PlayerState.ItemRec r = (PlayerState.ItemRec) state.inventory.elementAt(i);
                if (!r.stackable) {
                    v.addElement(r);
                }
            }
            Frame f = new Frame(EQUIP64);
            f.writeByte(1);
            f.writeShort(v.size());
            for (int i = 0; i < v.size(); i++) {
                PlayerState.ItemRec r = (PlayerState.ItemRec) v.elementAt(i);
                f.writeInt(r.index);
                for (int k = 0; k < 10; k++) {
                    f.writeLong(r.stats[k]);
                }
            }
            f.done();
        }

        void sendRoom() throws IOException {
            Frame f = new Frame(ROOM);
            f.writeByte(state.room.size());
            for (int i = 0; i < state.room.size(); i++) {
                row(f, ((Integer) state.room.elementAt(i)).intValue(), 0, false);
            }
            f.done();
        }

        void message(String text) throws IOException {
            Frame f = new Frame(MESSAGE);
            f.writeUTF(text);
            f.done();
        }

        void itemAdd(PlayerState.ItemRec r) throws IOException {
            Frame f = new Frame(ITEM_ADD);
            r.write(f);
            f.done();
        }

        void itemUse(boolean stackable, int key, int n) throws IOException {
            Frame f = new Frame(ITEM_USE);
            f.writeBoolean(stackable);
            f.writeInt(key);
            f.writeInt(n);
            f.done();
        }

        /** Takes price x n in the unit (0 xu, 1 luong); false when it is not sold so or too dear. */
        boolean pay(int unit, long price, long n) throws IOException {
            long have = unit == 0 ? state.xu : state.luong;
            if (price < 0 || n < 1 || price * n > have) {
                message("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n.");
                return false;
            }
            if (unit == 0) {
                state.xu -= price * n;
            } else {
                state.luong -= price * n;
            }
            return true;
        }

        /** Adds n of a material, as a new stack or onto the owned one, and tells the client. */
        void giveMaterial(int id, int n) throws IOException {
            PlayerState.ItemRec r = state.find(true, id);
            PlayerState.ItemRec src = state.special(id);
            if (r == null) {
                r = src != null ? src.copy() : PlayerState.material(id, 0);
                r.count = 0;
                state.inventory.addElement(r);
            }
            r.count += n;
            PlayerState.ItemRec sent = r.copy();
            sent.count = n;
            itemAdd(sent);
        }

        void takeMaterial(int id, int n) throws IOException {
            PlayerState.ItemRec r = state.find(true, id);
            r.count -= n;
            if (r.count <= 0) {
                state.inventory.removeElement(r);
            }
            itemUse(true, id, n);
        }

        void onConnect() throws IOException {
            sendPlayerInfo();
            sendMoney();
            sendShopList();
            sendShopState();
            sendCatalog();
            sendItems(SPECIAL_SHOP, state.specialItems);
            sendItems(EQUIP_SHOP, state.equipShop);
            sendItems(INVENTORY, state.inventory);
            sendEquipStats();
            Frame f = new Frame(SLOT_LABELS);
            f.writeByte(2);
            f.writeUTF("Ch\u1ecdn m\u1ed9t \u00f4 r\u1ed3i b\u1ea5m Xong");
            f.writeUTF("\u00d4 \u0111\u00e3 ch\u1ecdn l\u00e0 ph\u1ea7n th\u01b0\u1edfng");
            f.done();
            sendRoom();
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                synchronized (state) {
                    onConnect();
                }
                while (true) {
                    int cmd = in.readUnsignedByte();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    handle(cmd, new DataInputStream(new ByteArrayInputStream(body)));
                }
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException e2) {
                }
            }
        }

        void handle(int cmd, DataInputStream d) throws IOException {
            synchronized (state) {
                switch (cmd) {
                case START:
                case MOVE:
                case FIRE:
                case LEAVE:
                    fight.handle(cmd, d);
                    break;
                case BUY_ITEM:
                    buyItem(d);
                    break;
                case BUY_SPECIAL:
                    buySpecial(d);
                    break;
                case BUY_EQUIP:
                    buyEquip(d);
                    break;
                case ADD_POINTS:
                    addPoints(d);
                    break;
                case COMBINE:
                    combine(d);
                    break;
                case REPORT:
                    report(d);
                    break;
                case VIP:
                    vipPack(d.readShort());
                    break;
                case ITEM_IMAGE:
                    itemImage(d);
                    break;
                case TOGGLE_ITEM:
                    toggle(d.readByte(), d.readInt());
                    break;
                case RANK_PAGE:
                    listPage(cmd, d.readByte(), d.readInt(), 0);
                    break;
                case GROUP_PAGE: {
                    int page = d.readByte();
                    listPage(cmd, 0, page, d.readInt());
                    break;
                }
                case LIST_PAGE:
                    listPage(cmd, 0, d.readInt(), 0);
                    break;
                case PLAYER_DATA:
                    playerData(d.readInt());
                    break;
                case LUCKY_SPIN:
                    luckySpin(d.readByte());
                    break;
                case AMOUNT:
                    amount(d);
                    break;
                case ITEM_ACTION:
                    itemAction(d);
                    break;
                case SAVE_EQUIP:
                    saveEquip(d);
                    break;
                case START_LEVEL:
                    startLevel(d.readInt(), d.readByte());
                    break;
                case SUBMIT_PLAYER:
                    submit(d.readInt());
                    break;
                case USE_ENTRY:
                    useEntry(d.readInt());
                    break;
                case SLOT_CHOICE:
                    slotChoice(d.readInt());
                    break;
                case LEVEL_LIST:
                    sendLevels();
                    break;
                case DETAIL_LIST:
                    sendDetails();
                    break;
                default:
                    break;
                }
            }
        }

        /** 0x48 [unit][defId][n:int8][n:int32]. */
        void buyItem(DataInputStream d) throws IOException {
            int unit = d.readByte();
            int id = d.readByte();
            d.readByte();
            int n = d.readInt();
            if (id < 0 || id >= state.owned.length) {
                return;
            }
            if (pay(unit, unit == 0 ? state.defXu[id] : state.defLuong[id], n)) {
                state.owned[id] += n;
            }
            sendShopState();
            sendMoney();
        }

        /** 0xFD [1][unit][itemId:int8][n:int8][n:int32]. */
        void buySpecial(DataInputStream d) throws IOException {
            d.readByte();
            int unit = d.readByte();
            int id = d.readByte();
            d.readByte();
            int n = d.readInt();
            PlayerState.ItemRec r = state.special(id);
            if (r == null) {
                message("Kh\u00f4ng b\u00e1n v\u1eadt ph\u1ea9m n\u00e0y.");
                return;
            }
            if (pay(unit, unit == 0 ? r.priceXu : r.priceLuong, n)) {
                giveMaterial(id, n);
                sendMoney();
                message("\u0110\u00e3 mua " + n + " " + r.name + ".");
            }
        }

        /** 0x68 [0][slot:int16][unit][n:int32]: n copies of the shop's equipment in that slot. */
        void buyEquip(DataInputStream d) throws IOException {
            d.readByte();
            int slot = d.readShort();
            int unit = d.readByte();
            int n = Math.min(100, d.readInt());
            if (slot < 0 || slot >= state.equipShop.size()) {
                message("Kh\u00f4ng b\u00e1n v\u1eadt ph\u1ea9m n\u00e0y.");
                return;
            }
            PlayerState.ItemRec r = (PlayerState.ItemRec) state.equipShop.elementAt(slot);
            if (!pay(unit, unit == 0 ? r.priceXu : r.priceLuong, n)) {
                return;
            }
            for (int i = 0; i < n; i++) {
                itemAdd(state.owned(r.copy()));
            }
            sendEquipStats();
            sendMoney();
            message("\u0110\u00e3 mua " + n + " " + r.name + ".");
        }

        /** 0x62 5 x int16, 5 x int32, 5 x int64: the 64-bit amounts are used. */
        void addPoints(DataInputStream d) throws IOException {
            d.skipBytes(10 + 20);
            for (int i = 0; i < 5; i++) {
                long v = d.readLong();
                long add = Math.max(0, Math.min(v, state.freePoints));
                state.baseStats[i] += add;
                state.freePoints -= add;
            }
            sendPlayerInfo();
        }

        /**
         * 0x11 [0][n] n x [id:int32][count:uint8], n x [count:int32]. With equipment selected,
         * the player is asked first (QUESTION, its yes is item action 2); then the materials are
         * used up and each piece gains that many points on its stats and one tier. Materials
         * alone: the picked counts are used up and make 1 of the kind after the highest picked
         * (2 units at least).
         */
        void combine(DataInputStream d) throws IOException {
            d.readByte();
            int n = d.readUnsignedByte();
            int[] ids = new int[n];
            int[] counts = new int[n];
            for (int i = 0; i < n; i++) {
                ids[i] = d.readInt();
                d.readByte();
            }
            for (int i = 0; i < n; i++) {
                counts[i] = d.readInt();
            }
            combine(ids, counts, false);
        }

        void combine(int[] ids, int[] counts, boolean confirmed) throws IOException {
            int n = ids.length;
            Vector gear = new Vector();
            int units = 0;
            for (int i = 0; i < n; i++) {
                PlayerState.ItemRec g = state.find(false, ids[i]);
                if (g != null) {
                    if (!gear.contains(g)) {
                        gear.addElement(g);
                    }
                } else if (state.have(ids[i]) > 0) {
                    units += Math.min(Math.max(1, counts[i]), state.have(ids[i]));
                }
            }
            if (gear.size() > 0) {
                if (units == 0) {
                    message("C\u1ea7n th\u00eam nguy\u00ean li\u1ec7u.");
                    return;
                }
                if (!confirmed) {
                    ask(2, ids, counts, "N\u00e2ng c\u1ea5p " + gear.size() + " trang b\u1ecb b\u1eb1ng " + units
                            + " nguy\u00ean li\u1ec7u?");
                    return;
                }
                for (int i = 0; i < n; i++) {
                    int have = state.have(ids[i]);
                    if (state.find(false, ids[i]) == null && have > 0) {
                        takeMaterial(ids[i], Math.min(Math.max(1, counts[i]), have));
                    }
                }
                for (int i = 0; i < gear.size(); i++) {
                    PlayerState.ItemRec g = (PlayerState.ItemRec) gear.elementAt(i);
                    for (int k = 0; k < 5; k++) {
                        if (g.stats[k] != 0) {
                            g.stats[k] += units;
                        }
                    }
                    g.durability++;
                    itemUse(false, g.index, 1);
                    itemAdd(g);
                }
                sendEquipStats();
                sendPlayerInfo();
                message("\u0110\u00e3 n\u00e2ng c\u1ea5p " + gear.size() + " trang b\u1ecb.");
                return;
            }
            int top = 0;
            for (int i = 0; i < n; i++) {
                top = Math.max(top, ids[i]);
            }
            int product = state.special(top + 1) != null ? top + 1 : top;
            if (units < 2 || state.special(product) == null) {
                message("C\u1ea7n \u00edt nh\u1ea5t 2 nguy\u00ean li\u1ec7u.");
                return;
            }
            for (int i = 0; i < n; i++) {
                int k = Math.min(Math.max(1, counts[i]), state.have(ids[i]));
                if (k > 0) {
                    takeMaterial(ids[i], k);
                }
            }
            giveMaterial(product, 1);
            message("\u0110\u00e3 gh\u00e9p \u0111\u01b0\u1ee3c 1 " + materialName(product) + ".");
        }

        /**
         * 0x78 [action][n] n x [id:int32][a:int16][b:int8]. Action 1 asks first (QUESTION as a
         * prompt); its yes, action 3, fuses the selected equipment into the first: it takes the
         * others' stats and tiers, and they go. Action 2 is the yes to the combine's question.
         */
        void itemAction(DataInputStream d) throws IOException {
            int action = d.readByte();
            int[] ids = new int[d.readUnsignedByte()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = d.readInt();
            }
            int asked = askedAction;
            askedAction = 0;
            if (action == 1) {
                fuse(ids, false);
            } else if (action == asked && action == 2) {
                combine(askedIds, askedCounts, true);
            } else if (action == asked && action == 3) {
                fuse(askedIds, true);
            }
        }

        /** Sends the question (a confirm, or a prompt for action 3) and keeps what its yes does. */
        void ask(int action, int[] ids, int[] counts, String text) throws IOException {
            askedAction = action;
            askedIds = ids;
            askedCounts = counts;
            Frame f = new Frame(QUESTION);
            f.writeBoolean(action == 3);
            f.writeUTF(text);
            f.done();
        }

        void fuse(int[] ids, boolean confirmed) throws IOException {
            Vector gear = new Vector();
            for (int i = 0; i < ids.length; i++) {
                PlayerState.ItemRec g = state.find(false, ids[i]);
                if (g != null && !gear.contains(g)) {
                    gear.addElement(g);
                }
            }
            if (gear.size() < 2) {
                message("C\u1ea7n ch\u1ecdn \u00edt nh\u1ea5t 2 trang b\u1ecb.");
                return;
            }
            if (!confirmed) {
                ask(3, ids, null, "G\u1ed9p " + gear.size() + " trang b\u1ecb? " + (gear.size() - 1)
                        + " trang b\u1ecb s\u1ebd m\u1ea5t.");
                return;
            }
            PlayerState.ItemRec first = (PlayerState.ItemRec) gear.elementAt(0);
            for (int i = 1; i < gear.size(); i++) {
                PlayerState.ItemRec g = (PlayerState.ItemRec) gear.elementAt(i);
                for (int k = 0; k < 10; k++) {
                    first.stats[k] += g.stats[k];
                }
                first.durability += g.durability;
                state.inventory.removeElement(g);
                itemUse(false, g.index, 1);
            }
            itemUse(false, first.index, 1);
            itemAdd(first);
            sendEquipStats();
            sendPlayerInfo();
            message("\u0110\u00e3 g\u1ed9p " + gear.size() + " trang b\u1ecb.");
        }

        /** 0xBC [sub][a:uint8][b]: 5 reports the battle speed, 7 asks for the turbo banner. */
        void report(DataInputStream d) throws IOException {
            int sub = d.readUnsignedByte();
            int a = d.readUnsignedByte();
            if (sub == 5) {
                state.speed = a;
            } else if (sub == 7) {
                sendTurbo();
            }
        }

        /**
         * 0xB7 [text:UTF][speed:int16][speedBig:int32]: twice the reported battle speed, for the
         * client's 30 s; it is not resent, so banner and speed end together.
         */
        void sendTurbo() throws IOException {
            int t = Math.max(20, state.speed * 2);
            Frame f = new Frame(TURBO);
            f.writeUTF("T\u0102NG T\u1ed0C X" + t / 10);
            f.writeShort(Math.min(Short.MAX_VALUE, t));
            f.writeInt(t);
            f.done();
        }

        /**
         * 0xBD [packId:int16]: a pack for item 1000 + packId if the player owns it: a slot table
         * for every sub type over a blank atlas, and one blank animated layer behind the body.
         */
        void vipPack(int packId) throws IOException {
            boolean have = false;
            for (int i = 0; i < state.inventory.size(); i++) {
                PlayerState.ItemRec r = (PlayerState.ItemRec) state.inventory.elementAt(i);
                have |= !r.stackable && r.itemId == 1000 + packId;
            }
            Frame f = new Frame(VIP);
            f.writeShort(packId);
            if (!have) {
                f.writeInt(0);
                f.done();
                return;
            }
            int[] fw = {24, 24, 24, 30, 24, 24, 29, 32, 24, 24};
            int[] fh = {24, 24, 24, 32, 24, 24, 24, 32, 24, 24};
            ByteArrayOutputStream tb = new ByteArrayOutputStream();
            DataOutputStream t = new DataOutputStream(tb);
            t.writeShort(10 * 252);
            for (int m = 0; m < 10; m++) {
                for (int slot = 0; slot < 7; slot++) {
                    for (int row = 0; row < 6; row++) {
                        t.writeShort(slot * 32);
                        t.writeShort(row * 32);
                        t.writeShort(fw[m]);
                        t.writeShort(fh[m]);
                        t.writeShort(0);
                        t.writeShort(0);
                    }
                }
            }
            byte[] ops = new byte[3 + 27];
            ops[0] = 'F';
            ops[1] = 3;
            ops[2] = 1;
            ops[3] = 1; // kind 1: framed clip at the feet
            ops[4] = 0; // animation image 0 (block 10)
            ops[5] = 1; // behind the body
            int[] params = {24, 8, 4, 2, 0};
            for (int i = 0; i < params.length; i++) {
                ops[6 + i * 2 + 1] = (byte) params[i];
            }
            byte[][] blocks = {tb.toByteArray(), png(7 * 32, 6 * 32), ops, png(4 * 24, 8)};
            int[] ids = {0, 1, 6, 10};
            ByteArrayOutputStream pb = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(pb);
            p.writeBytes("SKR3");
            p.writeShort(0);
            p.writeByte(blocks.length);
            for (int i = 0; i < blocks.length; i++) {
                p.writeByte(ids[i]);
                p.writeInt(blocks[i].length);
            }
            for (int i = 0; i < blocks.length; i++) {
                p.write(blocks[i]);
            }
            f.writeInt(pb.size());
            f.write(pb.toByteArray());
            f.done();
        }

        /** 0x70 [kind][iconIndex][extra]: a blank 16x16 icon, sent back under that icon index. */
        void itemImage(DataInputStream d) throws IOException {
            int kind = d.readByte();
            int id = d.readUnsignedByte();
            byte[] img = png(16, 16);
            Frame f = new Frame(ITEM_IMAGE);
            f.writeByte(kind);
            f.writeShort(id);
            f.writeInt(img.length);
            f.write(img);
            f.done();
        }

        /** 0x71 [mode][index]: mode 1 puts that costume on its character, 0 takes it off. */
        void toggle(int mode, int index) throws IOException {
            PlayerState.ItemRec r = state.find(false, index);
            if (r == null || r.subType < 0 || r.subType >= 10) {
                return;
            }
            state.altLook[r.subType] = mode == 1;
            if (mode == 1) {
                state.costume[r.subType] = r.itemId;
            }
            sendPlayerInfo();
        }

        /** All players with the own one, highest level first. */
        Vector ranked() {
            Vector v = new Vector();
            for (int i = 0; i < state.others.size(); i++) {
                v.addElement(state.others.elementAt(i));
            }
            v.addElement(null);
            for (int i = 1; i < v.size(); i++) {
                for (int j = i; j > 0 && score(v.elementAt(j)) > score(v.elementAt(j - 1)); j--) {
                    Object o = v.elementAt(j);
                    v.setElementAt(v.elementAt(j - 1), j);
                    v.setElementAt(o, j - 1);
                }
            }
            return v;
        }

        long score(Object o) {
            PlayerState.Other p = (PlayerState.Other) o;
            return p == null ? state.level : p.level;
        }

        /**
         * Replies [type][page:int32][statusText:UTF][n:int8][rows]: rank lists (0x72), the
         * members of a clan (0x73) or the friends (0x74), 10 to a page.
         */
        void listPage(int cmd, int type, int page, int groupId) throws IOException {
            Vector all;
            if (cmd == RANK_PAGE) {
                all = ranked();
            } else {
                all = new Vector();
                for (int i = 0; i < state.others.size(); i++) {
                    PlayerState.Other o = (PlayerState.Other) state.others.elementAt(i);
                    if (cmd == GROUP_PAGE ? o.clan == groupId : o.friend) {
                        all.addElement(o);
                    }
                }
            }
            int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            page = Math.max(0, Math.min(page, pages - 1));
            int from = page * PAGE_SIZE;
            int n = Math.min(PAGE_SIZE, all.size() - from);
            Frame f = new Frame(cmd);
            f.writeByte(type);
            f.writeInt(page);
            f.writeUTF("Trang " + (page + 1) + "/" + pages);
            f.writeByte(n);
            for (int i = 0; i < n; i++) {
                PlayerState.Other o = (PlayerState.Other) all.elementAt(from + i);
                row(f, o == null ? PlayerState.MY_ID : o.id, from + i + 1, cmd == GROUP_PAGE);
            }
            f.done();
        }

        PlayerState.Other other(int id) {
            for (int i = 0; i < state.others.size(); i++) {
                PlayerState.Other o = (PlayerState.Other) state.others.elementAt(i);
                if (o.id == id) {
                    return o;
                }
            }
            return null;
        }

        /** A player row as PlayerInfo.readRow reads it; the own player when id is MY_ID. */
        void row(DataOutputStream f, int id, int rank, boolean group) throws IOException {
            PlayerState.Other o = other(id);
            f.writeInt(id);
            f.writeUTF(o == null ? state.name : o.name);
            f.writeInt(rank);
            f.writeByte(o == null ? state.activeIndex : o.type);
            f.writeByte(o == null ? state.levelByte() : o.level);
            f.writeByte(o == null ? state.percent() : o.percent);
            f.writeUTF(o == null || o.friend ? "" : "Bang " + (o.clan + 1));
            f.writeBoolean(o == null || o.online);
            f.writeShort(o == null ? state.activeIndex : o.type);
            f.writeShort(0);
            if (group) {
                f.writeUTF("C\u1ea5p " + (o == null ? state.level : o.level));
                f.writeUTF(o != null && o.online ? "\u0110ang ch\u01a1i" : "V\u1eafng m\u1eb7t");
                f.writeInt(o == null ? 0 : o.honor);
            }
        }

        /** 0x75 [id]: [id][level:u8][percent][outfit:int16][variant:int16][online]. */
        void playerData(int id) throws IOException {
            PlayerState.Other o = other(id);
            if (o == null && id != PlayerState.MY_ID) {
                return;
            }
            Frame f = new Frame(PLAYER_DATA);
            f.writeInt(id);
            f.writeByte(o == null ? state.levelByte() : o.level);
            f.writeByte(o == null ? state.percent() : o.percent);
            f.writeShort(o == null ? state.activeIndex : o.type);
            f.writeShort(0);
            f.writeBoolean(o == null || o.online);
            f.done();
        }

        /**
         * 0x76 [type]: type 0 bets 1000 xu, type 1 bets 1 luong. Ten prizes (battle item, xu or
         * experience), one of them won.
         */
        void luckySpin(int type) throws IOException {
            Frame f = new Frame(LUCKY_SPIN);
            long bet = type == 0 ? 1000 : 1;
            if ((type == 0 ? state.xu : state.luong) < bet) {
                f.writeBoolean(false);
                f.writeUTF("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 quay.");
                f.done();
                return;
            }
            if (type == 0) {
                state.xu -= bet;
            } else {
                state.luong -= bet;
            }
            int[] kind = new int[10];
            int[] icon = new int[10];
            int[] amount = new int[10];
            String[] text = new String[10];
            for (int i = 0; i < 10; i++) {
                kind[i] = i % 3;
                icon[i] = random.nextInt(16);
                amount[i] = kind[i] == 0 ? 1 + random.nextInt(3) : (1 + random.nextInt(20)) * (type == 0 ? 100 : 50);
                text[i] = "B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + amount[i] + " "
                        + (kind[i] == 0 ? state.defNames[icon[i]] : (kind[i] == 1 ? "xu" : "kinh nghi\u1ec7m"));
            }
            int won = random.nextInt(10);
            f.writeBoolean(true);
            f.writeByte(won);
            f.writeByte(10);
            for (int i = 0; i < 10; i++) {
                f.writeByte(kind[i]);
                f.writeByte(icon[i]);
                f.writeInt(amount[i]);
                f.writeUTF(text[i]);
            }
            f.done();
            if (kind[won] == 0) {
                state.owned[icon[won]] += amount[won];
                sendShopState();
            } else if (kind[won] == 1) {
                state.xu += amount[won];
            } else {
                gainExp(amount[won]);
            }
            sendMoney();
        }

        void gainExp(long n) throws IOException {
            state.exp += n;
            while (state.exp >= state.expMax) {
                state.exp -= state.expMax;
                state.level++;
                state.freePoints += 5;
            }
            sendPlayerInfo();
        }

        /** 0x77 [amount][n:int8] n x [id:int32]: each named player gets the amount from the player's xu. */
        void amount(DataInputStream d) throws IOException {
            long n = d.readInt();
            PlayerState.Other[] to = new PlayerState.Other[d.readByte()];
            String names = "";
            for (int i = 0; i < to.length; i++) {
                to[i] = other(d.readInt());
                if (to[i] == null) {
                    message("Kh\u00f4ng c\u00f3 ng\u01b0\u1eddi ch\u01a1i n\u00e0y.");
                    return;
                }
                names += (i > 0 ? ", " : "") + to[i].name;
            }
            if (to.length == 0) {
                message("Ch\u01b0a ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i n\u00e0o.");
                return;
            }
            if (n < 0 || n * to.length > state.xu) {
                message("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n.");
                return;
            }
            for (int i = 0; i < to.length; i++) {
                to[i].xu += n;
            }
            state.xu -= n * to.length;
            sendMoney();
            message("\u0110\u00e3 g\u1eedi " + n + " xu cho " + names + ".");
        }

        /** 0x79 [character][n] n x [index:int32] (-1 keeps the slot): puts those items on. */
        void saveEquip(DataInputStream d) throws IOException {
            int c = d.readByte();
            int n = d.readByte();
            for (int i = 0; i < n; i++) {
                PlayerState.ItemRec r = state.find(false, d.readInt());
                if (r == null || r.subType != c || r.percentMode == 1) {
                    continue;
                }
                for (int k = 0; k < state.inventory.size(); k++) {
                    PlayerState.ItemRec o = (PlayerState.ItemRec) state.inventory.elementAt(k);
                    if (!o.stackable && o.subType == c && o.category == r.category) {
                        o.equipped = false;
                    }
                }
                r.equipped = true;
            }
            sendItems(INVENTORY, state.inventory);
            sendEquipStats();
            sendPlayerInfo();
        }

        /** 0x7A [number][currency]: pays the level's price and starts its match. */
        void startLevel(int number, int currency) throws IOException {
            for (int i = 0; i < state.levels.size(); i++) {
                PlayerState.LevelRec l = (PlayerState.LevelRec) state.levels.elementAt(i);
                if (l.number == number) {
                    int price = currency == 0 ? l.minReq : l.maxReq;
                    if (pay(currency, price, 1)) {
                        sendMoney();
                        message("\u0110\u00e3 tr\u1ea3 " + price + (currency == 0 ? " xu, c\u00f2n " + state.xu + " xu."
                                : " l\u01b0\u1ee3ng, c\u00f2n " + state.luong + " l\u01b0\u1ee3ng."));
                        fight.handle(START, new DataInputStream(new ByteArrayInputStream(new byte[0])));
                    }
                    return;
                }
            }
        }

        /** 0x7B [id]: the player joins the room (four at most). */
        void submit(int id) throws IOException {
            PlayerState.Other o = other(id);
            Integer key = new Integer(id);
            if (o == null || state.room.contains(key) || state.room.size() >= 4) {
                message("Kh\u00f4ng m\u1eddi \u0111\u01b0\u1ee3c.");
                return;
            }
            state.room.addElement(key);
            sendRoom();
            message("\u0110\u00e3 m\u1eddi " + o.name + ".");
        }

        String materialName(int id) {
            PlayerState.ItemRec r = state.special(id);
            return r == null ? "Nguy\u00ean li\u1ec7u " + id : r.name;
        }

        boolean canMake(PlayerState.Recipe r) {
            boolean ok = state.level >= r.requiredLevel && state.have(r.main) >= 1;
            for (int k = 0; k < r.parts.length; k++) {
                ok &= state.have(r.parts[k]) >= r.need[k];
            }
            return ok;
        }

        void sendDetails() throws IOException {
            Frame f = new Frame(DETAIL);
            f.writeByte(state.recipes.size());
            for (int i = 0; i < state.recipes.size(); i++) {
                PlayerState.Recipe r = (PlayerState.Recipe) state.recipes.elementAt(i);
                f.writeBoolean(canMake(r));
                f.writeUTF(materialName(r.product));
                f.writeByte(1);
                f.writeUTF("Gh\u00e9p t\u1eeb c\u00e1c nguy\u00ean li\u1ec7u d\u01b0\u1edbi \u0111\u00e2y");
                f.writeInt(r.requiredLevel);
                f.writeUTF(materialName(r.main));
                f.writeBoolean(state.have(r.main) >= 1);
                f.writeByte(r.parts.length);
                for (int k = 0; k < r.parts.length; k++) {
                    f.writeUTF(materialName(r.parts[k]));
                    f.writeUTF(Math.min(state.have(r.parts[k]), r.need[k]) + "/" + r.need[k]);
                }
            }
            f.done();
        }

        /** 0x7C [index]: makes that recipe's product from its materials. */
        void useEntry(int index) throws IOException {
            if (index < 0 || index >= state.recipes.size()) {
                return;
            }
            PlayerState.Recipe r = (PlayerState.Recipe) state.recipes.elementAt(index);
            if (!canMake(r)) {
                message("Ch\u01b0a \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n.");
                return;
            }
            takeMaterial(r.main, 1);
            for (int k = 0; k < r.parts.length; k++) {
                takeMaterial(r.parts[k], r.need[k]);
            }
            giveMaterial(r.product, 1);
            sendDetails();
            message("\u0110\u00e3 gh\u00e9p " + materialName(r.product) + ".");
        }

        /** 0x7D [slot]: every slot gets a battle item; the picked one is won. */
        void slotChoice(int slot) throws IOException {
            slot = Math.max(0, Math.min(11, slot));
            Frame f = new Frame(SLOT_CHOICE);
            f.writeByte(slot);
            f.writeByte(12);
            // twelve different battle items, drawn at random
            int[] ids = new int[16];
            for (int i = 0; i < 16; i++) {
                ids[i] = i;
            }
            for (int i = 0; i < 12; i++) {
                int j = i + random.nextInt(16 - i);
                int t = ids[i];
                ids[i] = ids[j];
                ids[j] = t;
                f.writeShort(ids[i]);
            }
            int won = ids[slot];
            f.done();
            state.owned[won]++;
            sendShopState();
            message("B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + state.defNames[won] + ".");
        }

        void sendLevels() throws IOException {
            Frame f = new Frame(LEVELS);
            f.writeByte(state.levels.size());
            for (int i = 0; i < state.levels.size(); i++) {
                PlayerState.LevelRec l = (PlayerState.LevelRec) state.levels.elementAt(i);
                f.writeInt(l.number);
                f.writeUTF(l.name);
                f.writeInt(l.minReq);
                f.writeInt(l.maxReq);
                f.writeInt(l.best);
            }
            f.done();
        }
    }
}
