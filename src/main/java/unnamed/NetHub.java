/*
 * Builds every client request as a Packet and hands it to the single Session opened by connect.
 * getInstance lazily creates the one NetHub. connect must run before any request, because send
 * silently drops packets while connection is null. Each request method creates a Packet with its
 * command byte and writes its arguments in call order through DataOutputStream, so multi-byte
 * values are big-endian. Screens and actions call these methods directly. Write failures on the
 * in-memory body are caught and ignored, so the packet is still sent with whatever was written.
 */
package unnamed;

import coreLG.TerrainMidlet;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The single network hub: it opens the connection and builds the game's requests. Each request is
 * one Packet whose body holds the arguments in call order.
 */
public final class NetHub {
    /**
     * Command bytes, one per request; the server tells requests apart by this byte alone.
     */
    public static final byte ITEM_IMAGE = 0x70;
    public static final byte TOGGLE_ITEM = 0x71;
    public static final byte RANK_PAGE = 0x72;
    public static final byte GROUP_PAGE = 0x73;
    public static final byte LIST_PAGE = 0x74;
    public static final byte PLAYER_DATA = 0x75;
    public static final byte LUCKY_SPIN = 0x76;
    public static final byte AMOUNT = 0x77;
    public static final byte ITEM_ACTION = 0x78;
    public static final byte SAVE_EQUIP = 0x79;
    public static final byte START_LEVEL = 0x7A;
    public static final byte SUBMIT_PLAYER = 0x7B;
    public static final byte USE_ENTRY = 0x7C;
    public static final byte SLOT_CHOICE = 0x7D;
    public static final byte LEVEL_LIST = 0x7E;
    public static final byte DETAIL_LIST = 0x7F;
    public static final byte START = 0x0C;
    public static final byte MOVE = 0x0D;
    public static final byte FIRE = 0x0E;
    public static final byte LEAVE = 0x0F;

    /**
     * Created on first getInstance call and then shared by all callers.
     */
    private static NetHub instance;

    /** The open connection. */
    public Session connection;

    public static NetHub getInstance() {
        if (instance == null) {
            instance = new NetHub();
        }
        return instance;
    }

    /** Opens socket://host:port and starts the session's reader thread. */
    public void connect(String host, int port) throws IOException {
        StreamConnection c = (StreamConnection) Connector.open("socket://" + host + ":" + port);
        connection = new Session(c);
        connection.start();
    }

    private void send(Packet p) {
        // With no connection the packet is dropped, not queued.
        if (connection != null) {
            connection.send(p);
        }
    }

    /**
     * Body is three bytes: [kind][iconIndex][extra].
     */
    public void requestItemImage(byte kind, byte iconIndex, byte extra) {
        Packet p = new Packet(ITEM_IMAGE);
        DataOutputStream d = p.writeStream();
        try {
            d.writeByte(kind);
            d.writeByte(iconIndex);
            d.writeByte(extra);
        } catch (IOException e) {
        }
        send(p);
    }

    /**
     * Body: [mode:int8][index:int32].
     */
    public void sendToggleItem(byte mode, int index) {
        Packet p = new Packet(TOGGLE_ITEM);
        DataOutputStream d = p.writeStream();
        try {
            d.writeByte(mode);
            d.writeInt(index);
        } catch (IOException e) {
        }
        send(p);
    }

    public void requestRankPage(byte type, int page) {
        Packet p = new Packet(RANK_PAGE);
        DataOutputStream d = p.writeStream();
        try {
            d.writeByte(type);
            d.writeInt(page);
        } catch (IOException e) {
        }
        send(p);
    }

    /**
     * Body: [page:int8][groupId:int32], with the page first as a single byte, unlike
     * requestRankPage.
     */
    public void requestGroupPage(byte page, int groupId) {
        Packet p = new Packet(GROUP_PAGE);
        DataOutputStream d = p.writeStream();
        try {
            d.writeByte(page);
            d.writeInt(groupId);
        } catch (IOException e) {
        }
        send(p);
    }

    public void requestPage(int page) {
        // sendInt writes the page as a single int32 body.
        sendInt(LIST_PAGE, page);
    }

    public void requestPlayerData(int id) {
        sendInt(PLAYER_DATA, id);
    }

    public void requestLuckySpin(byte type) {
        Packet p = new Packet(LUCKY_SPIN);
        try {
            p.writeStream().writeByte(type);
        } catch (IOException e) {
        }
        send(p);
    }

    /** [amount:int32][n:int8][n x id:int32]: the amount for each player checked in the open list. */
    public void sendAmount(int amount) {
        Packet p = new Packet(AMOUNT);
        DataOutputStream d = p.writeStream();
        // Reads the list held by ItemListScreen.instance; every element must be a PlayerInfo or
        // the cast fails.
        Vector items = ItemListScreen.instance.items;
        try {
            d.writeInt(amount);
            // Counts first because the count byte precedes the ids: checked flags true,false,true
            // give n = 2 followed by the first and third ids.
            int n = 0;
            for (int i = 0; i < items.size(); i++) {
                n += ((PlayerInfo) items.elementAt(i)).checked ? 1 : 0;
            }
            // writeByte keeps only the low 8 bits of n.
            d.writeByte(n);
            for (int i = 0; i < items.size(); i++) {
                if (((PlayerInfo) items.elementAt(i)).checked) {
                    d.writeInt(((PlayerInfo) items.elementAt(i)).id);
                }
            }
        } catch (IOException e) {
        }
        send(p);
    }

    /**
     * Body: [action:int8][n:int8][n x id:int32][a:int16][b:int8].
     */
    public void sendAction(byte action, int[] ids, short a, byte b) {
        Packet p = new Packet(ITEM_ACTION);
        DataOutputStream d = p.writeStream();
        try {
            d.writeByte(action);
            d.writeByte(ids.length);
            for (int i = 0; i < ids.length; i++) {
                d.writeInt(ids[i]);
            }
            d.writeShort(a);
            d.writeByte(b);
        } catch (IOException e) {
        }
        send(p);
    }

    /** The new equipment of the character in use: per category an Item.index, -1 = unchanged. */
    public void sendEquip(int[] slotItemIds) {
        Packet p = new Packet(SAVE_EQUIP);
        DataOutputStream d = p.writeStream();
        try {
            // The active character's index goes first, one byte, then the count and the ids.
            d.writeByte(TerrainMidlet.myInfo.activeIndex);
            d.writeByte(slotItemIds.length);
            for (int i = 0; i < slotItemIds.length; i++) {
                d.writeInt(slotItemIds[i]);
            }
        } catch (IOException e) {
        }
        send(p);
    }

    /** Starts level number, paying in xu (currency 0) or luong (1). */
    public void requestLevel(int number, byte currency) {
        // Body: [number:int32][currency:int8].
        Packet p = new Packet(START_LEVEL);
        DataOutputStream d = p.writeStream();
        try {
            d.writeInt(number);
            d.writeByte(currency);
        } catch (IOException e) {
        }
        send(p);
    }

    /** Sends a listed player (by id) to the room. */
    public void submitPlayer(int id) {
        sendInt(SUBMIT_PLAYER, id);
    }

    /** Carries out DetailScreen entry index. */
    public void useEntry(int index) {
        sendInt(USE_ENTRY, index);
    }

    /** The slot the player picked in SlotGridScreen. */
    public void sendSlotChoice(int slot) {
        sendInt(SLOT_CHOICE, slot);
    }

    public void requestLevels() {
        // Body is empty; the command byte alone is the request.
        send(new Packet(LEVEL_LIST));
    }

    public void requestDetails() {
        send(new Packet(DETAIL_LIST));
    }

    /** The room's start command: [n:int8] then the n battle items of the slots that hold one. */
    public void requestStart(int[] slots) {
        Packet p = new Packet(START);
        // A negative entry marks an empty slot; slots {3,-1,5} give n = 2 then the bytes 3 and 5.
        int n = 0;
        for (int i = 0; i < slots.length; i++) {
            n += slots[i] >= 0 ? 1 : 0;
        }
        try {
            DataOutputStream d = p.writeStream();
            d.writeByte(n);
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] >= 0) {
                    // Each item is written as one byte, so only its low 8 bits are sent.
                    d.writeByte(slots[i]);
                }
            }
        } catch (IOException e) {
        }
        send(p);
    }

    public void sendMove(int x) {
        Packet p = new Packet(MOVE);
        try {
            // x is sent as int16, keeping its low 16 bits.
            p.writeStream().writeShort(x);
        } catch (IOException e) {
        }
        send(p);
    }

    /** The fight menu's leave entry: the server ends the match as lost. */
    public void requestLeave() {
        // Empty body, like requestLevels.
        send(new Packet(LEAVE));
    }

    public void sendFire(int angle, int power) {
        Packet p = new Packet(FIRE);
        DataOutputStream d = p.writeStream();
        try {
            // Body: [angle:int16][power:int8].
            d.writeShort(angle);
            d.writeByte(power);
        } catch (IOException e) {
        }
        send(p);
    }

    /**
     * Shared by the requests whose whole body is one int32.
     */
    private void sendInt(byte cmd, int v) {
        Packet p = new Packet(cmd);
        try {
            p.writeStream().writeInt(v);
        } catch (IOException e) {
        }
        send(p);
    }
}
