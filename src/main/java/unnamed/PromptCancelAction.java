/*
 * The no of the server's question shown by Inventory.prompt: the marked items are released.
 */
package unnamed;

final class PromptCancelAction implements Action {

    final Inventory screen;

    PromptCancelAction(Inventory screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.resetItems();
    }
}
