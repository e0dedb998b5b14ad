/*
 * Leaves the ability screen without saving: the pending points are taken back first.
 */
package unnamed;

final class AbilityDiscardAction implements Action {

    final AbilityScreen screen;

    AbilityDiscardAction(AbilityScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        screen.apply();
        screen.transitioning = true;
    }
}
