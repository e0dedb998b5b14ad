/*
 * Base for overlays that paint themselves and react to closing; show registers the overlay through
 * Ahi.popupShow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Popup {

  public abstract void paint(Graphics g);

  public abstract void onClose();

  public void show() {
    Ahi.popupShow(this);
  }

  /** Frames left; the holder drops the popup once this goes negative. */
  public int lifetime;

  /** Advances the popup one frame. */
  public void update() {
    lifetime--;
  }
}
