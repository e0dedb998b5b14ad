/*
 * Builds a confirmation message from the pay text, the player's xu and the xu unit, then opens a
 * confirm dialog handled by a new ConfirmScreen.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

final class OpenConfirmAction
        implements Action {

  public final void perform() {
    GameCanvas.showConfirm(Ahi.appXu(
            new StringBuffer().append(Strings.payConfirmText()), TerrainMidlet.myInfo).
                           append(Strings.xuUnit()).toString(), new ConfirmScreen());
  }
}
