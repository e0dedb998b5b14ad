/*
 * The inventory's pick command (also run by a tap on the selected cell): marks the selected item,
 * asking how many when there are several.
 */
package unnamed;

final class ScreenAction implements Action {

    final Inventory screen;

    ScreenAction(Inventory screen) {
        this.screen = screen;
    }

    public void perform() {
        Ahi.invPick(screen);
    }
}
