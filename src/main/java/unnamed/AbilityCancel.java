/*
 * The no of the save-points box: the box closes and the pending points stay, to be changed or
 * discarded.
 */
package unnamed;

final class AbilityCancel implements Action {

    AbilityCancel(AbilityScreen screen) {
    }

    public void perform() {
    }
}
