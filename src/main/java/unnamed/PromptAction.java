/*
 * The yes of the server's question shown by Inventory.prompt: the answer goes back as item
 * action 3.
 */
package unnamed;

final class PromptAction implements Action {

    PromptAction(Inventory screen) {
    }

    public void perform() {
        NetHub.getInstance().sendAction((byte) 3, new int[0], (short) -1, (byte) -1);
    }
}
