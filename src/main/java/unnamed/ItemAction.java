/*
 * Leaves the inventory: the marks are cleared and the panel slides out.
 */
package unnamed;

final class ItemAction implements Action {

    final Inventory screen;

    ItemAction(Inventory screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.resetItems();
        screen.showDialog = false;
        screen.transitioning = true;
    }
}
