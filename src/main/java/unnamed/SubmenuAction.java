/*
 * The friend list's Menu: its entry asks for an amount of xu, which BuyAmountAction checks and
 * sends.
 */
package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

final class SubmenuAction implements Action {

    final ItemListScreen host;

    SubmenuAction(ItemListScreen host) {
        this.host = host;
    }

    public void perform() {
        Vector v = new Vector();
        v.addElement(new MenuItem(Strings.sendXuLabel(), new AskAmount(host)));
        GameCanvas.listMenu.show(v);
    }

    static final class AskAmount implements Action {

        private final ItemListScreen host;

        AskAmount(ItemListScreen host) {
            this.host = host;
        }

        public void perform() {
            Ahi.ask(Strings.sendXuLabel(), 0, new BuyAmountAction(host));
        }
    }
}
