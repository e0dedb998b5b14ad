/*
 * Saves the previewed equipment: the changed slots go to the server, the preview becomes the new
 * baseline, and the screen closes.
 */
package unnamed;

final class UnsavedChangesYesAction implements Action {

    final UnsavedChangesCheck check;

    UnsavedChangesYesAction(UnsavedChangesCheck check) {
        this.check = check;
    }

    public void perform() {
        EquipmentScreen screen = check.screen;
        // slotItemIds holds the new item index per slot, -1 where the slot was not changed.
        NetHub.getInstance().sendEquip(screen.slotItemIds);
        screen.saveSlots();
        screen.close();
    }
}
