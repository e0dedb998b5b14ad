/*
 * The inventory's Menu: lists the combine command, which sends the marked items.
 */
package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

final class MenuAction implements Action {

    final Inventory screen;

    MenuAction(Inventory screen) {
        this.screen = screen;
    }

    public void perform() {
        Vector v = new Vector();
        v.addElement(screen.combineCommand);
        GameCanvas.listMenu.show(v);
    }
}
