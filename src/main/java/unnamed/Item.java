/*
 * Holds one item's data: ids and type codes, six sprite regions with offsets, five-stat bonus
 * arrays, shop bonus arrays, prices and counts. Stat bonuses are stored as flat and percent bytes
 * and turned into currentStats by scaling the percent against TerrainMidlet.myInfo.baseStats. The
 * drawing methods take regions from ItemSprites.images or EquipmentScreen.backgroundImage, and the
 * text methods turn the bonus arrays into labelled strings.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class Item
{
    /**
     * Only setShopBonuses fills these and only ahiShop0 reads them; there are five entries, one
     * per stat.
     */
    private byte[] shopFlat = new byte[5];
    private byte[] shopPercent = new byte[5];
    public short itemId;
    public byte category;
    public byte rarity;
    public byte type;
    public byte subType;
    public short iconIndex;
    public byte durability;
    public boolean flagged;
    public byte percentMode;
    public byte expireTurns;
    public int priceXu;
    public int priceLuong;
    public int index;
    public String name;
    public String description;
    /**
     * Per-part source rectangles for drawInSlot: valuesLow and valuesHigh give the region's x and
     * y in the sprite sheet, rangeLow and rangeHigh its width and height, and offsetsX and
     * offsetsY the placement shift.
     */
    public short[] valuesLow;
    public short[] valuesHigh;
    public byte[] rangeLow;
    public byte[] rangeHigh;
    public byte[] offsetsX;
    public byte[] offsetsY;
    public int count;
    public boolean equipped;
    /**
     * Quantity drawn on the icon: drawIcon shows it when above 1, or when above 0 while inUse is
     * set.
     */
    public int displayCount;
    public Image image;
    public boolean stackable;
    /**
     * Each entry is that stat's flat bonus plus its percent bonus of the player's base stat.
     */
    public short[] currentStats;
    public byte[] bonusFlat;
    public byte[] bonusPercent;
    public int maxCount;
    public int sellPrice;
    public boolean inUse;
    /**
     * The equipment shop's key for this entry, sent back in the buy request.
     */
    public short slot;

    /**
     * Copies six entries from each array; shorter arrays throw, and entries past six are ignored.
     */
    public Item(final short itemId, final byte category, final short[] aValues,
                final short[] bValues, final byte[] aRanges, final byte[] bRanges,
                final byte[] xOffsets, final byte[] yOffsets, final short iconIndex,
                final byte type)
    {
        count = 1;
        displayCount = 1;
        equipped = false;
        currentStats = new short[5];
        bonusFlat = new byte[5];
        bonusPercent = new byte[5];
        inUse = false;
        stackable = false;
        this.itemId = itemId;
        this.category = category;

        valuesLow = new short[6];
        valuesHigh = new short[6];
        rangeLow = new byte[6];
        rangeHigh = new byte[6];
        offsetsX = new byte[6];
        offsetsY = new byte[6];

        for (int i = 0; i < 6; ++i) {
            valuesLow[i] = aValues[i];
            valuesHigh[i] = bValues[i];
            rangeLow[i] = aRanges[i];
            rangeHigh[i] = bRanges[i];
            offsetsX[i] = xOffsets[i];
            offsetsY[i] = yOffsets[i];
        }

        this.iconIndex = iconIndex;
        this.type = type;
    }

    public Item() {
        count = 1;
        displayCount = 1;
        equipped = false;
        currentStats = new short[5];
        bonusFlat = new byte[5];
        bonusPercent = new byte[5];
        inUse = false;
        stackable = false;
    }

    /**
     * Integer result per stat: flat 5, percent 10 and base 233 give 5 + 2330/100 = 28. The
     * compound assignment narrows the sum back into the short entry.
     */
    public void applyBonuses() {
        for (int i = 0; i < 5; ++i) {
            currentStats[i] = 0;
            currentStats[i] += bonusFlat[i];
            currentStats[i] +=
                    (TerrainMidlet.myInfo.baseStats[i] * bonusPercent[i]) / 100;
        }
    }

    public void clearBonuses() {
        for (int i = 0; i < 5; ++i) {
            currentStats[i] = 0;
            bonusPercent[i] = 0;
            bonusFlat[i] = 0;
        }
    }

    public void copyBonuses(final Item source) {
        for (int i = 0; i < 5; ++i) {
            bonusFlat[i] = source.bonusFlat[i];
            currentStats[i] = source.currentStats[i];
            bonusPercent[i] = source.bonusPercent[i];
        }
    }

    /**
     * data is read as flat,percent pairs, one pair per stat: {5,10,0,20} with base stats 200 and
     * 50 gives currentStats of 25 and 10. Up to 10 bytes fit the five-entry arrays. With an odd
     * length the last stat gets only its flat part, and its percent entry stays unchanged.
     */
    public void setBonuses(final byte[] data) {
        int iStat = 0;
        int iFlat = 0;
        int iPercent = 0;

        // data alternates flat and percent values for each stat
        for (int i = 0; i < data.length; ++i) {
            if (i % 2 == 0) {
                currentStats[iStat] = 0;
                currentStats[iStat] += data[i];
            }
            else {
                currentStats[iStat] +=
                        (TerrainMidlet.myInfo.baseStats[iStat] * data[i]) / 100;
                ++iStat;
            }
        }

        // This second pass stores the same pairs, so applyBonuses can recompute currentStats
        // later.
        for (int i = 0; i < data.length; ++i) {
            if (i % 2 == 0) {
                bonusFlat[iFlat] = data[i];
                ++iFlat;
            }
            else {
                bonusPercent[iPercent] = data[i];
                ++iPercent;
            }
        }
    }

    /**
     * Reads exactly the first 10 bytes as five flat,percent pairs; shorter data throws.
     */
    public void setShopBonuses(final byte[] data) {
        int iFlat = 0;
        int iPercent = 0;

        for (int i = 0; i < 10; ++i) {
            if (i % 2 == 0) {
                shopFlat[iFlat] = data[i];
                ++iFlat;
            }
            else {
                shopPercent[iPercent] = data[i];
                ++iPercent;
            }
        }
    }

    /**
     * The arrays are copied into new arrays of the source's length, so later edits to either item
     * stay separate. Name, description, prices and counts are not copied.
     */
    public void copyFrom(final Item source) {
        iconIndex = source.iconIndex;
        subType = source.subType;
        category = source.category;
        itemId = source.itemId;
        expireTurns = source.expireTurns;

        final int length = source.valuesLow.length;
        valuesLow = new short[length];
        valuesHigh = new short[length];
        rangeLow = new byte[length];
        rangeHigh = new byte[length];
        offsetsX = new byte[length];
        offsetsY = new byte[length];

        for (int i = 0; i < length; ++i) {
            valuesLow[i] = source.valuesLow[i];
            valuesHigh[i] = source.valuesHigh[i];
            rangeLow[i] = source.rangeLow[i];
            rangeHigh[i] = source.rangeHigh[i];
            offsetsX[i] = source.offsetsX[i];
            offsetsY[i] = source.offsetsY[i];
        }

        type = source.type;
        index = source.index;
        rarity = source.rarity;
        copyBonuses(source);
    }

    /**
     * Both describe methods delegate to Ahi with this item.
     */
    public String describe() {
        return Ahi.itemAttr(this);
    }

    public String describeShop() {
        return Ahi.shopAttr(this);
    }

    public void drawInSlot(final Graphics g, final int slot, final int i,
                           final int x, final int y)
    {
        int width = 0;
        int height = 0;

        // Part size by subType; subtypes not listed here leave both at 0.
        if (subType == 0 || subType == 1 || subType == 2 || subType == 4 || subType == 5 || subType == 8 || subType == 9) {
            width = 24;
            height = 24;
        }

        if (subType == 3) {
            width = 30;
            height = 32;
        }

        if (subType == 6) {
            width = 29;
            height = 24;
        }

        if (subType == 7) {
            width = 32;
            height = 32;
        }

        // Only six parts exist. Slot 0 draws the region unchanged, anchored top-left. Slot 2
        // passes 2 as the transform, which mirrors the region, and anchors it top-right, which
        // mirrors the x offset about x.
        if (i < 6) {
            if (slot == 0) {
                g.drawRegion(ItemSprites.images[subType], this.valuesLow[i],
                        this.valuesHigh[i], this.rangeLow[i], this.rangeHigh[i],
                        slot, x - width / 2 + this.offsetsX[i] + 18,
                        y - height + this.offsetsY[i] + 40, 0);
            }

            if (slot == 2) {
                g.drawRegion(ItemSprites.images[subType], this.valuesLow[i],
                        this.valuesHigh[i], this.rangeLow[i], this.rangeHigh[i],
                        slot, x + width / 2 - (this.offsetsX[i] + 18),
                        y - height + this.offsetsY[i] + 40, 24);
            }
        }
    }

    /**
     * Drawing errors are swallowed, so an icon index outside the sheet simply draws nothing.
     */
    public void drawIcon(final Graphics g, final int x, final int y) {
        try {
            final Image image = EquipmentScreen.backgroundImage;
            // Without the shared sheet nothing is drawn, stackable items included.
            if (image == null) {
                return;
            }

            // Non-stackable items take a 16-px square at source y = iconIndex times the sheet
            // width; with a 16-px-wide sheet, icon 3 starts at y 48.
            if (!stackable) {
                g.drawRegion(image, 0, iconIndex * image.getWidth(),
                        16, 16, 0, x, y, 0);
                return;
            }

            if (this.image != null) {
                // Anchor 3 centres the image in the 16-px cell.
                g.drawImage(this.image, x + 8, y + 8, 3);
            }

            if (count > 1) {
                TextRenderer.countFont.drawString(g, String.valueOf(count), x + 11, y + 11, 0);
            }

            // The chosen quantity shows when above 1 normally, and from 1 once the item is marked
            // inUse.
            if (displayCount > 1 && !inUse ||
                    displayCount > 0 && inUse)
            {
                TextRenderer.useCountFont.drawString(g, String.valueOf(displayCount), x + 11, y, 0);
            }

        }
        catch (final Exception ignored) {
        }
    }

    /**
     * Builds the bonus text in this order: flat bonuses, then percent bonuses only when
     * percentMode is 0 (otherwise a single label), then expiry and durability. Flat {3,0,0,0,0},
     * percent {0,5,0,0,0} and expireTurns 7 give statLabel0 +3. statLabel1 +5%. followed by the
     * expiry and durability parts. Only the first flat entry has no leading space.
     */
    public String ahiAttr0() {
        String result = "";

        if (bonusFlat[0] != 0) {
            result += Strings.statLabel0() + " +" + bonusFlat[0] + ".";
        }

        if (bonusFlat[1] != 0) {
            result += " " + Strings.statLabel1() + " +" + bonusFlat[1] + ".";
        }

        if (bonusFlat[2] != 0) {
            result += " " + Strings.statLabel2() + " +" + bonusFlat[2] + ".";
        }

        if (bonusFlat[3] != 0) {
            result += " " + Strings.statLabel3() + " +" + bonusFlat[3] + ".";
        }

        if (bonusFlat[4] != 0) {
            result += " " + Strings.statLabel4() + " +" + bonusFlat[4] + ".";
        }

        if (percentMode == 0) {
            if (bonusPercent[0] != 0) {
                result += " " + Strings.statLabel0() + " +" + bonusPercent[0] + "%.";
            }

            if (bonusPercent[1] != 0) {
                result += " " + Strings.statLabel1() + " +" + bonusPercent[1] + "%.";
            }

            if (bonusPercent[2] != 0) {
                result += " " + Strings.statLabel2() + " +" + bonusPercent[2] + "%.";
            }

            if (bonusPercent[3] != 0) {
                result += " " + Strings.statLabel3() + " +" + bonusPercent[3] + "%.";
            }

            if (bonusPercent[4] != 0) {
                result += " " + Strings.statLabel4() + " +" + bonusPercent[4] + "%.";
            }
        }
        else {
            result += " " + Strings.percentModeLabel();
        }

        // When expireTurns is 0, a fixed literal is appended instead of the count.
        if (expireTurns != 0) {
            result += " " + Strings.expireLabel() + ": " + expireTurns + ".";
        }
        else {
            result += " H\u1ebft h\u1ea1n s\u1eed d\u1ee5ng .";
        }

        result += " " + Strings.durabilityLabel() + " " + durability + ".";
        return result;
    }

    /**
     * Uses the same labels for the shop arrays, separated by spaces and with no percentMode check;
     * all zeros give an empty string.
     */
    public String ahiShop0() {
        String result = "";

        if (shopFlat[0] != 0) {
            result += Strings.statLabel0() + " +" + shopFlat[0] + " ";
        }

        if (shopFlat[1] != 0) {
            result += " " + Strings.statLabel1() + " +" + shopFlat[1] + " ";
        }

        if (shopFlat[2] != 0) {
            result += " " + Strings.statLabel2() + " +" + shopFlat[2] + " ";
        }

        if (shopFlat[3] != 0) {
            result += " " + Strings.statLabel3() + " +" + shopFlat[3] + " ";
        }

        if (shopFlat[4] != 0) {
            result += " " + Strings.statLabel4() + " +" + shopFlat[4] + " ";
        }

        if (shopPercent[0] != 0) {
            result += " " + Strings.statLabel0() + " +" + shopPercent[0] + "% ";
        }

        if (shopPercent[1] != 0) {
            result += " " + Strings.statLabel1() + " +" + shopPercent[1] + "% ";
        }

        if (shopPercent[2] != 0) {
            result += " " + Strings.statLabel2() + " +" + shopPercent[2] + "% ";
        }

        if (shopPercent[3] != 0) {
            result += " " + Strings.statLabel3() + " +" + shopPercent[3] + "% ";
        }

        if (shopPercent[4] != 0) {
            result += " " + Strings.statLabel4() + " +" + shopPercent[4] + "%";
        }

        return result;
    }

    /**
     * Reads one item record as the shop lists and the inventory send it; the layout is the order
     * of the reads below, and the six part regions follow the bonus pairs.
     */
    public static Item read(final DataInputStream in) throws IOException {
        final Item item = new Item();
        item.itemId = in.readShort();
        item.category = in.readByte();
        item.type = in.readByte();
        item.subType = in.readByte();
        item.rarity = in.readByte();
        item.iconIndex = in.readShort();
        item.durability = in.readByte();
        item.percentMode = in.readByte();
        item.expireTurns = in.readByte();
        item.priceXu = in.readInt();
        item.priceLuong = in.readInt();
        item.index = in.readInt();
        item.slot = in.readShort();
        item.name = in.readUTF();
        item.description = in.readUTF();
        item.count = in.readInt();
        item.equipped = in.readBoolean();
        item.stackable = in.readBoolean();

        final byte[] bonuses = new byte[10];
        in.readFully(bonuses);
        item.setBonuses(bonuses);
        final byte[] shop = new byte[10];
        in.readFully(shop);
        item.setShopBonuses(shop);

        item.valuesLow = new short[6];
        item.valuesHigh = new short[6];
        item.rangeLow = new byte[6];
        item.rangeHigh = new byte[6];
        item.offsetsX = new byte[6];
        item.offsetsY = new byte[6];
        for (int i = 0; i < 6; ++i) {
            item.valuesLow[i] = in.readShort();
            item.valuesHigh[i] = in.readShort();
            item.rangeLow[i] = in.readByte();
            item.rangeHigh[i] = in.readByte();
            item.offsetsX[i] = in.readByte();
            item.offsetsY[i] = in.readByte();
        }
        return item;
    }
}
