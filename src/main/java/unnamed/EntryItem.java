/*
 * An item named in a ListEntry: its label and a 16-px icon drawn from its top-left corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EntryItem
{
	public String label;
	public Image icon;

	public EntryItem(String label, Image icon)
	{
		this.label = label;
		this.icon = icon;
	}

	public final void draw(Graphics g, int x, int y)
	{
		if(icon != null)
		{
			g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
