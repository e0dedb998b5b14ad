/*
 * Shared images and the loader for the image resources the screens draw. A missing resource
 * leaves null, as the screens' own loaders do.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Images {

    /** The image of an empty slot-grid cell; its width also sizes the cell highlight. */
    public static Image emptySlot = load("/item/slot.png");

    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Loads prefix + i + ".png" for i from 0 to n-1. */
    public static Image[] loadAll(String prefix, int n) {
        Image[] images = new Image[n];
        for (int i = 0; i < n; i++) {
            images[i] = load(prefix + i + ".png");
        }
        return images;
    }
}
