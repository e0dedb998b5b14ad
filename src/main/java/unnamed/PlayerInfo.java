package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One player: the own player (TerrainMidlet.myInfo) with money, level, ability points and
 * equipment, or a row of a player list (rank, friends, clan).
 */
public class PlayerInfo {
    /** Character type names, indexed by typeIndex. */
    public static String[] typeNames = { "Nhân vật 1", "Nhân vật 2", "Nhân vật 3",
            "Nhân vật 4", "Nhân vật 5", "Nhân vật 6", "Nhân vật 7", "Nhân vật 8", "Nhân vật 9",
            "Nhân vật 10" };
    /** Id of the active costume item. */
    public static short activeItemId = -1;

    public int xu;
    public int luong;
    public int level = 1;
    public int levelPercent;
    public int exp;
    public int expMax;
    public short freePoints;
    /** Points held in each of the five abilities. */
    public short[] baseStats = new short[5];
    /** Sum of currentStats over the equipped items. */
    public short[] statBonus = new short[5];
    /** Item id equipped in each category, per character. */
    public short[][] statValues = new short[10][5];
    /** Per-character item table; [c][1] is the active costume item. */
    public short[][] charItemIds = new short[10][5];
    /** The character in use. */
    public byte activeIndex;
    public Actor equipment = new Actor();
    /** The alternate-look actor. */
    public Actor actor = new Actor();
    public int[] diffValues = new int[5];
    public int[] diffRanges = new int[5];
    public byte[] diffTypes = new byte[5];
    public byte[] rangeTypes = new byte[5];

    public int id;
    public String name;
    public int rank;
    public int typeIndex;
    public String note;
    public Image nameIcon;
    public int outfit;
    public int outfitVariant;
    public boolean online;
    public String firstInfo;
    public String secondInfo;
    public int honor;
    public boolean checked;

    public PlayerInfo() {
        for (int c = 0; c < 10; c++) {
            for (int k = 0; k < 5; k++) {
                statValues[c][k] = -1;
                charItemIds[c][k] = -1;
            }
        }
    }

    /** Clears statBonus; the caller adds the equipped items' stats into it. */
    public void refresh() {
        for (int i = 0; i < 5; i++) {
            statBonus[i] = 0;
        }
    }

    /** Recomputes the equipped items' stats and their sum after a slot change. */
    public void recalculate() {
        refresh();
        for (int i = 0; i < 5; i++) {
            Item item = equipment.slots[i];
            if (item != null) {
                item.applyBonuses();
                for (int k = 0; k < 5; k++) {
                    statBonus[k] += item.currentStats[k];
                }
            }
        }
    }

    /**
     * One player row of a list or room message: id, name, rank, type, level, percent, note (empty
     * for none), online, outfit and its variant; a group row adds two info lines and honour.
     */
    public static PlayerInfo readRow(DataInputStream d, boolean group) throws IOException {
        PlayerInfo p = new PlayerInfo();
        p.id = d.readInt();
        p.name = d.readUTF();
        p.rank = d.readInt();
        p.typeIndex = d.readByte();
        p.level = d.readUnsignedByte();
        p.levelPercent = d.readByte();
        p.note = d.readUTF();
        if (p.note.length() == 0) {
            p.note = null;
        }
        p.online = d.readBoolean();
        p.outfit = d.readShort();
        p.outfitVariant = d.readShort();
        if (group) {
            p.firstInfo = d.readUTF();
            p.secondInfo = d.readUTF();
            p.honor = d.readInt();
        }
        return p;
    }
}
