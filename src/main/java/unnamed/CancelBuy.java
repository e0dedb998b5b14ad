/*
 * The no of the buy-one box: nothing is bought.
 */
package unnamed;

import coreLG.GameCanvas;

final class CancelBuy implements Action {

    final ItemPage page;

    CancelBuy(ItemPage page) {
        this.page = page;
    }

    public void perform() {
        GameCanvas.closeDialog();
    }
}
