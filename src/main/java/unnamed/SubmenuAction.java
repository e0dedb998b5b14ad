/*
 * The friend list's Menu: check or uncheck the selected player, or send xu to the checked ones
 * (the pay confirmation, then the amount, which BuyAmountAction checks and sends).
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
        if (host.items.size() > 0) {
            PlayerInfo p = (PlayerInfo) host.items.elementAt(host.selectedIndex);
            v.addElement(new MenuItem(p.checked ? "B\u1ecf ch\u1ecdn" : "Ch\u1ecdn", new Check(p)));
        }
        v.addElement(new MenuItem(Strings.sendXuLabel(), new OpenConfirmAction()));
        GameCanvas.listMenu.show(v);
    }

    static final class Check implements Action {

        private final PlayerInfo player;

        Check(PlayerInfo player) {
            this.player = player;
        }

        public void perform() {
            player.checked = !player.checked;
        }
    }
}
