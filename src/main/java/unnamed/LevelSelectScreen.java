/*
 * Shows levels as a vertical list of 50 px rows, each with its number, name, level bounds and best
 * score. Keys or taps move a highlighted selection while the list eases toward a scroll target.
 * setLevels must run before the screen is shown, because onShow calls buildMenu, which reads the
 * selected level. Every change of selection rebuilds the soft-key commands, since the choices
 * offered depend on that level's minReq and maxReq, where -1 marks an absent bound.
 */
package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends BaseScreen
{
	/**
	 * Assumes levels is set and selectedIndex is in range. handleInput wraps or clamps the index to
	 * keep it that way.
	 */
	public Level getCurrentLevel(){
		return (Level)levels.elementAt(selectedIndex);
	}
    private Vector levels;
    private int targetScroll;
    private int scrollPos;
    private int scrollDelta;
    private int maxScroll;
    private int selectedIndex;
    public static LevelSelectScreen instance;
    private int dragStart;
    private boolean dragging;
    
    public LevelSelectScreen(){
    	dragStart = 0;
    	dragging = false;
    }
    /**
     * With exactly one bound set, the left key is the single matching choice; with both set, a
     * Menu command offers both. With neither set, there is no choice and no command.
     */
    private void buildMenu(){
    	MenuItem MFirst = new MenuItem(Strings.getFirstChoiceLabel(), new LevelAction(this));
    	MenuItem MSecond = new MenuItem(Strings.getSecondChoiceLabel(), new LevelCancelAction(this));
    	if(getCurrentLevel().minReq == -1 || getCurrentLevel().maxReq == -1){
    		primaryCommand = null;
    		if(getCurrentLevel().minReq != -1){
    			primaryCommand = MFirst;
    		}
    		if(getCurrentLevel().maxReq != -1){
    			primaryCommand = MSecond;
    		}
    	}
    	else{
    		primaryCommand = new MenuItem("Menu",new ChoiceAction(MFirst, MSecond));
    		
    	}
    	rightCommand = new MenuItem(Strings.getExitLabel(), new ExitAction());
    	
    }

    public final void setLevels(Vector levels)
    {
        this.levels = levels;
        // maxScroll is the list height minus the space between the bars, plus 10 px of slack. For
        // example, 10 levels on a 320 px screen with 20 and 30 px bars give 500 - 270 + 10 = 240.
        // A list that fits gives a negative value, which is clamped to 0.
        maxScroll = levels.size() * 50 - (GameCanvas.height - (BaseScreen.barHeight + BaseScreen.commandBarHeight)) + 10;
        if(maxScroll < 0)
            maxScroll = 0;
    }

    public final void onShow()
    {
        super.onShow();
        buildMenu();
        GameCanvas.clearInput();
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Background.draw(g);
        Effects.draw(g);
        for(int i = 0; i <= GameCanvas.width; i += 32)
            g.drawImage(RoomScreen.groundTile, i, GameCanvas.height - 62, 0);

        TextRenderer.titleFont.drawString(g, Strings.getTitleText(), 10, 3, 0);
        // The list starts 30 px down and is shifted up by scrollPos, and i is each row's y in that
        // shifted space.
        g.translate(0, 30);
        g.setClip(0, 1, GameCanvas.width, (GameCanvas.height - 25) - BaseScreen.barHeight);
        g.translate(0, -scrollPos);
        int i = 0;
        for(int j = 0; j < levels.size(); j++)
        {
            if(j == selectedIndex)
            {
                g.setColor(0xFFD200);
                g.fillRect(0, i, GameCanvas.width, 49);
            }
            // Text is drawn only for rows whose top lies within one screen height of the current
            // offset. The highlight bar is drawn for the selected row regardless.
            if(j * 50 > -g.getTranslateY() && j * 50 < -g.getTranslateY() + GameCanvas.height)
            {
                Level level = (Level)levels.elementAt(j);
                String name = level.name;
                TextRenderer.levelFont.drawString(g, (new StringBuffer("Level: ")).append(level.number).append(": ").append(name).toString(), 5, i, 0);
                String limit = (new StringBuffer()).append(Strings.getLevelPrefix()).append(": ").toString();
                // The bounds line shows a range when both bounds are set, or only the one that is
                // present. With neither bound set, it shows just the prefix.
                if(level.minReq != -1 && level.maxReq != -1)
                	limit = (new StringBuffer()).append(limit).append(level.minReq).append(Strings.getMinUnit()).append(" - ").append(level.maxReq).append(" ").append(Strings.getMaxUnit()).toString();
                else{
                	if(level.minReq != -1){
                		limit = (new StringBuffer()).append(limit).append(level.minReq).append(Strings.getMinUnit()).toString();
                	}
                	if(level.maxReq != -1){
                		limit = (new StringBuffer()).append(limit).append(level.maxReq).append(Strings.getMaxUnit()).toString();
                	}
                }
                limit = (new StringBuffer()).append(limit).toString();
                TextRenderer.mainFont.drawString(g, limit, 5, i + 18, 0);
                TextRenderer.mainFont.drawString(g, (new StringBuffer()).append(Strings.getScoreLabel()).append(": ").append(level.best).append(" ").append(Strings.getCoinUnit()).toString(), 5, i + 34, 0);
            }
            i += 50;
        }

        super.paint(g);
    }

    public final void smoothScroll()
    {
        if(scrollPos != targetScroll)
        {
            scrollDelta = (targetScroll - scrollPos) >> 2;
            scrollPos += scrollDelta;
        }
    }

    public final void update()
    {
    	Effects.tick();
        smoothScroll();
     }

    public final void handleInput()
    {
        super.handleInput();
        boolean changed = false;
        if(GameCanvas.keyPressed[8])
        {
            GameCanvas.keyPressed[8] = false;
            selectedIndex++;
            if(selectedIndex == levels.size())
                selectedIndex = 0;
            changed = true;
        } else
        if(GameCanvas.keyPressed[2])
        {
            GameCanvas.keyPressed[2] = false;
            selectedIndex--;
            if(selectedIndex < 0)
                selectedIndex = levels.size() - 1;
            changed = true;
        }
        if(changed)
        {
            // Aims to put the selected row near mid-screen, then clamps to the scroll range. At
            // the first or last row the position jumps there directly, so a wrap-around does not
            // animate across the whole list.
            targetScroll = selectedIndex * 50 - (GameCanvas.halfHeight - 2 * BaseScreen.barHeight);
            if(targetScroll < 0)
                targetScroll = 0;
            if(targetScroll > maxScroll)
                targetScroll = maxScroll;
            if(selectedIndex == levels.size() - 1 || selectedIndex == 0)
                scrollPos = targetScroll;
            buildMenu();
            
        }
        if(GameCanvas.pointerDragged)
        {
            if(!dragging)
            {
                dragStart = scrollPos;
                dragging = true;
            }
            // A drag offsets the scroll from where it began by the finger's vertical travel,
            // clamped to the same range.
            targetScroll = dragStart + (GameCanvas.pointerStartY - GameCanvas.pointerY);
            if(targetScroll > maxScroll)
                targetScroll = maxScroll;
            if(targetScroll < 0)
                targetScroll = 0;
        }
        if(GameCanvas.pointerReleased)
        {
            dragging = false;
            int dragDelta = GameCanvas.pointerStartY - GameCanvas.pointerY;
            // Only releases above the bottom bar that moved under 10 px count as taps. The row is
            // (scroll + y - top bar height) / 50.
            if(GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - BaseScreen.commandBarHeight) && Math.abs(dragDelta) < 10)
            {
                int barHeight = BaseScreen.barHeight;
                int i = (targetScroll + GameCanvas.pointerY - barHeight) / 50;
                // Without braces, the else belongs to the inner test. So tapping the selected row
                // runs primaryCommand, and runs leftCommand only when there is no primaryCommand.
                if(i == selectedIndex)
                    if(primaryCommand != null)
                        primaryCommand.action.perform();
                     else
                    if(leftCommand != null)
                        leftCommand.action.perform();
                selectedIndex = i;
                // A tap below the last row is clamped back into the list before the menu is
                // rebuilt.
                if(selectedIndex < 0)
                    selectedIndex = 0;
                if(selectedIndex >= levels.size())
                    selectedIndex = levels.size() - 1;
                buildMenu();
            }
        }
    }


}
