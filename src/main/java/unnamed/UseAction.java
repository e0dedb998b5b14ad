/*
 * Sends the shown entry (by its index) to the server to be made.
 */
package unnamed;

import coreLG.GameCanvas;

final class UseAction implements Action {

    final DetailScreen screen;

    UseAction(DetailScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        NetHub.getInstance().useEntry(screen.selectedEntry);
        GameCanvas.showMessage(Strings.sendingText());
    }
}
