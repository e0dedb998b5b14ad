/*
 * The lucky wheel's OK label in key mode (hold 5 to charge, release to spin); it does nothing by
 * itself.
 */
package unnamed;

final class OkAction implements Action {

    public void perform() {
    }
}
