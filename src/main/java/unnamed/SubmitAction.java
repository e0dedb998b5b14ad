/*
 * Sends the selected player of the list to the server (an invitation into the room).
 */
package unnamed;

import coreLG.GameCanvas;

final class SubmitAction implements Action {

    final ItemListScreen screen;

    SubmitAction(ItemListScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        if (screen.items.size() == 0) {
            return;
        }
        PlayerInfo p = (PlayerInfo) screen.items.elementAt(screen.selectedIndex);
        NetHub.getInstance().submitPlayer(p.id);
        GameCanvas.showMessage(Strings.sendingText());
    }
}
