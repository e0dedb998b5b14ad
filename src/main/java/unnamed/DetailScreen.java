/*
 * Shows one ListEntry at a time from entries: its description lines, the required level, a main
 * item and a list of ingredients, all on a page that scrolls vertically. The left and right keys
 * cycle selectedEntry and rebuild the commands, offering Use only for usable entries. Held up and
 * down keys and pointer drags move scrollTarget. update eases scrollPos toward it and works out
 * scrollMax from the selected entry's height. onEnter records the screen to go back to.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends BaseScreen
{
	public static DetailScreen instance = null;

	/**
	 * ListEntry elements. paint, update and rebuildCommands all read elementAt(selectedEntry), so
	 * the list must hold at least one entry before the screen is shown.
	 */
	public Vector entries = new Vector();
	public BaseScreen returnScreen;
	public int selectedEntry = 0;
	/**
	 * Offset the scroll is heading for, kept between 0 and scrollMax by the input code.
	 */
	private int scrollTarget;
	/**
	 * Offset actually used when drawing.
	 */
	private int scrollPos;
	private int scrollVelocity;
	/**
	 * Fractional scroll carried between frames, in sixteenths of a pixel.
	 */
	private int scrollDelta;
	private int scrollMax;
	private int dragStart = 0;
	private boolean dragging = false;

	public final void addEntry(ListEntry entry)
	{
		entries.addElement(entry);
	}

	public final void onEnter(BaseScreen screen)
	{
		PrintStream _out = System.out;
		this.returnScreen = screen;
		rebuildCommands();
		super.onShow();
	}

	public final void animateScroll()
	{
		if(scrollPos != scrollTarget)
		{
			// eases toward the target, keeping a 4-bit fixed-point remainder
			scrollVelocity = scrollTarget - scrollPos << 2;
			// With target 100 and pos 0: velocity 400, pos += 25, remainder 0. The next frame
			// moves 300 / 16 = 18 pixels and keeps 12, so each frame covers about a quarter of the
			// gap.
			scrollDelta += scrollVelocity;
			scrollPos += scrollDelta >> 4;
			scrollDelta &= 15;
		}
	}

	public final void handleInput()
	{
		super.handleInput();
		// Changing entries rebuilds the commands, because whether Use appears depends on the new
		// entry.
		if(GameCanvas.keyPressed[4])
		{
			GameCanvas.keyPressed[4] = false;
			selectedEntry--;
			if(selectedEntry < 0)
			{
				selectedEntry = entries.size() - 1;
			}
			rebuildCommands();
		}
		if(GameCanvas.keyPressed[6])
		{
			GameCanvas.keyPressed[6] = false;
			selectedEntry++;
			if(selectedEntry > entries.size() - 1)
			{
				selectedEntry = 0;
			}
			rebuildCommands();
		}
		// Held keys scroll 20 pixels for every frame the key stays down, clamped to the range.
		if(GameCanvas.keyHeld[8])
		{
			scrollTarget += 20;
			PrintStream _out = System.out;
			new StringBuffer("[ej] cmyLim= ").append(scrollMax);
			if(scrollTarget > scrollMax)
			{
				scrollTarget = scrollMax;
			}
		}
		if(GameCanvas.keyHeld[2])
		{
			scrollTarget -= 20;
			if(scrollTarget < 0)
			{
				scrollTarget = 0;
			}
		}
		if(GameCanvas.pointerDragged)
		{
			// Anchors the drag at the current drawn offset, so the content follows the finger from
			// where it was.
			if(!dragging)
			{
				dragStart = scrollPos;
				dragging = true;
			}
			// Moving the finger up 30 pixels from a start offset of 40 gives a target of 70.
			scrollTarget = dragStart + (GameCanvas.pointerStartY - GameCanvas.pointerY);
			if(scrollTarget < 0)
			{
				scrollTarget = 0;
			}
			if(scrollTarget > scrollMax)
			{
				scrollTarget = scrollMax;
			}
		}
		if (GameCanvas.pointerReleased)
		{
			// Ending the touch lets the next drag take a new anchor.
			dragging = false;
		}
	}

	/**
	 * Rebuilt on entry and on every entry change, so the Use command matches the selected entry's
	 * usable flag.
	 */
	public final void rebuildCommands()
	{
		rightCommand = new MenuItem(Strings.returnLabel(), new ReturnAction(this));
		leftCommand = new MenuItem("Menu", new DetailMenuAction(this));
		if(((ListEntry)entries.elementAt(selectedEntry)).usable)
		{
			primaryCommand = new MenuItem(Strings.useLabel(), new UseAction(this));
		}
		else
		{
			primaryCommand = null;
		}
	}

	public final void paint(Graphics graphics)
	{
		Background.draw(graphics);
		// The whole page, title included, is shifted up by the scroll offset.
		graphics.translate(0, -scrollPos);
		ListEntry entry = (ListEntry)entries.elementAt(selectedEntry);
		TextRenderer.titleFont.drawString(graphics, Strings.detailTitle(), GameCanvas.width / 2, 5, 3);
		if(entry.titleItem != null)
		{
			TextRenderer.regularFont.drawString(graphics, entry.titleItem.label, GameCanvas.width / 2, 30, 3);
			entry.titleItem.draw(graphics, GameCanvas.width / 2 + TextRenderer.regularFont.getWidth(entry.titleItem.label) / 2 + 10, 30);
		}
		for(int i = 0;i < entry.lines.length;i++)
		{
			TextRenderer.textFont.drawString(graphics, entry.lines[i], GameCanvas.width / 2, 50 + i * 18, 3);
		}
		// Shows the player's level over the entry's required level, placed just below the
		// description lines.
		TextRenderer.textFont.drawString(graphics, Ahi.appLevel(new StringBuffer().append(Strings.levelLabel()).append(": "), TerrainMidlet.myInfo).append("/").append(entry.requiredLevel).toString(), GameCanvas.width / 2, entry.linesHeight + 53, 3);
		entry.mainItem.draw(graphics, GameCanvas.width / 2 - 70 - 8, (entry.linesHeight + 78) - 8);
		TextRenderer.regularFont.drawString(graphics, new StringBuffer("1x ").append(entry.mainItem.label).toString(), GameCanvas.width / 2 - 55, entry.linesHeight + 71, 0);
		// "1/1" when the player has the main item, otherwise "0/1".
		TextRenderer.regularFont.drawString(graphics, entry.hasMainItem ? "1/1" : "0/1", GameCanvas.width / 2 + 70, entry.linesHeight + 71, 3);
		for(int i = 0;i < entry.itemIcons.length;i++)
		{
			if(entry.itemIcons[i] != null)
			{
				// Ingredient rows are 18 pixels apart, starting 89 pixels below the description
				// lines.
				graphics.drawImage(entry.itemIcons[i], GameCanvas.width / 2 - 70, (entry.linesHeight + 97) + i * 18, Graphics.HCENTER | Graphics.VCENTER);
			}
			TextRenderer.regularFont.drawString(graphics, entry.itemNames[i], GameCanvas.width / 2 - 55, (entry.linesHeight + 89) + i * 18, 0);
			TextRenderer.regularFont.drawString(graphics, entry.itemCounts[i], GameCanvas.width / 2 + 70, (entry.linesHeight + 89) + i * 18, 3);
		}
		super.paint(graphics);
	}

	public final void update()
	{
		animateScroll();
		ListEntry entry = (ListEntry)entries.elementAt(selectedEntry);
		// The scroll range comes from the selected entry's drawn height: 105 px of title, level and
		// main item, its lines and 18 px per ingredient. With one line, 2 ingredients and 265
		// visible pixels it is 159 - 265, clamped to 0.
		scrollMax = 105 + entry.linesHeight + entry.itemNames.length * 18 - (GameCanvas.height - BaseScreen.commandBarHeight - 25);
		if(scrollMax < 0)
		{
			scrollMax = 0;
		}
	}

	public final ListEntry getEntry(int index)
	{
		return (ListEntry)entries.elementAt(index);
	}
}
