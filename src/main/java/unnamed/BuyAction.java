/*
 * The item shop's right command (labelled close): it first drops a quantity being chosen, and
 * otherwise slides the shop out.
 */
package unnamed;

final class BuyAction implements Action {

    final ItemShop shop;

    BuyAction(ItemShop shop) {
        this.shop = shop;
    }

    public void perform() {
        if (shop.dirty) {
            shop.dirty = false;
        } else {
            shop.transitioning = true;
        }
    }
}
