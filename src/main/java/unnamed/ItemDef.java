/*
 * One entry of the item shop: a battle item with its id, name, xu and luong prices (-1 = not sold
 * for that unit), the popup's quantity step and the counts the shop keeps for it. Its 16x16 icon is
 * the row of FightScreen.itemIcons given by the id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemDef
{
    public byte defId;
    public String defName;
    public int priceXu;
    public int priceLuong;
    public boolean isFree;
    public int owned;
    public int step;
    public int buyCount;
    public int selectedCount;

    public final void draw(Graphics g, int x, int y) {
        draw(g, defId, x, y);
    }

    /**
     * Draws the 16x16 icon of battle item id with its top-left corner at x,y; an id past the end
     * of the icon strip draws nothing.
     */
    public static void draw(Graphics g, int id, int x, int y) {
        Image icons = FightScreen.itemIcons;
        if (icons == null || id < 0 || (id + 1) << 4 > icons.getHeight()) {
            return;
        }

        g.drawRegion(icons, 0, id << 4, 16, 16, 0, x, y, 0);
    }

    /**
     * Reads one SHOP_LIST record: [defId:int8][defName:UTF][priceXu:int32][priceLuong:int32]
     * [isFree:bool][step:int8]. owned comes later, from ItemShop.restoreState.
     */
    public static ItemDef read(DataInputStream in) throws IOException {
        ItemDef d = new ItemDef();
        d.defId = in.readByte();
        d.defName = in.readUTF();
        d.priceXu = in.readInt();
        d.priceLuong = in.readInt();
        d.isFree = in.readBoolean();
        d.step = in.readByte();
        return d;
    }
}
