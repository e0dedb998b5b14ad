/*
 * Asks for the next page of the list.
 */
package unnamed;

final class NextAction implements Action {

    final ItemListScreen screen;

    NextAction(ItemListScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.goNext();
    }
}
