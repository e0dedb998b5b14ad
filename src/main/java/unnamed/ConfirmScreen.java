/*
 * The yes of the pay-with-xu box; the box closes itself, and nothing more is asked of the server.
 */
package unnamed;

import coreLG.GameCanvas;

final class ConfirmScreen implements Action {

    public void perform() {
        GameCanvas.closeDialog();
    }
}
