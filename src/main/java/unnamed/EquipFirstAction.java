/*
 * Menu action that hands its grid screen to Ahi.equipAsk with 0; the second equip action passes 1.
 */
package unnamed;

final class EquipFirstAction
        implements Action {

  final ItemGridScreen screen;

  EquipFirstAction(ItemGridScreen screen) {
    this.screen = screen;
  }

  public final void perform() {
    Ahi.equipAsk(screen, 0);
  }
}
