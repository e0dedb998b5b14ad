/*
 * The yes of the pay-with-xu box (the box closes itself): asks for the amount of xu, which
 * BuyAmountAction checks and sends for the checked players of the list.
 */
package unnamed;

final class ConfirmScreen implements Action {

    public void perform() {
        Ahi.ask(Strings.sendXuLabel(), 0, new BuyAmountAction(ItemListScreen.instance));
    }
}
