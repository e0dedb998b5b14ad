/*
 * With no entries in EquipmentScreen.allItems it shows the empty-list message. Otherwise it marks
 * the equipment screen as transitioning and opens Inventory for SceneId.instance.
 */
package unnamed;

import coreLG.GameCanvas;

final class ConfirmLaunchAction
        implements Action {

  private EquipMenuAction menu;

  ConfirmLaunchAction(EquipMenuAction menu) {
    this.menu = menu;
  }

  public final void perform() {
    if (EquipmentScreen.allItems.size() == 0) {
      GameCanvas.showMessage(Strings.emptyListMessage());
    }
    else {
      menu.screen.transitioning = true;
      Inventory.instance.onEnter(SceneId.instance);
    }
  }
}
