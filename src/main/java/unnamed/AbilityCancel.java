/*
 * The no of the save-points box: the box closes and the pending points stay, to be changed or
 * discarded.
 */
package unnamed;

final class AbilityCancel implements Action {

    final AbilityScreen screen;

    AbilityCancel(AbilityScreen screen) {
        this.screen = screen;
    }

    public void perform() {
    }
}
