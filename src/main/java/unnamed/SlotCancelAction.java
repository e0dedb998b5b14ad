/*
 * Leaves the slot grid for the screen it was entered from.
 */
package unnamed;

final class SlotCancelAction implements Action {

    final SlotGridScreen screen;

    SlotCancelAction(SlotGridScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.previousScreen.onShow();
    }
}
