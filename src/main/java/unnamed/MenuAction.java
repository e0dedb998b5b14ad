/*
 * The inventory's Menu: the combine command, which sends the marked items, and the quantity mode.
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
        v.addElement(new MenuItem(Strings.qtyTitle(), new ScreenAction(screen, true)));
        GameCanvas.listMenu.show(v);
    }
}
