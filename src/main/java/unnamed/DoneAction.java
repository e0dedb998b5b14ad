/*
 * Sends the chosen slot and locks the grid until it is cleared.
 */
package unnamed;

final class DoneAction implements Action {

    final SlotGridScreen screen;

    DoneAction(SlotGridScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        NetHub.getInstance().sendSlotChoice(screen.selectedSlot);
        screen.inputLocked = true;
        screen.buildButtons();
    }
}
