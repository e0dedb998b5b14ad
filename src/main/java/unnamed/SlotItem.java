/*
 * The content of one SlotGridScreen cell, found by its id; it is drawn centred on the cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotItem
{
	public int id;
	public Image image;

	public SlotItem(int id, Image image)
	{
		this.id = id;
		this.image = image;
	}

	public final void paint(Graphics g, int cx, int cy)
	{
		g.drawImage(Images.emptySlot, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
		if(image != null)
		{
			g.drawImage(image, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** Called every frame; a slot's content does not animate. */
	public final void update()
	{
	}
}
