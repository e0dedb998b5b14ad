/*
 * Starts the selected level, paying its price in luong.
 */
package unnamed;

import coreLG.GameCanvas;

final class LevelCancelAction implements Action {

    final LevelSelectScreen screen;

    LevelCancelAction(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        NetHub.getInstance().requestLevel(screen.getCurrentLevel().number, (byte) 1);
        GameCanvas.showMessage(Strings.sendingText());
    }
}
