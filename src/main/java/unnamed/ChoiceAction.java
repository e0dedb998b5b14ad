/*
 * A two-entry menu (pay with xu or with luong): the chosen entry's action runs.
 */
package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

final class ChoiceAction implements Action {

    final MenuItem first;
    final MenuItem second;

    ChoiceAction(MenuItem first, MenuItem second) {
        this.first = first;
        this.second = second;
    }

    public void perform() {
        Vector v = new Vector();
        v.addElement(first);
        v.addElement(second);
        GameCanvas.choiceMenu.showList(v, 2);
    }
}
