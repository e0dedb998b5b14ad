/*
 * The list's "show list" command; it is put on no key, and the list is already shown.
 */
package unnamed;

final class ShowListAction implements Action {

    ShowListAction(ItemListScreen screen) {
    }

    public void perform() {
    }
}
