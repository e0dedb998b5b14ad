/*
 * Same as the first equip action, but it passes 1 to Ahi.equipAsk along with its grid screen.
 */
package unnamed;

final class EquipSecondAction
        implements Action {

  final ItemGridScreen screen;

  EquipSecondAction(ItemGridScreen screen) {
    this.screen = screen;
  }

  public final void perform() {
    Ahi.equipAsk(screen, 1);
  }
}
