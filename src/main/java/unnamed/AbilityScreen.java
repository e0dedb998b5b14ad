/*
 * Lets the player spend free points on five stats and shows each stat's value as it changes.
 * onEnter copies the player's free points into savedPoints and the base stats into levels. The
 * left and right keys, or taps on the minus and plus areas, then move single points between
 * TerrainMidlet.myInfo.freePoints and the selected row, counting each move in pendingAdd. apply()
 * puts freePoints back to savedPoints and, when that is nonzero, takes pendingAdd out of levels
 * again. rowChanged and rowMarkers drive the arrows and fonts that paint draws per row.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AbilityScreen extends ShopScreen
{
	public static AbilityScreen instance = null;

	public static Image abilityIcon;
	private static Image arrowImage;
	/**
	 * Row under the cursor, 0 to 4; the keys wrap it and taps clamp it.
	 */
	int selectedRow = 0;
	/**
	 * Free point count taken in onEnter; apply writes it back to myInfo, and setSavedPoints can
	 * replace it.
	 */
	private short savedPoints;
	/**
	 * Shown value per stat: the base stat plus any points added on this screen.
	 */
	short[] levels = new short[5];
	short[] pendingAdd = new short[5];
	private MenuItem upCommand;
	static String[] abilityNames = new String[]{Strings.abilityLabel1(), Strings.abilityLabel2(), Strings.abilityLabel3(), Strings.abilityLabel4(), Strings.abilityLabel5()};
	private MenuItem downCommand;
	/**
	 * 1 means the right-hand arrow is drawn, showing that a point can still be added to that row.
	 */
	byte[] rowMarkers = new byte[5];
	/**
	 * 1 while the row sits above its base stat; its value is then drawn in the accent font with a
	 * left arrow.
	 */
	byte[] rowChanged = new byte[5];

	/**
	 * If either image fails to load, the exception is dropped and the image stays null.
	 */
	static
	{
		try
		{
			abilityIcon = Image.createImage("/item/ability.png");
			arrowImage = Image.createImage("/map/arrow1.png");
		}
		catch(IOException io)
		{
		}
	}

	public final void onEnter(BaseScreen screen)
	{
		super.onEnter(screen);
		GameCanvas.popups.removeAllElements();
		// Snapshot that apply restores freePoints from.
		savedPoints = TerrainMidlet.myInfo.freePoints;
		for(int i = 0;i < 5;i++)
		{
			levels[i] = TerrainMidlet.myInfo.baseStats[i];
			rowChanged[i] = 0;
		}
		// A new array, so additions from an earlier visit are not counted again.
		pendingAdd = new short[5];
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		// The percent keeps its own sign, so 25 reads "+25%" and -3 reads "-3%".
		title = Ahi.appLevel(new StringBuffer("Lvl "), myInfo).append(myInfo.levelPercent < 0 ? "" : "+").append(myInfo.levelPercent).append("%").toString();
		if(myInfo.freePoints > 0)
		{
			for(int i = 0;i < 5;i++)
			{
				rowMarkers[i] = (byte)1;
			}
		}
	}

	public AbilityScreen()
	{
		// Centres the 130-pixel-wide panel horizontally and places it 90 pixels above the middle
		// of the area over the command bar.
		menuX = GameCanvas.width / 2 - 65;
		menuY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 90;
		height = 170;
		if(GameCanvas.touchMode)
		{
			height = 185;
		}
		rightCommand = new MenuItem(Strings.backLabel(), new AbilityOkAction(this));
		upCommand = new MenuItem(Strings.resetLabel(), new ResetAction(this));
		downCommand = new MenuItem(Strings.discardLabel(), new AbilityDiscardAction(this));
		title = "";
		cols = GameCanvas.touchMode ? 4 : 3;
		layout();
	}

	/**
	 * Gives back every point added on this screen: freePoints returns to the snapshot, each row
	 * loses its pendingAdd, the counts reset and every row is marked as able to take a point. The
	 * levels are only changed when the snapshot is nonzero.
	 */
	public final void apply()
	{
		TerrainMidlet.myInfo.freePoints = savedPoints;
		if(savedPoints != 0)
		{
			for(int i = 0;i < 5;i++)
			{
				short[] levels = this.levels;
				short[] ss = levels;
				levels[i] -= pendingAdd[i];
				pendingAdd[i] = 0;
				rowChanged[i] = 0;
				rowMarkers[i] = 1;
			}
		}
	}

	/**
	 * Moves one point from the free pool to the selected row. With freePoints 1 and row 2 at 10,
	 * the row becomes 11, pendingAdd[2] becomes 1 and freePoints becomes 0. The pool is then
	 * empty, so every marker is cleared.
	 */
	private void increaseLevel()
	{
		if(TerrainMidlet.myInfo.freePoints > 0)
		{
			pendingAdd[selectedRow]++;
			TerrainMidlet.myInfo.freePoints--;
			levels[selectedRow]++;
			rowChanged[selectedRow] = 1;
		}
		if(TerrainMidlet.myInfo.freePoints == 0)
		{
			for(int i = 0;i < 5;i++)
			{
				rowMarkers[i] = 0;
			}
		}
	}

	/**
	 * Returns one point only while the row is above its base stat in myInfo.baseStats. From 11
	 * with base 10 the row drops to 10, its rowChanged flag clears and all markers come back
	 * because freePoints is now positive.
	 */
	private void decreaseLevel()
	{
		short baseLevel = TerrainMidlet.myInfo.baseStats[selectedRow];
		if(levels[selectedRow] > baseLevel)
		{
			pendingAdd[selectedRow]--;
			TerrainMidlet.myInfo.freePoints++;
			levels[selectedRow]--;
			rowMarkers[selectedRow] = 1;
		}
		if(levels[selectedRow] == baseLevel)
		{
			rowChanged[selectedRow] = 0;
		}
		if(TerrainMidlet.myInfo.freePoints > 0)
		{
			for(int i = 0;i < 5;i++)
			{
				rowMarkers[i] = 1;
			}
		}
	}

	/**
	 * The inner bar is 100 pixels wide and the fill width is levelPercent, so each percent is one
	 * pixel; the exp/expMax text is centred at x + 51.
	 */
	public static void drawPointBar(Graphics graphics, int x, int y)
	{
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		graphics.setColor(0x17393e);
		graphics.fillRect(x, y, 102, 17);
		graphics.setColor(0x24496d);
		graphics.fillRect(x + 1, y + 1, 100, 15);
		graphics.setColor(0xffdb49);
		graphics.fillRect(x + 1, y + 1, myInfo.levelPercent, 15);
		TextRenderer.textFont.drawString(graphics, new StringBuffer().append(myInfo.exp).append("/").append(myInfo.expMax).toString(), x + 51, y, 2);
	}

	/**
	 * Key mode highlights the selected row and spaces rows 18 pixels apart. Touch mode shifts the
	 * drawing by (-15, -33) and spaces rows 30 pixels apart.
	 */
	public final void paint(Graphics graphics)
	{
		super.paint(graphics);
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		int rowSpacing;
		if(!GameCanvas.touchMode)
		{
			drawPointBar(graphics, GameCanvas.centerX - 50, menuY + 28);
			rowSpacing = 18;
			graphics.setColor(0x3f6c9b);
			graphics.fillRect(menuX - 1, menuY + 56 + selectedRow * 18, 130, 18);
		}
		else
		{
			graphics.translate(-15, -33);
			rowSpacing = 30;
		}
		byte indent = (byte)(GameCanvas.touchMode ? 15 : 0);
		byte gap = (byte)(GameCanvas.touchMode ? 10 : 0);
		for(int row = 0;row < 5;row++)
		{
			// The source y of row * 16 picks that row's icon from a vertical strip of 16x16 icons.
			graphics.drawRegion(abilityIcon, 0, row << 4, 16, 16, 0, menuX, menuY + 57 + row * rowSpacing, Graphics.TOP | Graphics.LEFT);
			if(!GameCanvas.touchMode)
			{
				if(row == selectedRow)
				{
					TextRenderer.boldFont.drawString(graphics, abilityNames[row], menuX + 25, menuY + 58 + row * rowSpacing, 0);
				}
				else
				{
					TextRenderer.regularFont.drawString(graphics, abilityNames[row], menuX + 25, menuY + 58 + row * rowSpacing, 0);
				}
			}
			else
			{
				TextRenderer.regularFont.drawString(graphics, abilityNames[row], menuX + 25, menuY + 58 + row * rowSpacing, 0);
			}
			short value = levels[row];
			graphics.setColor(0x17393e);
			graphics.fillRect(menuX + 98 + indent, menuY + 57 + row * rowSpacing, 30, 16);
			if(rowChanged[row] == 1)
			{
				TextRenderer.accentFont.drawString(graphics, String.valueOf(value), menuX + 113 + indent, menuY + 57 + row * rowSpacing, 3);
			}
			else
			{
				TextRenderer.boldFont.drawString(graphics, String.valueOf(value), menuX + 113 + indent, menuY + 57 + row * rowSpacing, 3);
			}
			if(rowChanged[row] == 1)
			{
				graphics.drawImage(arrowImage, (menuX + 96) + indent - gap, menuY + 62 + row * rowSpacing, Graphics.TOP | Graphics.RIGHT);
			}
			if(rowMarkers[row] == 1)
			{
				// Transform 2 mirrors the arrow region, so this arrow points the other way from
				// the one drawn on the left.
				graphics.drawRegion(arrowImage, 0, 0, 4, 7, 2, (menuX + 130 + indent) + gap, menuY + 62 + row * rowSpacing, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Cancels only the vertical translation, so the touch-mode shift of -15 on x still applies
		// to the point line.
		graphics.translate(0, -graphics.getTranslateY());
		byte pointIndent = (byte)(GameCanvas.touchMode ? 15 : 0);
		TextRenderer.textFont.drawString(graphics, Ahi.appPoint(new StringBuffer("Point: "), myInfo).toString(), menuX + 61 - pointIndent, (menuY + 57 + 90 + 2) + pointIndent, 3);
		paintBase(graphics);
	}

	public final void handleInput()
	{
		if(GameCanvas.keyPressed[2])
		{
			GameCanvas.keyPressed[2] = false;
			selectedRow--;
			if(selectedRow < 0)
			{
				selectedRow = 4;
			}
		}
		if(GameCanvas.keyPressed[8])
		{
			GameCanvas.keyPressed[8] = false;
			selectedRow++;
			if(selectedRow > 4)
			{
				selectedRow = 0;
			}
		}
		if(GameCanvas.keyPressed[4])
		{
			GameCanvas.keyPressed[4] = false;
			decreaseLevel();
		}
		if(GameCanvas.keyPressed[6])
		{
			GameCanvas.keyPressed[6] = false;
			increaseLevel();
		}
		if(GameCanvas.pointerReleased)
		{
			// Each row is 25 pixels tall, starting 20 below menuY: a tap at menuY + 70 gives 50 /
			// 25 = row 2.
			selectedRow = (GameCanvas.pointerY - menuY - 20) / 25;
			if(selectedRow < 0)
			{
				selectedRow = 0;
			}
			if(selectedRow > 4)
			{
				selectedRow = 4;
			}
			// A 30x30 minus area at menuX + 70 and a plus area at menuX + 130 sit on the tapped
			// row.
			if(GameCanvas.isPointerIn(menuX + 70, menuY + 25 + selectedRow * 25, 30, 30))
			{
				decreaseLevel();
			}
			if(GameCanvas.isPointerIn(menuX + 130, menuY + 25 + selectedRow * 25, 30, 30))
			{
				PrintStream _out = System.out;
				new StringBuffer("[fo] UP Select= ").append(selectedRow);
				increaseLevel();
			}
		}
		// Called last, so the base screen's command handling runs after the row changes.
		super.handleInput();
	}

	public final void update()
	{
		super.update();
		Effects.tick();
		if(TerrainMidlet.myInfo.freePoints >= 0)
		{
			// The reset and discard commands are offered whenever the free point count is not
			// negative.
			primaryCommand = upCommand;
			leftCommand = downCommand;
		}
		else
		{
			primaryCommand = null;
			leftCommand = null;
		}
	}

	/**
	 * Static accessors that let other classes read pendingAdd and set savedPoints.
	 */
	static short[] getPendingAdd(AbilityScreen screen)
	{
		return screen.pendingAdd;
	}

	static void setSavedPoints(AbilityScreen screen, short points)
	{
		screen.savedPoints = points;
	}
}
