/*
 * Takes back the points added since the ability screen was opened.
 */
package unnamed;

final class ResetAction implements Action {

    final AbilityScreen screen;

    ResetAction(AbilityScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.apply();
    }
}
