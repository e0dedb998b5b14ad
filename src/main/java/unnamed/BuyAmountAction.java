/*
 * Reads a number from the input dialog and checks it against the player's xu. It then either
 * reports the shortfall or sends the amount and unchecks every listed player.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

final class BuyAmountAction
        implements Action {

  private ItemListScreen screen;

  BuyAmountAction(ItemListScreen screen) {
    this.screen = screen;
  }

  public final void perform() {
    int amount;
    try {
      amount = Integer.parseInt(GameCanvas.inputDialog.input.getText());
      // Non-numeric or negative input returns before closeInput, so the dialog stays open.
      if (amount < 0) {
        return;
      }
    }
    catch (Exception e) {
      return;
    }

    GameCanvas.closeDialog();
    // e.g. with 300 xu, an entry of 500 shows the message with the current xu.
    if (amount > TerrainMidlet.myInfo.xu) {
      GameCanvas.showMessage(Ahi.appXu(
              new StringBuffer().append(Strings.notEnoughMessage()), TerrainMidlet.myInfo).
                             toString());
    }
    else {
      NetHub.getInstance().sendAmount(amount);

      for (int i = 0;
           i < screen.items.size();
           ++i) {
        ( (PlayerInfo) screen.items.elementAt(i)).
                checked = false;
      }

    }
  }
}
