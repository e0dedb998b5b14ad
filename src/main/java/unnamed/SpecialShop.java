/*
 * Shows a scrollable grid of items for sale, with the selected item's name, price and description
 * below it and a quantity popup on top. setItems loads the list and sizes the grid. refresh
 * rebuilds the price text and soft-key commands from the selected item whenever the selection
 * changes. ahiKeys0 turns key and pointer input into selection, drag-scroll and quantity changes,
 * ahiUpd0 eases scrollY toward scrollTarget each update, and ahiPaint0 draws the grid with that
 * offset. Grid geometry and scroll state are static fields, so all instances share them and they
 * keep their values between visits to the screen.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class SpecialShop extends ShopScreen
{
    public static SpecialShop instance;
    Vector items = new Vector();
    /**
     * Holds canvas height / 16 only until setItems replaces it with the real item count; selection
     * wrapping in ahiKeys0 uses this value.
     */
    int itemCount = FightScreen.itemIcons.getHeight() / 16;
    private int screenWidth = GameCanvas.width;
    /**
     * The constructor overwrites these grid settings: 4 columns of 40-px cells in touch mode, 8
     * columns of 20-px cells otherwise.
     */
    static int columns = 8;
    /**
     * Number of grid rows, rounded up in setItems.
     */
    static int pageCount;
    static int cellSize;
    static int offsetX;
    static int offsetY;
    int selectedIndex;
    /**
     * The vector last passed to setItems; items holds the same Item references in a separate
     * vector.
     */
    private static Vector itemList = new Vector();
    MenuItem pickCommand;
    /**
     * scrollY eases toward scrollTarget in ahiUpd0, scrollVelocity carries the sub-pixel remainder
     * between updates, and maxScrollY caps scrollY.
     */
    static int scrollTarget;
    static int scrollY = 0;
    static int scrollVelocity;
    static int scrollDelta;
    static int maxScrollY;
    Item currentItem;
    Animator titleScroll;
    String currentName;
    String currentTitle;
    String currentInfo;
    /**
     * Quantity shown in the popup; refresh resets it to 1.
     */
    int useCount = 1;
    /**
     * While true, ahiKeys0 sends the stepping keys to the quantity instead of the selection, and
     * ahiPaint0 draws the popup.
     */
    boolean inUseMode;
    private String expiryText;
    /**
     * Scroll position at the start of a drag; scrollSaved marks it as captured and is cleared on
     * pointer release.
     */
    static int savedScrollY = 0;
    static boolean scrollSaved = false;

    public SpecialShop()
    {
        instance = this;
        this.currentName = "";
        this.currentTitle = "";
        this.currentInfo = "";

        // The menu sits 85 px left of the screen middle and 85 px above the middle of the area
        // above the bar.
        this.menuX = GameCanvas.width / 2 - 85;
        this.menuY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 85;
        this.height = 180;
        this.cols = 4;
        this.title = Strings.specialShopTitle();
        titleScroll = new Animator(0, 1);

        layout();

        // The grid settings are static and are set after layout(), so the most recently
        // constructed instance decides them for every instance.
        if (GameCanvas.touchMode) {
            SpecialShop.columns = 4;
            SpecialShop.offsetX = 9;
            SpecialShop.offsetY = 5;
            SpecialShop.cellSize = 40;
        }
        else {
            SpecialShop.columns = 8;
            SpecialShop.offsetX = 0;
            SpecialShop.offsetY = 0;
            SpecialShop.cellSize = 20;
        }
    }

    /**
     * leftCommand depends on the prices: priceXu and priceLuong both set gives the menu command,
     * only priceLuong set gives the Luong purchase, and anything else the Xu purchase. With no
     * current item, only the left command is set, and the centre and right commands keep their
     * previous values.
     */
    private void buildCommands() {
        final MenuItem backCmd = new MenuItem(Strings.buyWithXu(), new SpecialAskAction(this));
        final MenuItem refreshCmd = new MenuItem(Strings.buyWithLuong(), new SpecialAskListener(this));
        final MenuItem menuCmd = new MenuItem("Menu", new ChoiceAction(backCmd, refreshCmd));

        if (currentItem == null) {
            leftCommand = backCmd;
            return;
        }

        if (currentItem.priceLuong != -1 && currentItem.priceXu != -1) {
            leftCommand = menuCmd;
        }
        else if (currentItem.priceXu == -1 && currentItem.priceLuong != -1) {
            leftCommand = refreshCmd;
        }
        else {
            leftCommand = backCmd;
        }

        this.rightCommand = new MenuItem(Strings.specialOption(), new SpecialOptionAction(this));

        pickCommand = new MenuItem(Strings.pick(), new SpecialPickAction(this, menuCmd, refreshCmd, backCmd));

        // The pick command appears on the right only for equipped items; otherwise the right key
        // has no command.
        if (this.getCurrentItem().equipped) {
            primaryCommand = pickCommand;
        }
        else {
            primaryCommand = null;
        }
    }

    /**
     * Reads by selectedIndex, so it throws if the index is outside items.
     */
    public Item getCurrentItem() {
        return (Item) items.elementAt(selectedIndex);
    }

    /**
     * Replaces the list and selects the first item. source must hold at least one item, because
     * elementAt(0) on an empty vector throws.
     */
    public void setItems(final Vector source) {
        selectedIndex = 0;
        // The previous source vector is emptied before the reference is replaced, so a vector
        // passed in an earlier call ends up cleared.
        SpecialShop.itemList.removeAllElements();
        SpecialShop.itemList = source;
        items.removeAllElements();

        for (int i = 0; i < SpecialShop.itemList.size(); ++i) {
            final Item item = (Item) SpecialShop.itemList.elementAt(i);
            items.addElement(item);
        }

        itemCount = items.size();
        // Rows are rounded up: 10 items in 4 columns give 2 full rows plus 1 partial row, so 3.
        // With 40-px cells maxScrollY is then 3*40-70 = 50, and it goes negative for short lists,
        // which ahiUpd0 handles.
        pageCount = items.size() / SpecialShop.columns;

        if (itemCount % SpecialShop.columns != 0) {
            ++pageCount;
        }

        SpecialShop.maxScrollY = pageCount * SpecialShop.cellSize - 70;
        currentItem = (Item) items.elementAt(selectedIndex);
        currentName = currentItem.description;
        currentTitle = currentItem.name;
        // This first price line uses only priceXu and expireTurns; refresh replaces it with the full
        // form.
        currentInfo = Strings.price() + ": " + currentItem.priceXu +
                Strings.xu() + "(" + currentItem.expireTurns + Strings.expireUnit() + ")";
    }

    public void setItemImage(final int iconIndex, final Image image) {
        for (int i = 0; i < items.size(); ++i) {
            final Item item = (Item) items.elementAt(i);
            if (item.iconIndex == iconIndex) {
                item.image = image;
            }
        }
    }

    public void paint(final Graphics g) {
        Ahi.specialShopPaint(this, g);
    }

    public void update() {
        Ahi.specialShopPre(this);
        ahiUpd0();
    }

    /**
     * Clears the quantity state on every item, then rebuilds the labels and commands for the item
     * at selectedIndex.
     */
    private void refresh() {
        useCount = 1;
        for (int i = 0; i < items.size(); ++i) {
            final Item item = (Item) items.elementAt(i);
            item.displayCount = 0;
            item.inUse = false;
        }

        currentItem = (Item) items.elementAt(selectedIndex);
        currentName = currentItem.description;
        currentTitle = currentItem.name;

        // Price text examples: priceXu 500 and priceLuong 10 give 500+xu+-10+luong. priceXu -1 drops
        // the Xu part and the dash, giving 10+luong. priceLuong -1 drops the Luong part.
        String luongText = (currentItem.priceXu == -1) ? "" : "-";
        luongText += currentItem.priceLuong + Strings.luong();
        if (currentItem.priceLuong == -1) luongText = "";

        String xuText = currentItem.priceXu + Strings.xu();
        if (currentItem.priceXu == -1) xuText = "";

        // The expiry suffix appears only for a positive turn count.
        expiryText = (currentItem.expireTurns <= 0) ? "" :
                ("(" + currentItem.expireTurns + Strings.expireUnit() + ")");

        currentInfo = Strings.price() + ": " + xuText + luongText + expiryText;
        buildCommands();
        // Restarts the description scroll for the newly selected item.
        titleScroll.value = 0;
    }

    public void handleInput() {
        Ahi.specialShopTap(this);
        ahiKeys0();
    }

    /**
     * scrollTarget goes back to 0 while scrollY keeps its static value, so the grid eases back to
     * the top over the next updates.
     */
    public void onEnter(final BaseScreen screen) {
        super.onEnter(screen);
        SpecialShop.scrollTarget = 0;
        buildCommands();
        refresh();
    }

    public void ahiSupPaint(final Graphics g) {
        super.paint(g);
    }

    public void ahiRefresh() {
        refresh();
    }

    /**
     * In this method x holds vertical coordinates and y holds horizontal ones.
     */
    public void ahiPaint0(final Graphics g) {
        super.paint(g);

        g.setColor(3832504);
        g.fillRoundRect(screenWidth / 2 - 85, menuY + 23, 170, 78, 6, 6);

        int col = 0;
        int row = 0;
        final int index = selectedIndex;
        int x = menuY + 29;
        int y = screenWidth / 2 - 78;
        // Items are clipped to the panel and shifted up by scrollY. The translation affects only
        // drawing, so dy below is in unscrolled panel coordinates.
        g.setClip(y - 2, x - 2, 170, 72);
        g.translate(0, -SpecialShop.scrollY);
        g.setColor(16767817);

        for (int i = 0; i < items.size(); ++i) {
            final Item item = (Item) items.elementAt(i);
            final int dx = y + col * SpecialShop.cellSize + SpecialShop.offsetX;
            final int dy = x + row * SpecialShop.cellSize + SpecialShop.offsetY;

            // The highlight is 40 px at a 12-px offset in touch mode and 20 px at a 2-px offset
            // otherwise. With keys, scrollTarget follows the selection: with 20-px cells, row 3
            // gives dy = x+60 and so a target of 40, which keeps that row in view.
            if (i == index) {
                g.fillRect(dx - (GameCanvas.touchMode ? 12 : 2), dy - (GameCanvas.touchMode ? 12 : 2),
                        GameCanvas.touchMode ? 40 : 20, GameCanvas.touchMode ? 40 : 20);

                if (!GameCanvas.touchMode) {
                    SpecialShop.scrollTarget = dy - (x + 20);
                }
            }

            // Items picked for purchase get a 16-px backing behind their icon.
            if (item.inUse) {
                g.setColor(5612786);
                g.fillRect(dx, dy, 16, 16);
            }

            item.drawIcon(g, dx, dy);
            ++col;

            // Moves to the next row after every columns cells.
            if (col == SpecialShop.columns) {
                col = 0;
                ++row;
            }
        }

        // Removes the clip and the whole vertical translation before drawing the fixed info area.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
        x = menuY + 103;
        y = screenWidth / 2 - 85;
        final PlayerInfo player = TerrainMidlet.myInfo;
        final String playerInfo = Ahi.appLuong(
                Ahi.appXu(new StringBuffer().append(Strings.balance()).append(": "), player)
                        .append(Strings.xu()).append("-"), player)
                .append(Strings.luong()).toString();

        // Only descriptions wider than 155 px advance titleScroll, which gets the overflow width
        // minus 150 (a 200-px description passes 50); its value then shifts the description inside
        // its clipped row.
        final int titleWidth = TextRenderer.normalFont.getWidth(currentName);
        if (titleWidth > 155) {
            EquipmentScreen.advanceScroll(titleScroll, titleWidth - 150);
        }
        final int scrollOffset = titleScroll.value;

        TextRenderer.normalFont.drawString(g, playerInfo, screenWidth / 2, x - 1, 3);

        g.setColor(2378093);
        g.fillRoundRect(y, x + 14, 170, 16, 6, 6);
        g.fillRoundRect(y, x + 34, 170, 16, 6, 6);
        g.fillRoundRect(y, x + 54, 170, 16, 6, 6);
        TextRenderer.nameFont.drawString(g, currentTitle, y + 6, x + 15, 0);
        TextRenderer.infoFont.drawString(g, currentInfo, y + 6, x + 35, 0);
        // Keeps the scrolled description inside the 170-px bar.
        g.setClip(y, x, 170, height);
        TextRenderer.infoFont.drawString(g, currentName, y + 6 + scrollOffset, x + 55, 0);
        paintBase(g);

        // quantity selection popup
        if (inUseMode) {
            y = GameCanvas.height / 2;
            x = GameCanvas.width / 2;
            BaseScreen.panel(x - 75, y - 30, 150, 60, g);
            TextRenderer.normalFont.drawString(g, Strings.quantityPrompt(), GameCanvas.centerX, y - 15, 2);
            TextRenderer.normalFont.drawString(g, useCount + " " + Strings.quantityUnit(), x, y + 18 - 15, 2);
            // Draws an arrow on each side of the count, using opposite transforms and a 0-2 px
            // jitter from tick % 3.
            g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 4, x - 40 + GameCanvas.tick % 3, y + 20 - 15, 0);
            g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 7, x + 30 - GameCanvas.tick % 3, y + 20 - 15, 0);
        }
    }

    public void ahiUpd0() {
        super.update();

        // ease the scroll position toward its target
        if (SpecialShop.scrollY != SpecialShop.scrollTarget) {
            // Each update moves scrollY a quarter of the remaining distance, and the low 4 bits of
            // scrollVelocity carry over as a fraction. Moving from 0 toward 40: delta 160 moves 10
            // px and leaves 0; then delta 120 moves 7 px to 17 and leaves 8.
            SpecialShop.scrollDelta = SpecialShop.scrollTarget - SpecialShop.scrollY << 2;
            SpecialShop.scrollVelocity += SpecialShop.scrollDelta;
            SpecialShop.scrollY += SpecialShop.scrollVelocity >> 4;
            SpecialShop.scrollVelocity &= 0xF;
        }

        // The upper clamp runs first, so a negative maxScrollY, as with one 40-px row (40-70 =
        // -30), still ends at 0.
        if (SpecialShop.scrollY > SpecialShop.maxScrollY) {
            SpecialShop.scrollY = SpecialShop.maxScrollY;
        }

        if (SpecialShop.scrollY < 0) {
            SpecialShop.scrollY = 0;
        }
    }

    public void ahiKeys0() {
        super.handleInput();

        // In quantity mode the stepping keys and the two tap regions change the count instead of
        // the selection. Each key flag is cleared so that one press acts once.
        if (inUseMode) {
            final Item item = getCurrentItem();
            if (GameCanvas.keyPressed[4] || GameCanvas.pointerReleased &&
                    GameCanvas.isPointerIn(GameCanvas.width / 2 - 100, GameCanvas.height / 2 - 100, 100, 200)) {
                GameCanvas.keyPressed[4] = false;
                --useCount;

                // Counting down to 0 unmarks the item, and the count never goes below 0.
                if (useCount <= 0) {
                    item.inUse = false;
                    useCount = 0;
                }

                item.displayCount = useCount;
            }

            if (GameCanvas.keyPressed[6] || GameCanvas.pointerReleased &&
                    GameCanvas.isPointerIn(GameCanvas.width / 2, GameCanvas.height / 2 - 100, 100, 200)) {
                GameCanvas.keyPressed[6] = false;

                // For items with a count of 5 or less, a press while useCount is above 100 resets
                // it to 100 instead of increasing it.
                if (item.count <= 5 && useCount > 100) {
                    useCount = 100;
                }
                else {
                    ++useCount;
                }

                item.displayCount = useCount;
                item.inUse = true;
            }
        }
        else {
            // keyPressed[4] and [6] move the selection one cell and wrap at the ends: stepping
            // back from 0 goes to itemCount-1. keyPressed[8] and [2] jump a whole row and clamp
            // instead; with 8 columns and 10 items, index 5 jumps to 13 and is clamped to 9.
            if (GameCanvas.keyPressed[4]) {
                GameCanvas.keyPressed[4] = false;
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }
                refresh();
            }

            if (GameCanvas.keyPressed[6]) {
                GameCanvas.keyPressed[6] = false;
                ++selectedIndex;
                if (selectedIndex > itemCount - 1) {
                    selectedIndex = 0;
                }
                refresh();
            }

            if (GameCanvas.keyPressed[8]) {
                GameCanvas.keyPressed[8] = false;
                selectedIndex += SpecialShop.columns;
                if (selectedIndex > itemCount - 1) {
                    selectedIndex = itemCount - 1;
                }
                refresh();
            }

            if (GameCanvas.keyPressed[2]) {
                GameCanvas.keyPressed[2] = false;
                selectedIndex -= SpecialShop.columns;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                refresh();
            }

            // A drag sets scrollTarget relative to where the drag began: dragging 30 px upward
            // from scrollY 0 gives 30. It is clamped to 0..pages*40-40, so 3 rows allow up to 80.
            if (GameCanvas.pointerDragged) {
                final int pages = SpecialShop.pageCount;
                if (!SpecialShop.scrollSaved) {
                    SpecialShop.savedScrollY = SpecialShop.scrollY;
                    SpecialShop.scrollSaved = true;
                }
                SpecialShop.scrollTarget = SpecialShop.savedScrollY + (GameCanvas.pointerStartY - GameCanvas.pointerY);
                if (SpecialShop.scrollTarget < 0) {
                    SpecialShop.scrollTarget = 0;
                }
                if (SpecialShop.scrollTarget > pages * 40 - 40) {
                    SpecialShop.scrollTarget = pages * 40 - 40;
                }
            }

            if (GameCanvas.pointerReleased) {
                final int startY = menuY;
                final int startX = menuX;
                SpecialShop.scrollSaved = false;
                int touchIndex = -1;

                // map the tap position to a grid index
                if (Math.abs(GameCanvas.pointerStartY - GameCanvas.pointerY) < 10 &&
                        GameCanvas.isPointerIn(startX, startY + 20, 160, 80)) {
                    final int row = (SpecialShop.scrollY + GameCanvas.pointerY - startY - 20) / SpecialShop.cellSize;
                    final int col = (GameCanvas.pointerX - startX - 8) / SpecialShop.cellSize;
                    touchIndex = row * SpecialShop.columns + col;
                }

                if (touchIndex == -1) {
                    return;
                }

                // Tapping the cell that is already selected runs the left command, so a second tap
                // acts on the item.
                if (touchIndex == selectedIndex && leftCommand != null) {
                    leftCommand.action.perform();
                }

                selectedIndex = touchIndex;

                // A tap past the last item selects the last item.
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex > SpecialShop.itemList.size() - 1) {
                    selectedIndex = SpecialShop.itemList.size() - 1;
                }

                refresh();
            }
        }
    }
}
