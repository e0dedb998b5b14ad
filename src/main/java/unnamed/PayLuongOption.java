/*
 * Pays for the selected shop item in luong.
 */
package unnamed;

final class PayLuongOption implements Action {

    final ItemPage page;

    PayLuongOption(ItemPage page) {
        this.page = page;
    }

    public void perform() {
        ItemDef d = ItemShop.getSelectedItem();
        if (d != null) {
            page.shop.pay((byte) 1, d.defId, (byte) 1);
        }
    }
}
