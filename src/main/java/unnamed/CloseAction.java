/*
 * Leaves the player list for the screen it was opened from.
 */
package unnamed;

final class CloseAction implements Action {

    final ItemListScreen screen;

    CloseAction(ItemListScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        ItemListScreen.closeScreen(screen);
    }
}
