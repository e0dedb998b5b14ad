/*
 * Shows the player's balance.
 */
package unnamed;

final class InfoAction implements Action {

    public void perform() {
        new ConfirmAction().perform();
    }
}
