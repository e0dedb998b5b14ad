/*
 * Action for the shop's buy command; it passes itself, holding the shop, to Ahi.itemMua.
 */
package unnamed;

final class ItemPage implements Action {

  final ItemShop shop;

  ItemPage(ItemShop shop) {
    this.shop = shop;
  }

  public final void perform() {
    Ahi.itemMua(this);
  }
}
