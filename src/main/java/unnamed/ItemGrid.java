/*
 * Lays out an array of item ids as a grid of square cells, keeps a selection that arrow keys and
 * taps move, and draws the grid in a clipped, scrolled panel with an optional count per cell.
 * Scroll position, target and velocity are static, so all grids share one scroll state. drawGrid
 * records the origin that handleKeys uses to hit-test taps, so a grid must be drawn before taps on
 * it are resolved. smoothScroll eases scrollPos toward the target each frame.
 */
package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ItemGrid
{
    int[] items;
    public int selectedIndex;
    int padding;
    int halfPadding;
    int columns;

    int rows;
    int rowSpan;
    public int width;
    int height;
    int cellSize;
    int cellStride;
    int count;
    private boolean scrollable;
    int offsetX;

    private int dragStart = 0;
    private boolean dragging = false;
    
    static int scrollTarget;
    static int scrollPos;
    private static int scrollVelocity;
    private static int scrollTemp;
    int originX;
    int originY;

    /**
     * Rows round up, and width and height follow the stride of padding plus cell size. For
     * example, on a small screen 10 items in 4 columns give a 20 px stride, 3 rows, an 80 by 60
     * grid and a rowSpan of two rows, 40 px.
     */
    public ItemGrid(int[] items, int columns, int rows)
    {
        this.offsetX = 4;
        this.dragStart = 0;
        this.dragging = false;
        this.items = items;
        padding = 4;
        count = this.items.length;
        halfPadding = padding / 2;
        if(!GameCanvas.touchMode){
        	cellSize = 16;
        	offsetX = 0;
        }
        else{
        	cellSize = 37;
        	offsetX = 9;
        }
        cellStride = padding + cellSize;
        this.columns = columns;
        this.rows = this.items.length / this.columns;
        if(items.length % this.columns != 0)
            this.rows++;
        width = this.columns * (padding + cellSize);
        height = rows * (padding + cellSize);
        if(GameCanvas.touchMode)
        	height -= 2;
        rowSpan = (padding + cellSize) << 1;
        scrollable = true;
    }

    public final void handleKeys()
    {
        // Up and down move a row and clamp at the ends, while left and right step one cell and
        // wrap. The flags cleared here are the BaseScreen direction flags, not keyPressed.
        if(GameCanvas.keyPressed[2])
        {
            BaseScreen.upPressed = false;
            selectedIndex -= columns;
            if(selectedIndex < 0)
                selectedIndex = 0;
        }
        if(GameCanvas.keyPressed[8])
        {
            BaseScreen.downPressed = false;
            selectedIndex += columns;
            if(selectedIndex > items.length - 1)
                selectedIndex = items.length - 1;
        }
        if(GameCanvas.keyPressed[4])
        {
            BaseScreen.leftPressed = false;
            selectedIndex--;
            if(selectedIndex < 0)
                selectedIndex = items.length - 1;
        }
        if(GameCanvas.keyPressed[6])
        {
            BaseScreen.rightPressed = false;
            selectedIndex++;
            if(selectedIndex > items.length - 1)
                selectedIndex = 0;
        }
        // On small screens the selected row is kept in view. If it lies below scrollPos + rowSpan,
        // the target moves so the row sits rowSpan down; if it lies above scrollPos, the target
        // moves to the row. For example, with a 20 px stride and 4 columns, index 13 is row 3 at y
        // 60, so from scroll 0 the target becomes 20.
        if(!GameCanvas.touchMode){
        if(scrollable)
        {
            int selectedY = (selectedIndex / columns) * (padding + cellSize);
            if(selectedY > scrollPos + rowSpan)
            {
                scrollTarget = selectedY - rowSpan;
            } else
            if(selectedY < scrollPos)
                scrollTarget = selectedY;
        }
    }
	// Pointer handling always uses a 41 px stride, the large-screen cell plus padding, for both
	// the drag limit and hit-testing.
	int h = 37 + padding;
        if(GameCanvas.pointerDragged){
        	if(!dragging){
        		dragStart = scrollPos;
        		dragging = true;
        	}
        	// The drag limit is the rows' height at that stride less the visible height.
        	scrollTarget = dragStart + (GameCanvas.pointerStartY - GameCanvas.pointerY);
        	if(scrollTarget < 0)
        		scrollTarget = 0;
        	if(scrollTarget > rows * h - height)
        		scrollTarget = rows * h - height;
        }
        if(GameCanvas.pointerReleased){
        	dragging = false;
        	int dragDelta = GameCanvas.pointerStartY - GameCanvas.pointerY;
        	if(Math.abs(dragDelta) < 10)
        	if(GameCanvas.isPointerIn(originX, originY, width, height))
            {
        		// Taps that moved under 10 px inside the drawn grid map to a row from y plus the
        		// scroll and a column from x, each measured past halfPadding from the origin.
        		// Tapping the current selection runs the ItemShop left command or the RoomScreen
        		// primary command, whichever screen is current. The index is then clamped to the
        		// array.
        		int selectedHit = ((this.scrollTarget + GameCanvas.pointerY) - this.originY - this.halfPadding) / h * this.columns + (GameCanvas.pointerX - this.originX - this.halfPadding) / h;
        		if(selectedHit == this.selectedIndex){
        			if (GameCanvas.currentScreen == ItemShop.instance && ItemShop.instance.leftCommand != null){
        				ItemShop.instance.leftCommand.action.perform();
        			}
        			if (GameCanvas.currentScreen == RoomScreen.instance && RoomScreen.instance.primaryCommand != null){
        				RoomScreen.instance.primaryCommand.action.perform();
        			}
        		}
        		this.selectedIndex = selectedHit;
            	if(this.selectedIndex < 0)
            		this.selectedIndex = 0;
         
            	if(this.selectedIndex > this.items.length - 1)
            		this.selectedIndex = this.items.length - 1;
            }
        }
    }

    public final void smoothScroll()
    {
        if(scrollable && scrollPos != scrollTarget)
        {
            // This uses the same fixed-point easing as the inventory. The gap times 4 builds a
            // velocity in sixteenths, whole pixels move scrollPos and the low 4 bits carry to the
            // next frame.
            scrollTemp = (scrollTarget - scrollPos) << 2;
            scrollVelocity += scrollTemp;
            scrollPos += scrollVelocity >> 4;
            scrollVelocity &= 0xf;
        }
    }

    public final void drawGrid(int fromX, int fromY, Graphics g, int[] quantities)
    {
        originX = fromX;
        originY = fromY;
        if(scrollable)
        {
            g.setClip(fromX - 2, fromY - 2, width + 4, height + 18);
            g.setColor(0x3F6C9B);
            g.fillRoundRect(fromX - 2, fromY - 2, width + 4, height + 6, 6, 7);
            g.translate(0, -scrollPos);
        }
        // The selection fill is a fixed colour on large screens. On small ones it blinks between
        // black and white as GameCanvas.tick % 5 changes.
        g.setColor(GameCanvas.touchMode? 0xFFDB49:GameCanvas.tick % 5 <= 2 ? 0x000000 : 0xFFFFFF);
        int j;
        if(GameCanvas.touchMode){
        	j = 37 + padding;
        }else
        j = cellStride;
        int k = 0;
        int l = 0;
        for(int i1 = 0; i1 < count; i1++)
        {
            int cellX = fromX + k * j + halfPadding;
            int cellY = fromY + l * j + halfPadding;
            if(selectedIndex == i1)
                g.fillRect(cellX - (GameCanvas.touchMode? 2:1) , cellY - (GameCanvas.touchMode? 2:1), cellSize + halfPadding, cellSize + halfPadding);
            // The clip is set in translated coordinates, so adding scrollPos keeps it fixed on the
            // panel while the cells scroll beneath it.
            g.setClip(fromX, fromY + scrollPos, width, height);
            
            ItemDef.draw(g, items[i1], cellX + offsetX, cellY + offsetX);
            // A negative quantity hides the number for that cell.
            if(i1 <= quantities.length - 1 && quantities[i1] >= 0){
            TextRenderer.countFont.drawString(g, String.valueOf(quantities[i1]), cellX + 9 + offsetX, cellY + 10 + offsetX, 0);
            }
            
            k++;
            if(k > columns - 1)
            {
                k = 0;
                l++;
            }
        }

        // Undoes the scroll translation and opens the clip to the full screen for whatever draws
        // next.
        if(scrollable)
        {
            g.translate(0, scrollPos);
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }
    }



}
