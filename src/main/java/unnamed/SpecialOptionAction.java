/*
 * The special shop's way out: slides the panel out.
 */
package unnamed;

final class SpecialOptionAction implements Action {

    final SpecialShop screen;

    SpecialOptionAction(SpecialShop screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.transitioning = true;
    }
}
