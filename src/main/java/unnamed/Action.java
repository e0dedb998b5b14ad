/*
 * A command that runs when its menu item, soft key or button is chosen.
 */
package unnamed;

public interface Action {

    public void perform();
}
