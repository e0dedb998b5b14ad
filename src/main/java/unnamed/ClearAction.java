/*
 * Starts a new round on the grid shown: empties the slots and unlocks input. (reset() would also
 * re-enter the screen over itself.)
 */
package unnamed;

final class ClearAction implements Action {

    final SlotGridScreen screen;

    ClearAction(SlotGridScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.slots = new SlotItem[screen.slots.length];
        screen.slotIds = new int[screen.slotIds.length];
        screen.lastSlot = 0;
        screen.inputLocked = false;
        screen.buildButtons();
    }
}
