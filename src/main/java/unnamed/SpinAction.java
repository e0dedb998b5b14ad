/*
 * Switches the wheel's stake between the xu bet (spin request 0) and the luong bet (request 1),
 * and tells the player which one the next spin uses.
 */
package unnamed;

import coreLG.GameCanvas;

final class SpinAction implements Action {

    final LuckyWheelScreen screen;

    SpinAction(LuckyWheelScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        boolean xu = screen.betAmount != screen.bigBet;
        screen.betAmount = xu ? screen.bigBet : screen.smallBet;
        GameCanvas.showMessage(new StringBuffer().append(Strings.spinLabel()).append(": ")
                .append(screen.betAmount).append(' ')
                .append(xu ? Strings.xuUnit() : Strings.luongUnit()).toString());
    }
}
