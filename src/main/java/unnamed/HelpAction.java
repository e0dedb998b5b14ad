/*
 * Leaves the player list for the screen it was opened from.
 */
package unnamed;

final class HelpAction implements Action {

    final ItemListScreen screen;

    HelpAction(ItemListScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        ItemListScreen.closeScreen(screen);
    }
}
