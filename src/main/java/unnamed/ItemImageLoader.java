/*
 * Local source of stackable-item icons. No icons are bundled, so every icon is asked of the server
 * and arrives through setItemImage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemImageLoader {

    public static boolean hasImage(int iconIndex) {
        return false;
    }

    public static Image getImage(int iconIndex) {
        return null;
    }
}
