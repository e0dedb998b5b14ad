/*
 * Pays for the selected shop item in xu.
 */
package unnamed;

final class PayXuOption implements Action {

    final ItemPage page;

    PayXuOption(ItemPage page) {
        this.page = page;
    }

    public void perform() {
        ItemDef d = ItemShop.getSelectedItem();
        if (d != null) {
            page.shop.pay((byte) 0, d.defId, (byte) 1);
        }
    }
}
