/*
 * Leaves the detail screen for the screen it was entered from.
 */
package unnamed;

final class ReturnAction implements Action {

    final DetailScreen screen;

    ReturnAction(DetailScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.returnScreen.onShow();
    }
}
