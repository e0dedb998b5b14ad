/*
 * Compares each slot's slotItemIds entry with slotIds. The first difference shows a yes/no
 * confirmation and stops, and onShow is called directly only when every slot matches.
 */
package unnamed;

import coreLG.GameCanvas;

final class UnsavedChangesCheck implements Action
{
    final EquipmentScreen screen;

    UnsavedChangesCheck(final EquipmentScreen equipmentScreen) {
        screen = equipmentScreen;
    }

    public void perform() {
        for (int i = 0; i < this.screen.slotIds.length; ++i) {
            if (this.screen.slotItemIds[i] != this.screen.slotIds[i]) {
                GameCanvas.showConfirm(Strings.unsavedChangesPrompt(), new UnsavedChangesYesAction(this),
                        new UnsavedChangesNoAction(this));
                return;
            }
        }
        this.screen.close();
    }
}
