/*
 * Reads a number from the input dialog and checks it against the player's xu. It then either
 * reports the shortfall or sends the amount and unchecks every listed player.
 */
package unnamed;

import coreLG.MainCanvas;
import coreLG.TerrainMidlet;

final class BuyAmountAction
        implements Action {

  private PurchaseScreen screen;

  BuyAmountAction(PurchaseScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    int amount;
    try {
      amount = Integer.parseInt(MainCanvas.inputDialog.textField.getText());
      // Non-numeric or negative input returns before closeInput, so the dialog stays open.
      if (amount < 0) {
        return;
      }
    }
    catch (Exception e) {
      return;
    }

    MainCanvas.closeInput();
    // e.g. with 300 xu, an entry of 500 shows the message with the current xu.
    if (amount > TerrainMidlet.myInfo.xu) {
      MainCanvas.showMessage(Ahi.appXu(
              new StringBuffer().append(Strings.notEnoughMessage()), TerrainMidlet.myInfo).
                             toString());
    }
    else {
      NetHub.getInstance().sendAmount(amount);

      for (int i = 0;
           i < screen.panel.holder.host.items.size();
           ++i) {
        ( (PlayerInfo) screen.panel.holder.host.items.elementAt(i)).
                checked = false;
      }

    }
  }
}
