/*
 * Closes a popup panel: ShopScreen.update slides it out and shows the screen beneath again.
 */
package unnamed;

final class ShopCloseAction implements Action {

    final ShopScreen screen;

    ShopCloseAction(ShopScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.transitioning = true;
    }
}
