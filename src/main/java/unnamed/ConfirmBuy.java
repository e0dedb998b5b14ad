/*
 * The yes of the buy-one box (items 36 and 37): goes on to the payment.
 */
package unnamed;

final class ConfirmBuy implements Action {

    final ItemPage page;

    ConfirmBuy(ItemPage page) {
        this.page = page;
    }

    public void perform() {
        Ahi.itemPayStep(page);
    }
}
