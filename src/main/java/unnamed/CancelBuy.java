/*
 * The no of the buy-one box: nothing is bought.
 */
package unnamed;

final class CancelBuy implements Action {

    CancelBuy(ItemPage page) {
    }

    public void perform() {
    }
}
