/*
 * Leaves the current screen for the one it was entered from.
 */
package unnamed;

import coreLG.GameCanvas;

final class ExitAction implements Action {

    public void perform() {
        BaseScreen s = GameCanvas.currentScreen;
        if (s != null && s.previousScreen != null) {
            s.previousScreen.onShow();
        }
    }
}
