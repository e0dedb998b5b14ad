/*
 * An action that passes its inventory screen to Ahi.invCombine when run.
 */
package unnamed;

final class CombineCommand implements Action {

	private Inventory screen;

	CombineCommand(Inventory screen) {
		this.screen = screen;
	}

	public final void perform() {
		Ahi.invCombine(screen);
	}
}
