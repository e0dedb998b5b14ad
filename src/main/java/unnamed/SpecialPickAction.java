/*
 * Holds a special shop and three menu items given at construction; running it passes only the shop
 * to Ahi.specialPick.
 */
package unnamed;

final class SpecialPickAction
        implements Action {

  private SpecialShop shop;
  private final MenuItem firstCommand;
  private final MenuItem secondCommand;
  private final MenuItem thirdCommand;

  SpecialPickAction(SpecialShop shop, MenuItem firstCommand, MenuItem secondCommand,
          MenuItem thirdCommand) {
    this.firstCommand = firstCommand;
    this.secondCommand = secondCommand;
    this.thirdCommand = thirdCommand;
    this.shop = shop;
  }

  public final void perform() {
    Ahi.specialPick(shop);
  }
}
