/*
 * With no entries in EquipmentScreen.allItems it shows the empty-list message. Otherwise it marks
 * the screen's inner part busy and opens Inventory for SceneId.instance.
 */
package unnamed;

import coreLG.GameCanvas;

final class ConfirmLaunchAction
        implements Action {

  private EquipMenuAction screen;

  ConfirmLaunchAction(EquipMenuAction screen) {
    this.screen = screen;
  }

  public final void perform() {
    if (EquipmentScreen.allItems.size() == 0) {
      GameCanvas.toast(Strings.emptyListMessage());
    }
    else {
      screen.inner.transitioning = true;
      Inventory.instance.onEnter(SceneId.instance);
    }
  }
}
