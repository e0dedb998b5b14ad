/*
 * Starts the selected level, paying its price in xu.
 */
package unnamed;

import coreLG.GameCanvas;

final class LevelAction implements Action {

    final LevelSelectScreen screen;

    LevelAction(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        NetHub.getInstance().requestLevel(screen.getCurrentLevel().number, (byte) 0);
        GameCanvas.showMessage(Strings.sendingText());
    }
}
