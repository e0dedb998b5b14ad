/*
 * The yes of the server's question shown by Inventory.confirm: the answer goes back as item
 * action 2.
 */
package unnamed;

final class ConfirmAction2 implements Action {

    ConfirmAction2(Inventory screen) {
    }

    public void perform() {
        NetHub.getInstance().sendAction((byte) 2, new int[0], (short) -1, (byte) -1);
    }
}
