/*
 * Local source of stackable-item icons, by icon index. No icons are bundled: they are asked of the
 * server (NetHub.requestItemImage), and Dispatch.itemImage keeps each reply here, so an icon once
 * received is not asked again.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ItemImageLoader {

    private static final Hashtable images = new Hashtable();

    public static boolean hasImage(int iconIndex) {
        return images.containsKey(new Integer(iconIndex));
    }

    public static Image getImage(int iconIndex) {
        return (Image) images.get(new Integer(iconIndex));
    }

    static void setImage(int iconIndex, Image image) {
        images.put(new Integer(iconIndex), image);
    }
}
