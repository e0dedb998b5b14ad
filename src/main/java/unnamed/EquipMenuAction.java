/*
 * The equipment screen's Menu: open the inventory, or show the selected item's description.
 */
package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

final class EquipMenuAction implements Action {

    final EquipmentScreen screen;

    EquipMenuAction(EquipmentScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        if (Inventory.instance == null) {
            // The constructor registers itself as Inventory.instance (Ahi.newInv).
            new Inventory();
        }
        Vector v = new Vector();
        v.addElement(new MenuItem(Strings.getInventoryTitle(), new ConfirmLaunchAction(this)));
        v.addElement(new MenuItem(Strings.infoLabel(), new Describe(screen)));
        GameCanvas.listMenu.show(v);
    }

    static final class Describe implements Action {

        private final EquipmentScreen screen;

        Describe(EquipmentScreen screen) {
            this.screen = screen;
        }

        public void perform() {
            screen.showDescription();
        }
    }
}
