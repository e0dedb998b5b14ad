/*
 * With no entries in EquipmentScreen.allItems it shows the empty-list message. Otherwise it marks
 * the screen's inner part busy and opens Inventory for SceneId.instance.
 */
package unnamed;

import coreLG.MainCanvas;

final class ConfirmLaunchAction
        implements Action {

  private ShopScreen2 screen;

  ConfirmLaunchAction(ShopScreen2 screen) {
    this.screen = screen;
  }

  public final void run() {
    if (EquipmentScreen.allItems.size() == 0) {
      MainCanvas.showMessage(Strings.emptyListMessage());
    }
    else {
      screen.inner.busy = true;
      Inventory.instance.open(SceneId.instance);
    }
  }
}
