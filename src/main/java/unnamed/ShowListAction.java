/*
 * The list's "show list" command; it is put on no key, and the list is already shown.
 */
package unnamed;

final class ShowListAction implements Action {

    final ItemListScreen screen;

    ShowListAction(ItemListScreen screen) {
        this.screen = screen;
    }

    public void perform() {
    }
}
