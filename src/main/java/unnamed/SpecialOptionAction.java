/*
 * The special shop's option command. While the quantity popup is shown it closes the popup;
 * otherwise it offers the popup (left/right then step the count that the next purchase suggests)
 * or leaving the shop.
 */
package unnamed;

final class SpecialOptionAction implements Action {

    final SpecialShop screen;
    private final boolean toggle;

    SpecialOptionAction(SpecialShop screen) {
        this(screen, false);
    }

    SpecialOptionAction(SpecialShop screen, boolean toggle) {
        this.screen = screen;
        this.toggle = toggle;
    }

    public void perform() {
        if (toggle || screen.inUseMode) {
            screen.inUseMode = !screen.inUseMode;
            return;
        }
        new ChoiceAction(new MenuItem(Strings.quantityTitle(), new SpecialOptionAction(screen, true)),
                new MenuItem(Strings.closeLabel(), new ShopCloseAction(screen))).perform();
    }
}
