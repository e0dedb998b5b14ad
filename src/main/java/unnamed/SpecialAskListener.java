/*
 * Calls Ahi.specialAsk on its SpecialShop with 1; SpecialShop uses this for its Luong-purchase
 * command.
 */
package unnamed;

final class SpecialAskListener implements Action
{
    final SpecialShop screen;

    SpecialAskListener(final SpecialShop fightGridScreen) {
        screen = fightGridScreen;
    }

    public void perform() {
        Ahi.specialAsk(this.screen, 1);
    }
}
