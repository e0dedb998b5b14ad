/*
 * Action that calls Ahi.specialAsk for its special shop with argument 0.
 */
package unnamed;

final class SpecialAskAction
        implements Action {

  final SpecialShop shop;

  SpecialAskAction(SpecialShop shop) {
    this.shop = shop;
  }

  public final void perform() {
    Ahi.specialAsk(shop, 0);
  }
}
