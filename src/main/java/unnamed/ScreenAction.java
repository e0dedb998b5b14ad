/*
 * The inventory's pick command (also run by a tap on the selected cell): marks the selected item,
 * asking how many when there are several. In quantity mode it ends the mode; built with qtyMode it
 * starts the mode, where left/right step the selected item's count (Ahi.invQtyKeys).
 */
package unnamed;

final class ScreenAction implements Action {

    final Inventory screen;
    private final boolean qtyMode;

    ScreenAction(Inventory screen) {
        this(screen, false);
    }

    ScreenAction(Inventory screen, boolean qtyMode) {
        this.screen = screen;
        this.qtyMode = qtyMode;
    }

    public void perform() {
        Item it = screen.getSelectedItem();
        if (qtyMode && it != null) {
            screen.selectedCount = it.inUse ? it.displayCount : 1;
            screen.showDialog = true;
        } else if (screen.showDialog) {
            screen.showDialog = false;
        } else {
            Ahi.invPick(screen);
        }
    }
}
