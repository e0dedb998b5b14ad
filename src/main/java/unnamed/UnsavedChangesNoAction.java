/*
 * Drops the previewed equipment: close() restores the saved slots and slides the screen out.
 */
package unnamed;

final class UnsavedChangesNoAction implements Action {

    final UnsavedChangesCheck check;

    UnsavedChangesNoAction(UnsavedChangesCheck check) {
        this.check = check;
    }

    public void perform() {
        check.screen.close();
    }
}
