/*
 * The ability screen's OK: saves the pending points, or asks how many points to add.
 */
package unnamed;

final class AbilityOkAction implements Action {

    final AbilityScreen screen;

    AbilityOkAction(AbilityScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        Ahi.levelOk(screen);
    }
}
