/*
 * One sector of the lucky wheel: kind 0 is an item (drawn from row icon + 2 of
 * FightScreen.itemIcons), 1 is xu and 2 is XP; target is the text shown when the wheel stops on it.
 */
package unnamed;

public final class PrizeEntry
{
	public int kind;
	public int icon;
	public int amount;
	public String target;
}
