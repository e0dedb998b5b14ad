/*
 * Leaves the current screen for the one it was entered from.
 */
package unnamed;

import coreLG.GameCanvas;

final class ExitAction implements Action {

    public void perform() {
        GameCanvas.currentScreen.previousScreen.onShow();
    }
}
