/*
 * The detail screen's Menu: one entry per ListEntry, by its product's name; picking one shows it.
 */
package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

final class DetailMenuAction implements Action {

    final DetailScreen screen;

    DetailMenuAction(DetailScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        Vector v = new Vector();
        for (int i = 0; i < screen.entries.size(); i++) {
            EntryItem t = screen.getEntry(i).titleItem;
            // Each entry is labelled with its title item's label, or with its 1-based position
            // when it has none, so an untitled third entry shows "3"; its Pick keeps the 0-based
            // index i.
            v.addElement(new MenuItem(t == null ? String.valueOf(i + 1) : t.label, new Pick(screen, i)));
        }
        GameCanvas.listMenu.show(v);
    }

    static final class Pick implements Action {

        private final DetailScreen screen;
        private final int index;

        Pick(DetailScreen screen, int index) {
            this.screen = screen;
            this.index = index;
        }

        public void perform() {
            // The chosen index becomes the screen's selection, and the command bar is then rebuilt
            // so its commands follow the newly selected entry.
            screen.selectedEntry = index;
            screen.rebuildCommands();
        }
    }
}
