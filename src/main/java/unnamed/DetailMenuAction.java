/*
 * The detail screen's Menu; the files give it no entries.
 */
package unnamed;

final class DetailMenuAction implements Action {

    final DetailScreen screen;

    DetailMenuAction(DetailScreen screen) {
        this.screen = screen;
    }

    public void perform() {
    }
}
