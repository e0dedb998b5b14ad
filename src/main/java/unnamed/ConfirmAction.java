package unnamed;

import coreLG.TerrainMidlet;

/**
 * Shows the player's luong balance in a dialog that CloseAction dismisses.
 */
final class ConfirmAction implements Action {
   public final void execute() {
      coreLG.GameCanvas.showDialog(Ahi.appLuong(new StringBuffer().append(Texts.balanceMessage()), TerrainMidlet.myInfo).append(Texts.luongUnit()).toString(), new CloseAction());
   }
}
