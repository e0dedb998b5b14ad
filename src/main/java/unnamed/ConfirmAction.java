package unnamed;

import coreLG.TerrainMidlet;

/**
 * Shows the player's luong balance in a dialog that Ahi.Close dismisses.
 */
final class ConfirmAction implements Action {
   public final void perform() {
      coreLG.GameCanvas.showMessage(Ahi.appLuong(new StringBuffer().append(Strings.balanceMessage()), TerrainMidlet.myInfo).append(Strings.luongUnit()).toString(), new Ahi.Close());
   }
}
