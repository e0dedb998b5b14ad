/*
 * The OK of the wheel's prize box: the wheel may be charged and spun again.
 */
package unnamed;

final class ResultCallback implements Action {

    final LuckyWheelScreen screen;

    ResultCallback(LuckyWheelScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.rewardGiven = false;
    }
}
