/*
 * Shows a paged list of PlayerInfo rows whose header, layout and paging depend on mode. Mode 0 or
 * below asks for rank pages with the negated mode as the rank type, and mode 5 asks for group
 * pages. Modes 2 and 3 never page, and any other mode uses the generic page request. goNext and
 * goPrevious set pendingRepaint, so the next onEnter resets the selection and scroll. Keys move
 * the selection and set a scroll target, drags set the target directly, and smoothScroll in update
 * eases scrollOffset toward it. setItemsForMode and setItemsFixed install a list and work out
 * scrollMax and the commands.
 */
package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends BaseScreen
{
	public static ItemListScreen instance = null;

	public int mode = 0;
	public String statusText;
	public int selectedIndex;
	public int page;
	public Vector items;
	/**
	 * 40 pixels per row, or 70 in mode 5 to fit the two extra info lines.
	 */
	private int rowHeight = 40;
	private int scrollTarget;
	private int scrollOffset;
	private int scrollStep;
	private int scrollMax;
	/**
	 * Set when a page is requested; when true, onEnter clears the selection and scroll position.
	 */
	boolean pendingRepaint;
	/**
	 * Pointer x where the current touch began, used to tell a horizontal swipe from a tap.
	 */
	private int touchStart;
	private int dragStart = 0;
	private boolean touchActive = false;
	MenuItem noActionCommand = new MenuItem(Strings.noActionLabel(), new Ahi.Resume());
	MenuItem showListCommand = new MenuItem(Strings.showListLabel(), new ShowListAction(this));
	MenuItem cancelCommand = new MenuItem(Strings.cancelLabel(), new BackAction(this));
	MenuItem nextCommand = new MenuItem(Strings.nextLabel(), new NextAction(this));
	private MenuItem submitCommand = new MenuItem(Strings.submitLabel(), new SubmitAction(this));
	MenuItem confirmCommand = new MenuItem(Strings.confirmLabel(), new CloseAction(this));
	private String[] modeLabels = Strings.listModeTitles();
	/**
	 * Clears GameCanvas.lastScreen and shows the screen this one was opened from.
	 */
	static void closeScreen(ItemListScreen screen)
	{
		GameCanvas.lastScreen = null;
		screen.previousScreen.onShow();
	}

	public final void smoothScroll()
	{
		if(scrollOffset != scrollTarget)
		{
			// Moves a quarter of the remaining distance each frame: from 0 toward 100 it steps 25,
			// then 18, then 14.
			scrollStep = scrollTarget - scrollOffset >> 2;
			scrollOffset += scrollStep;
		}
	}

	/**
	 * Requests page + 1. Rank modes pass -mode as the rank type and show no waiting popup. Group
	 * mode passes the current group's id.
	 */
	protected final void goNext()
	{
		pendingRepaint = true;
		if(mode == 2 || mode == 3)
		{
			return;
		}
		if(mode <= 0)
		{
			NetHub.getInstance().requestRankPage((byte)-mode, page + 1);
			return;
		}
		if(mode == 5)
		{
			NetHub.getInstance().requestGroupPage((byte)(page + 1), AppState.current.group.id);
			GameCanvas.showWaiting(Strings.waitingText());
			return;
		}
		NetHub.getInstance().requestPage(page + 1);
		GameCanvas.showWaiting(Strings.waitingText());
	}

	private void goPrevious()
	{
		pendingRepaint = true;
		// Nothing is requested below page 0 or in the modes that do not page.
		if(mode == 2 || mode == 3 || page <= 0)
		{
			return;
		}
		if(mode <= 0)
		{
			NetHub.getInstance().requestRankPage((byte)-mode, page - 1);
			return;
		}
		if(mode == 5)
		{
			NetHub.getInstance().requestGroupPage((byte)(page - 1), AppState.current.group.id);
			GameCanvas.showWaiting(Strings.waitingText());
			return;
		}
		NetHub.getInstance().requestPage(page - 1);
		GameCanvas.showWaiting(Strings.waitingText());
	}

	public final void paint(Graphics graphics)
	{
		graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		Background.draw(graphics);
		Effects.draw(graphics);
		for(int x = 0; x <= GameCanvas.width; x += 32)
		{
			graphics.drawImage(RoomScreen.groundTile, x, GameCanvas.height - 62, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setColor(0x157aba);
		graphics.fillRect(0, 25, GameCanvas.width, BaseScreen.barHeight);
		if(mode != 5)
		{
			if(mode > 0)
			{
				TextRenderer.titleFont.drawString(graphics, modeLabels[mode], GameCanvas.width / 2, 3, Graphics.TOP | Graphics.HCENTER);
				TextRenderer.boldFont.drawString(graphics, Strings.listHeader(), 10, 28, 0);
			}
			else
			{
				// The negated mode selects the title from row 7 of ItemData.textTable.
				TextRenderer.titleFont.drawString(graphics, ItemData.textTable[7][-mode], GameCanvas.width / 2, 3, Graphics.TOP | Graphics.HCENTER);
				// The honor icon is drawn next to the title only when the title equals this
				// particular label.
				if(ItemData.textTable[7][-mode].equals("DANH D\u1ef0"))
				{
					graphics.drawImage(BaseScreen.honorIcon, GameCanvas.width / 2 - 60, 4, 0);
				}
				TextRenderer.boldFont.drawString(graphics, Strings.listHeader(), 10, 28, 0);
				TextRenderer.boldFont.drawString(graphics, statusText, GameCanvas.width - 10, 28, 1);
			}
		}
		else
		{
			String title = AppState.current.group.name;
			TextRenderer.titleFont.drawString(graphics, Strings.groupTitle(), 10, 3, 0);
			// A group name too wide for the screen is cut to the first wrapped line followed by
			// "...".
			if(TextRenderer.boldFont.getWidth(title) > GameCanvas.width - 20)
			{
				title = TextRenderer.boldFont.wrap(title, GameCanvas.width - 20)[0] + "...";
			}
			TextRenderer.boldFont.drawString(graphics, title, 10, 28, 0);
		}
		if(items.size() == 0 && mode == 2)
		{
			TextRenderer.textFont.drawString(graphics, Strings.emptyListLine1(), GameCanvas.centerX, 50, 2);
			TextRenderer.textFont.drawString(graphics, Strings.emptyListLine2(), GameCanvas.centerX, 75, 2);
			TextRenderer.textFont.drawString(graphics, Strings.emptyListLine3(), GameCanvas.centerX, 90, 2);
		}
		drawItems(graphics);
		super.paint(graphics);
	}

	private void drawItems(Graphics graphics)
	{
		// Moves the origin below the header bar and clips the list to the space above the bottom
		// strip before applying the scroll offset.
		graphics.translate(0, BaseScreen.barHeight + 25);
		graphics.setClip(0, 1, GameCanvas.width, GameCanvas.height - 25 - 21 - BaseScreen.barHeight);
		graphics.translate(0, -scrollOffset);
		int y = 0;
		for(int i = 0;i < items.size();i++)
		{
			if(i == selectedIndex)
			{
				graphics.setColor(0xffd200);
				graphics.fillRect(0, y, GameCanvas.width, rowHeight);
			}
			// only rows inside the visible area are drawn
			if((i * rowHeight) + rowHeight > -graphics.getTranslateY() && (i * rowHeight) < -graphics.getTranslateY() + GameCanvas.height)
			{
				PlayerInfo itemInfo = (PlayerInfo)items.elementAt(i);
				String name = itemInfo.name;
				// In modes 2 and 5 the label moves right by 9 pixels to leave room for the status
				// icon drawn at x 33.
				final byte textIndent = (byte)((mode != 2 && mode != 5) ? 0 : 9);
				String label = new StringBuffer().append(itemInfo.rank).append(".").append(PlayerInfo.typeNames[itemInfo.typeIndex]).toString();
				if(itemInfo.level != 0)
				{
					// The label starts as rank and type name, such as "3." plus the name. A
					// nonzero level adds the level text and the signed percent in parentheses.
					label = Ahi.appLevel(new StringBuffer().append(label).append(" ("), itemInfo).append(itemInfo.levelPercent < 0 ? "" : "+").append(itemInfo.levelPercent).append("%)").toString();
				}
				TextRenderer.textFont.drawString(graphics, label, 30 + textIndent, y + 3, 0);
				if(itemInfo.note != null && itemInfo.note != "")
				{
					TextRenderer.textFont.drawString(graphics, itemInfo.note, GameCanvas.width - 5, y + 19, 1);
				}
				if(itemInfo.nameIcon != null)
				{
					graphics.drawImage(itemInfo.nameIcon, 30, y + 20, 0);
					TextRenderer.textFont.drawString(graphics, name, 45, y + 19, 0);
				}
				else
				{
					TextRenderer.textFont.drawString(graphics, name, 30, y + 19, 0);
				}
				FaceSheets.drawFace(graphics, itemInfo.outfit, 0, 12, y + (mode == 5 ? 30 : 35), 2, itemInfo.outfitVariant);
				RoomScreen.drawTypeIcon(graphics, itemInfo.typeIndex, 22, y + (mode == 5 ? 5 : 10), 3);
				if(mode == 2 || mode == 5)
				{
					// The online flag picks icon 0 and offline picks icon 1.
					graphics.drawImage(RoomScreen.statusIcons[itemInfo.online ? 0 : 1], 33, y + 12, Graphics.HCENTER | Graphics.VCENTER);
				}
				if(mode == 5)
				{
					TextRenderer.textFont.drawString(graphics, itemInfo.firstInfo, 5, y + 35, 0);
					TextRenderer.textFont.drawString(graphics, itemInfo.secondInfo, 5, y + 51, 0);
					graphics.drawImage(BaseScreen.honorIcon, GameCanvas.width - 5, y + 20, Graphics.TOP | Graphics.RIGHT);
					TextRenderer.textFont.drawString(graphics, String.valueOf(itemInfo.honor), GameCanvas.width - 10, y + 40, 1);
				}
			}
			y += rowHeight;
		}
	}

	public final void handleInput()
	{
		super.handleInput();
		boolean scrolled = false;
		// The selection keys are checked in an else chain, so only one of the four acts per frame.
		if(GameCanvas.keyPressed[8])
		{
			GameCanvas.keyPressed[8] = false;
			selectedIndex++;
			if(selectedIndex == items.size())
			{
				selectedIndex = 0;
			}
			scrolled = true;
		}
		else if(GameCanvas.keyPressed[2])
		{
			GameCanvas.keyPressed[2] = false;
			selectedIndex--;
			if(selectedIndex < 0)
			{
				selectedIndex = items.size() - 1;
			}
			scrolled = true;
		}
		else if(GameCanvas.keyPressed[4])
		{
			GameCanvas.keyPressed[4] = false;
			goPrevious();
		}
		else if(GameCanvas.keyPressed[6])
		{
			GameCanvas.keyPressed[6] = false;
			goNext();
		}
		if(scrolled)
		{
			// Puts the selected row near mid-screen: with rowHeight 40, index 5, halfHeight 160
			// and barHeight 20 the target is 200 - 100 = 100.
			scrollTarget = (selectedIndex * rowHeight) - (GameCanvas.halfHeight - 3 * BaseScreen.barHeight);
			if(scrollTarget < 0)
			{
				scrollTarget = 0;
			}
			if(scrollTarget > scrollMax)
			{
				scrollTarget = scrollMax;
			}
			// Wrapping to the first or last row jumps straight there instead of easing across the
			// whole list.
			if(selectedIndex == items.size() - 1 || selectedIndex == 0)
			{
				scrollOffset = scrollTarget;
			}
		}
		if(GameCanvas.pointerDragged)
		{
			if(!touchActive)
			{
				dragStart = scrollOffset;
				touchActive = true;
				touchStart = GameCanvas.pointerX;
			}
			scrollTarget = dragStart + (GameCanvas.pointerStartY - GameCanvas.pointerY);
			if(scrollTarget > scrollMax)
			{
				scrollTarget = scrollMax;
			}
			if(scrollTarget < 0)
			{
				scrollTarget = 0;
			}
		}
		if(!GameCanvas.pointerReleased)
		{
			return;
		}
		// A tap without a drag takes its start from the release point, so its swipe distance is 0.
		if(!touchActive)
		{
			touchStart = GameCanvas.pointerX;
		}
		touchActive = false;
		// a horizontal swipe of more than 50 pixels changes the page
		if(Math.abs(GameCanvas.pointerX - touchStart) > 50)
		{
			// A rightward swipe asks for the next page and a leftward one for the previous page.
			if(GameCanvas.pointerX > touchStart)
			{
				goNext();
				return;
			}
			else
			{
				goPrevious();
				return;
			}
		}
		int dragDelta = GameCanvas.pointerStartY - GameCanvas.pointerY;
		// Taps over the command bar, or with 10 or more pixels of vertical movement, do not select
		// anything.
		if(!GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - BaseScreen.commandBarHeight) || Math.abs(dragDelta) >= 10)
		{
			return;
		}
		final int topInset = 2 * BaseScreen.barHeight;
		int index;
		// tapping the already selected row runs its command
		if((index = (scrollTarget + GameCanvas.pointerY - topInset) / rowHeight) == selectedIndex)
		{
			if(primaryCommand != null)
			{
				primaryCommand.action.perform();
			}
			else if(leftCommand != null)
			{
				leftCommand.action.perform();
			}
		}
		// The tapped index is stored even after a command has run, then clamped into the list.
		selectedIndex = index;
		if(selectedIndex < 0)
		{
			selectedIndex = 0;
		}
		if(selectedIndex >= items.size())
		{
			selectedIndex = items.size() - 1;
		}
	}

	public final void update()
	{
		Effects.tick();
		smoothScroll();
	}

	/**
	 * pendingRepaint is read before the base onEnter runs; the player data for every listed item
	 * is then requested again.
	 */
	public final void onEnter(BaseScreen screen)
	{
		if(pendingRepaint)
		{
			scrollTarget = 0;
			scrollOffset = 0;
			selectedIndex = 0;
		}
		super.onEnter(screen);
		for(int i = 0;i < items.size();i++)
		{
			PlayerInfo itemInfo = (PlayerInfo)items.elementAt(i);
			NetHub.getInstance().requestPlayerData(itemInfo.id);
		}
	}

	/**
	 * Commands are only assigned when none are set. Submit replaces Confirm when the list was
	 * opened from a RoomScreen, and mode 2 gets a Menu command instead of Cancel.
	 */
	public final void setItemsForMode(int mode, Vector items)
	{
		this.mode = mode;
		this.items = items;
		selectedIndex = 0;
		if(scrollMax < 0)
		{
			scrollMax = 0;
		}
		if(!hasCommands())
		{
			if(GameCanvas.lastScreen instanceof RoomScreen)
			{
				primaryCommand = submitCommand;
			}
			else
			{
				primaryCommand = confirmCommand;
			}
			if(mode == 2)
			{
				leftCommand = new MenuItem("Menu", new SubmenuAction(this));
			}
			else
			{
				leftCommand = cancelCommand;
			}
			rightCommand = new MenuItem(Strings.backLabel(), new HelpAction(this));
		}
		rowHeight = 40 + (mode == 5 ? 30 : 0);
		// The whole list height less the visible area, plus 10 spare pixels: 12 rows of 40 with
		// height 320, barHeight 20 and commandBarHeight 30 give 480 - 250 + 10 = 240.
		scrollMax = this.items.size() * rowHeight - (GameCanvas.height - ((BaseScreen.barHeight << 1) + BaseScreen.commandBarHeight)) + 10;
		if(scrollMax < 0)
		{
			scrollMax = 0;
		}
	}

	/**
	 * Shows items in mode 3 with the selection and scroll reset, working out scrollMax with 57
	 * pixels per item, and always sets the submit, cancel and detail commands.
	 */
	public final void setItemsFixed(Vector items)
	{
		this.mode = 3;
		this.items = items;
		scrollMax = items.size() * 57 - (GameCanvas.height - BaseScreen.barHeight * 3 - 7);
		if(scrollMax < 0)
		{
			scrollMax = 0;
		}
		selectedIndex = 0;
		scrollTarget = 0;
		scrollOffset = 0;
		primaryCommand = submitCommand;
		leftCommand = cancelCommand;
		rightCommand = new MenuItem(Strings.backLabel(), new ShowDetailAction(this));
	}
}
