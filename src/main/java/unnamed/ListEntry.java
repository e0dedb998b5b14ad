/*
 * One entry of DetailScreen: a product (titleItem) with its description lines, the level it
 * needs, its main ingredient and the other ingredients with their have/need counts.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ListEntry
{
	public boolean usable;
	public EntryItem titleItem;
	public String[] lines = new String[0];
	/** Pixel height of the lines block; everything below it is offset by this much. */
	public int linesHeight;
	public int requiredLevel;
	public EntryItem mainItem;
	public boolean hasMainItem;
	public Image[] itemIcons = new Image[0];
	public String[] itemNames = new String[0];
	public String[] itemCounts = new String[0];
}
