/*
 * The no of the server's question shown by Inventory.confirm: the marked items are released.
 */
package unnamed;

final class CancelAction implements Action {

    final Inventory screen;

    CancelAction(Inventory screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.resetItems();
    }
}
