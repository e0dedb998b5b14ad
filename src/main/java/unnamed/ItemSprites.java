/*
 * The body-part sprite sheets of the ten character types, indexed by Item.subType; Item.drawInSlot
 * takes its regions from them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSprites {

    public static Image[] images = Images.loadAll("/item/sprite", 10);
}
