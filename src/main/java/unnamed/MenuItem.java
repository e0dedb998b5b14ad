/*
 * A labelled command: the label is drawn on the command bar or in a menu, the action runs when it is
 * chosen.
 */
package unnamed;

public class MenuItem {

    public String label;
    public Action action;

    public MenuItem(String label, Action action) {
        this.label = label;
        this.action = action;
    }
}
