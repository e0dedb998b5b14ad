/*
 * Leaves the player list for the screen it was opened from.
 */
package unnamed;

final class ShowDetailAction implements Action {

    final ItemListScreen screen;

    ShowDetailAction(ItemListScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        ItemListScreen.closeScreen(screen);
    }
}
