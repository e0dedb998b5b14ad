/*
 * Shows the player's items as a grid inside a popup that slides in over the previous screen, with
 * a highlighted selection, a scrolling viewport and a dialog for choosing how many of the selected
 * item to use. The list is shared rather than owned: reset and ahiUpd0 both point items at
 * EquipmentScreen.allItems. paint, update and handleInput hand this screen to Ahi, while the
 * drawing, scrolling and input logic sit in ahiPaint0, ahiUpd0 and ahiKeys0. The ahiSup methods
 * expose the inherited versions. After any change to selectedIndex, updateSelection has to run so
 * the cached name and description follow the cursor.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Inventory extends ShopScreen
{
    public static Inventory instance;
    int cellSize;
    /**
     * Scroll state is static, so every Inventory shares one viewport. scrollPos and scrollTarget
     * are pixel offsets, and scrollVelocity carries a sub-pixel remainder, in sixteenths, from one
     * frame to the next.
     */
    static int scrollTarget;
    static int scrollPos;
    static int scrollVelocity;
    static int scrollDelta;
    static int scrollMax;

    int itemCount;
    int columns;
    Vector items;
    MenuItem combineCommand;
    MenuItem menuCommand;
    int firstVisible;
    boolean dirty;
    private Animator cursor;
    public int selectedIndex;
    private Item selectedItem;
    private String selectedItemInfo;
    String selectedName;
    int selectedCount;
    /**
     * While true, arrow keys and taps change selectedCount for the selected item instead of moving
     * the cursor, and the center soft key is withdrawn.
     */
    boolean showDialog;
    /**
     * Number of grid rows, which is the item count divided by columns and rounded up. It is
     * recomputed in reset, and scrollMax is derived from it.
     */
    int pageCount;
    int dragStart;
    boolean dragging;
    private MenuItem backCommand;
    /**
     * Set by Ahi.invCombine: whether the batch being sent holds a stackable item, and its size.
     */
    boolean hasStackable;
    int qtyTotal;

    public Inventory()
    {
        this.itemCount = 0;
        this.columns = 8;
        this.items = new Vector();
        this.items = new Vector();
        this.dirty = false;
        this.cursor = new Animator(0, 1);
        this.selectedCount = 1;
        this.dragStart = 0;
        this.dragging = false;
        // The popup box is 170 px wide and centred, so its left edge is 85 px left of centre.
        // menuY likewise puts the top 85 px above the centre of the area over the bottom bar.
        this.menuX = GameCanvas.width / 2 - 85;
        this.menuY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 85;
        this.height = 180;
        // layout only reads cols, so it does not depend on the columns and cellSize chosen
        // below.
        layout();
        title = Strings.getInventoryTitle();
        // Large screens use 4 columns of 40 px cells and small ones use 6 columns of 28 px cells.
        // Grid positions, tap mapping and scrollMax all scale with these values.
        if (GameCanvas.touchMode){
        	this.columns = 4;
        	this.cellSize = 40;
        }
        else{
        	this.columns = 6;
        	cellSize = 28;
        }
        backCommand = new MenuItem(Strings.getBackLabel(), new ScreenAction(this));
        Ahi.newInv(this);
    }
    public final Item getSelectedItem()
    {	
        // Returns null on an empty list. Otherwise selectedIndex must lie inside the list, which
        // reset and the key handler ensure by zeroing, wrapping or clamping it.
        return items.size() != 0 ? (Item)items.elementAt(selectedIndex) : null;
    }
    public final void resetItems()
    {
    	// Clears the in-use mark and chosen count that the count dialog in ahiKeys0 sets on each
    	// item, and returns the first visible row to the top.
    	for(int i = 0;i < items.size();i++){
    		((Item)items.elementAt(i)).inUse = false;
    		((Item)items.elementAt(i)).displayCount = 0;
    	}
    	firstVisible = 0;
    }
    public final void confirm(String s)
    {
        GameCanvas.showConfirm(s, new ConfirmAction2(this),new CancelAction
(this));
    }
    public final void paint(Graphics g)
    {
    	// Drawing is handed to Ahi.invPaint with this screen. The grid drawing itself is in
    	// ahiPaint0, and the inherited popup drawing can be reached through ahiSupPaint.
    	Ahi.invPaint(this, g);
    }
    public final void prompt(String s)
    {
        GameCanvas.showConfirm(s, new PromptAction(this), new PromptCancelAction(this));
    }

    /**
     * Assumes a non-empty list with selectedIndex in range, since elementAt throws otherwise. It
     * caches the selected item, its shop description and its name, which ahiPaint0 prints, and
     * restarts the cursor animation at frame 0.
     */
    public final void updateSelection()
    {
        selectedItem = (Item)items.elementAt(selectedIndex);
        selectedItemInfo = (selectedItem.describeShop());
        PrintStream out = System.out;
        new StringBuffer("[fe] equip Detail= ").append(selectedItemInfo);
        selectedName = selectedItem.name;
        PrintStream out1 = System.out;
        new StringBuffer("[fe] ").append(Strings.getEquipTitle()).append(": ").append(selectedItem.expireTurns);
        cursor.value = 0;
    }

    public final void update()
    {
        Ahi.invUpdate(this);
    }

    /**
     * Stackable items are matched on itemId and all others on index. The first match loses j from
     * its count and leaves the list once the count reaches zero or below. For example, a stack of
     * 3 consumed by 4 drops to -1, is clamped to 0 and is removed. Returning right after the
     * removal stops the loop from walking a shifted list. If nothing matches, nothing changes.
     */
    public final void consumeItem(int i, int j)
    {
        for(int k = 0; k < items.size(); k++)
        {
            Item item;
            if((item = (Item)items.elementAt(k)).stackable)
            {
                if(item.itemId == i)
                {
                    item.count -= j;
                    if(item.count <= 0)
                    {
                        item.count = 0;
                        items.removeElement(item);
                    }
                    return;
                }
                continue;
            }
            if(item.index == i)
            {
                item.count -= j;
                if(item.count <= 0)
                {
                    item.count = 0;
                    items.removeElement(item);
                }
                return;
            }
        }
    }

    /**
     * A linear scan by index that returns the first match or null. Unlike consumeItem, it compares
     * index even for stackable items.
     */
    public final Item findItem(int i)
    {
        for(int j = 0; j < items.size(); j++)
        {
            PrintStream out = System.out;
            new StringBuffer("[fe] DB KEY E= ").append(((Item)items.elementAt(j)).index);
            if(((Item)items.elementAt(j)).index == i)
                return (Item)items.elementAt(j);
        }

        return null;
    }

    /**
     * Both entry paths call reset. ShopScreen.onEnter calls the BaseScreen onShow directly rather
     * than this override, so entering through onEnter resets only once.
     */
    public final void onShow()
    {
        super.onShow();
        reset();
    }

    public final void onEnter(BaseScreen prev)
    {
        super.onEnter(prev);
        reset();
    }
    /**
     * The empty check reads the list before it is replaced with EquipmentScreen.allItems, so it
     * tests the list that was shown last time.
     */
    private void reset()
    {
        selectedIndex = 0;
        transitioning = false;
        if(items.size() == 0)
            scrollTarget = 0;
        items = EquipmentScreen.allItems;
        // The row count rounds up. For example, 13 items in 6 columns give 2 full rows plus 1
        // partial row, so pageCount is 3.
        this.pageCount = this.items.size() / this.columns;
        if (this.items.size() % this.columns != 0){
        	this.pageCount += 1;
        }
        // Commands are rebuilt on every entry, each bound to this screen. The select key reuses
        // the back command built once in the constructor.
        this.primaryCommand = this.backCommand;
        this.menuCommand = new MenuItem("Menu", new MenuAction(this));
        this.combineCommand = new MenuItem(Strings.getCombineLabel(), new CombineCommand(this));
        super.rightCommand = new MenuItem(Strings.getExitLabel(), new ItemAction(this));
        // updateSelection reads elementAt(selectedIndex), so it is skipped when there is nothing
        // to select.
        if (this.items.size() != 0){
        	updateSelection();
        }
    }

    public final void handleInput()
    {
    	Ahi.invKeys(this);
    }
    /**
     * These three pass-throughs let outside code invoke the ShopScreen paint, update and key
     * handling that the overrides in this class hide.
     */
    public final void ahiSupPaint(Graphics g){
    	super.paint(g);
    }
    public final void ahiSupUpd(){
    	super.update();
    }
    public final void ahiSupKeys(){
    	super.handleInput();
    }
    public final void ahiPaint0(Graphics g) {
        super.paint(g);
        g.setColor(0x3A7AB8);
        g.fillRoundRect(GameCanvas.width / 2 - 85, menuY +23, 170, 115, 6, 6);
        int i;
        i = menuY + 29;
        int j = GameCanvas.width / 2 - 78;
        int k = 0;
        int l = 0;
        int dragY = scrollPos;
        // The clip and translation confine the grid to the panel. Items scrolled out of view are
        // cut off by the clip rather than skipped by the loop.
        g.setClip(j-2,i-2, 170, 105);
        g.translate(0, -dragY);
        g.setColor(0xFFDB49);
        for(int i1 = 0; i1 < items.size(); i1++)
        {
        	Item item = (Item)items.elementAt(i1);
            // k is the column and l is the row. A cell sits cellSize per step from the panel
            // origin, plus the ItemGridScreen cell offsets.
            int j1 = j + (k * cellSize) + ItemGridScreen.cellOffsetX;
            int k1 = i + (l * cellSize) + ItemGridScreen.cellOffsetY;
            if(i1 == selectedIndex){
            	g.fillRect(j1 - (GameCanvas.touchMode? 12:2), k1 - (GameCanvas.touchMode? 12:2), GameCanvas.touchMode? 40:20, GameCanvas.touchMode? 40:20);
            // On small screens, painting also steers the scroll so the selected row sits 55 px
            // below the grid top. For example, row 3 with 28 px cells gives k1 = i + 84 +
            // cellOffsetY, so scrollTarget becomes 29 + cellOffsetY. ahiUpd0 then eases toward
            // that target and clamps it.
            if(!GameCanvas.touchMode){
            	scrollTarget = k1 - (i + 55);
            }
            }
            if(item.inUse){
            	g.setColor(0x55A4F2);
            	g.fillRect(j1, k1, 16, 16);
            }
            item.drawIcon(g, j1, k1);
            // Non-stackable items show one 2 px mark for each point their durability falls below
            // 3, spaced 4 px apart. The marks are drawn black on the highlighted cell.
            if(!item.stackable){
            	for(int j2 = 0; j2 < 3 - item.durability; j2++){
            		if(i1 != selectedIndex){
            		g.setColor(0xF9E82D);
            		g.fillRect(j1 + (j2 << 2), k1, 2, 2);
            		}else{
            			g.setColor(0x0);
                		g.fillRect(j1 + (j2 << 2), k1, 2, 2);
            		}
            	}
            }
            k++;
            if(k == columns)
            {
                k = 0;
                l++;
            }
        }

        // Undoes the grid clip and translation. Translating by minus the current offset returns
        // the origin to 0 whatever scrollPos was.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
        PlayerInfo pi;
        pi = TerrainMidlet.myInfo;
        String atkMsg = null;
        StringBuffer atkSb = new StringBuffer();
        atkSb.append(Strings.getGoldLabel()).append(": ");
        atkMsg = Ahi.appXu(atkSb, pi).append(Strings.getMinUnit()).append("-").toString();
        atkMsg = Ahi.appLuong(new StringBuffer(atkMsg), pi).append(Strings.getMaxUnit()).toString();
        TextRenderer.mainFont.drawString(g, atkMsg, GameCanvas.width / 2, menuY
        + 160, 3);
        TextRenderer.mainFont.drawString(g, selectedName, GameCanvas.width / 2, menuY
        + 142, 3);
        // The count dialog sits at the screen centre and shows the selected count, flanked by two
        // arrow images. The arrows shift by GameCanvas.tick % 3 each frame to animate.
        if(showDialog)
        {
            int l1 = GameCanvas.height / 2;
            int k2 = GameCanvas.width / 2;
            BaseScreen.panel(k2 - 150 / 2, l1 - 60 / 2, 150, 60, g);
            TextRenderer.mainFont.drawString(g, Strings.getPromptText(), GameCanvas.centerX, l1 - 15, 2);
            TextRenderer.mainFont.drawString(g, (new StringBuffer()).append(selectedCount).append(" ").append(Strings.getCountUnit()).toString(), k2, (l1 + 18) - 15, 2);
            g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 4, (k2 - 40) + GameCanvas.tick % 3, (l1 + 20) - 15, 0);
            g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 7, (k2 + 30) - GameCanvas.tick % 3, (l1 + 20) - 15, 0);
        }
        // paintBase draws the BaseScreen layer last, so it lies over the grid and the dialog.
        paintBase(g);
    }
    public final void ahiUpd0() {
        super.update();
        // The list is re-read from the shared vector every frame, so changes made elsewhere show
        // at once. pageCount, however, is only recomputed in reset.
        items = EquipmentScreen.allItems;
        itemCount = items.size();
        if(itemCount != 0)
        {
            // scrollMax is the rows' pixel height less the 110 px visible area. For example, 5
            // rows of 28 px give 30. When everything fits the value is negative, and the clamp to
            // 0 below then wins.
            scrollMax = pageCount * cellSize - 110;
            if(scrollPos != scrollTarget)
            {
                // This is fixed-point easing. The gap times 4 is added to a velocity kept in
                // sixteenths; scrollPos moves by the whole pixels and the low 4 bits carry to the
                // next frame, so each frame covers about a quarter of the gap. Going from 0 toward
                // 40: 160 gives a 10 px step with nothing carried, then the 30 px gap gives 120, a
                // 7 px step and a carried 8.
                scrollDelta = scrollTarget - scrollPos << 2;
                scrollVelocity += scrollDelta;
                scrollPos += scrollVelocity >> 4;
                scrollVelocity &= 0xf;
            }
            if(scrollPos > scrollMax)
                scrollPos = scrollMax;
            if(scrollPos < 0)
                scrollPos = 0;
            // The center soft key is withdrawn while the count dialog is open and set back to the
            // menu command when it closes.
            if(showDialog)
                leftCommand = null;
            else
                leftCommand = menuCommand;
        }
    }

    public final void ahiKeys0() {
        super.handleInput();
        if(items.size() != 0)
        {
            if(!showDialog)
            {
                // Keys 4 and 6 step the cursor one cell with wrap-around. Keys 8 and 2 move a
                // whole row and clamp at the ends instead. Each flag is cleared, so one press
                // moves the cursor once.
                if(GameCanvas.keyPressed[4])
                {
                    GameCanvas.keyPressed[4] = false;
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = itemCount - 1;
                    updateSelection();
                }
                if(GameCanvas.keyPressed[6])
                {
                    GameCanvas.keyPressed[6] = false;
                    selectedIndex++;
                    if(selectedIndex > itemCount - 1)
                        selectedIndex = 0;
                    updateSelection();
                }
                if(GameCanvas.keyPressed[8])
                {
                    GameCanvas.keyPressed[8] = false;
                    selectedIndex += columns;
                    if(selectedIndex > itemCount - 1)
                        selectedIndex = itemCount - 1;
                    updateSelection();
                }
                if(GameCanvas.keyPressed[2])
                {
                    GameCanvas.keyPressed[2] = false;
                    selectedIndex -= columns;
                    if(selectedIndex < 0)
                        selectedIndex = 0;
                    updateSelection();
                }
                // A drag pins the scroll position where it began and offsets it by the finger's
                // vertical travel, clamped to rows of 40 px.
                if(GameCanvas.pointerDragged)
                {
                    if(!dragging)
                    {
                        dragStart = scrollPos;
                        dragging = true;
                    }
                    scrollTarget = dragStart + (GameCanvas.pointerStartY - GameCanvas.pointerY);
                    if(scrollTarget < 0)
                        scrollTarget = 0;
                    if(scrollTarget > pageCount*40-40)
                        scrollTarget = pageCount*40-40;
                }
                if(GameCanvas.pointerReleased &&
                        GameCanvas.isPointerIn(menuX, menuY, width, height))
                {
                    int dragDelta = GameCanvas.pointerStartY - GameCanvas.pointerY;
                    dragging = false;
                    // A release that moved under 10 px counts as a tap. The row comes from the
                    // tap's y plus the scroll, measured from menuY + 20, and the column from x
                    // past menuX + 8. For example, with 6 columns of 28 px and no scroll, a tap 60
                    // px down and 30 px across gives row 2, column 1, which is index 13. A tap
                    // outside that rectangle leaves i at -1 and is ignored.
                    if(Math.abs(dragDelta) < 10)
                    {
                    	int mx = GameCanvas.pointerX;
                        int i = -1;
                        if(GameCanvas.isPointerIn(menuX, menuY + 20, 160, 80)){
                        i = ((scrollPos + GameCanvas.pointerY)- (menuY + 20))/ cellSize;
                        i = i * columns  + (mx - menuX - 8) / cellSize;
                        }
                        if(i == -1) {
                            return;
                        }
                        // Tapping the cell that is already selected fires the select key's command,
                        // which reset sets to backCommand (the pick), before the selection is reassigned.
                        if(i == selectedIndex && primaryCommand != null)
                            primaryCommand.action.perform();
                        selectedIndex = i;
                        // The computed index can fall past the last item, for example in a short
                        // final row, so it is clamped to the list.
                        if(selectedIndex < 0)
                            selectedIndex = 0;
                        if(selectedIndex > items.size() - 1)
                            selectedIndex = items.size() - 1;
                        updateSelection();
                    }
                    return;
                }
            } else
            {
                // In dialog mode, the left key or a tap in the left half of the central 200 px box
                // lowers the count, and the right key or the right half raises it. Each change is
                // copied into the item's displayCount.
                Item item = getSelectedItem();
                if(GameCanvas.keyPressed[4] ||
                        GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.width / 2 - 100, GameCanvas.height / 2 - 100, 100, 200))
                {
                    GameCanvas.keyPressed[4] = false;
                    // Stacks larger than 5 step by 5. Reaching zero clears the item's in-use mark,
                    // so its cell loses the in-use fill.
                    if(item.count > 5){
                    	selectedCount -= 5;
                    }
                    else{
                    	selectedCount--;
                    }
                    if(selectedCount <= 0){
                    	item.inUse = false;
                        selectedCount = 0;
                    }
                    item.displayCount = selectedCount;
                }
                if(GameCanvas.keyPressed[6] ||
                        GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.width / 2, GameCanvas.height / 2 - 100, 100, 200))
                {
                    GameCanvas.keyPressed[6] = false;
                    if(item.count > 5){
                    	// Starting from 1, the first step adds 4 so counts stay on multiples of 5.
                    	// For a stack of 12 the count goes 1, 5, 10, and the next step to 15 is
                    	// undone back to 10. Stacks of 5 or fewer step by one, up to the stack
                    	// size.
                    	selectedCount += selectedCount != 1 ? 5 : 4;
                    	if(selectedCount > item.count){
                    		selectedCount -= 5;
                    	}
                    }else if(selectedCount >= item.count){
                        selectedCount = item.count;
                    }else
                    selectedCount++;
                    item.displayCount = selectedCount;
                    item.inUse = true;
                }
            }
        }
        
    }

}
