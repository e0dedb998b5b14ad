/*
 * Equips (previews) the selected item; the change is kept only once confirmed on leaving.
 */
package unnamed;

final class EquipCommand implements Action {

    final EquipmentScreen screen;

    EquipCommand(EquipmentScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.useSelected();
    }
}
