/*
 * Leaves the player list for the screen it was opened from.
 */
package unnamed;

final class BackAction implements Action {

    final ItemListScreen screen;

    BackAction(ItemListScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        ItemListScreen.closeScreen(screen);
    }
}
