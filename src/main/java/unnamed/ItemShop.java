/*
 * Shows the item shop. A static item list, set by setItems, feeds both this screen's grid and
 * RoomScreen.itemGrid, and every lookup goes through getItem or the grid's selected index. Input,
 * update and paint pass through Ahi, which calls back into ahiKeys0, ahiUpd0 and ahiPaint0. While dirty
 * is set, a quantity popup takes over input, changing the shared goldAmount within the item's step
 * and owned limit and recomputing totalCost. Static helpers also map equipment slot arrays against
 * owned counts and restore owned counts and money from received data.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemShop
        extends ShopScreen {

  public static ItemShop instance;

  /**
   * Grid shared by all instances; it is null until setItems runs, and onEnter and painting rely on
   * it.
   */
  static ItemGrid selection;
  private static Vector items = new Vector();
  boolean dirty;
  /**
   * Quantity chosen in the popup, shared across instances.
   */
  static int goldAmount;
  private static int totalCost;

  private MenuItem buyMenu;
  private String descText;

  public final void onEnter(BaseScreen screen) {
    super.onEnter(screen);
    // Shift binds looser than minus, so this is (screenWidth - grid width) / 2; e.g. 240 and 160
    // give 40.
    super.menuX = GameCanvas.width - selection.width >> 1;
    super.menuY = (GameCanvas.height - commandBarHeight) / 2 - 80;
    if (!GameCanvas.touchMode) {
      super.height = 157;
      super.cols = 3;
    }
    else {
      this.cols = 4;
      super.height = 177;
    }
    super.title = Strings.shopTitle();
  }

  public ItemShop() {
    instance = this;
    super.leftCommand = new MenuItem(Strings.buyLabel(), new ItemPage(this));
    // The right command pairs the close label with BuyAction.
    this.buyMenu = new MenuItem(Strings.closeLabel(), new BuyAction(this));
    super.rightCommand = this.buyMenu;
    new MenuItem(Strings.infoLabel(), new InfoAction());
  }

  /**
   * Both grids are built from the same id order, so index i in either grid is item i. The grid
   * arguments are 6,3 and 5,3 without touch, and 4,2 for both with touch.
   */
  public static void setItems(Vector list) {
    int[] gridIds = null;
    items = list;
    int count = list.size();
    int[] ids = new int[count];

    for (int i = 0; i < count; ++i) {
      ids[i] = getItem(i).defId;
    }

    if (!GameCanvas.touchMode) {
      selection = new ItemGrid(ids, 6, 3);
    }
    else {
      selection = new ItemGrid(ids, 4, 2);
    }

    gridIds = new int[count];

    for (int i = 0; i < count; ++i) {
      gridIds[i] = getItem(i).defId;
    }

    if (!GameCanvas.touchMode) {
      RoomScreen.itemGrid = new ItemGrid(gridIds, 5, 3);
    }
    else {
      RoomScreen.itemGrid = new ItemGrid(gridIds, 4, 2);
    }
  }

  /**
   * Vector.elementAt throws for an index outside the list; callers pass grid indices or stored
   * slot values.
   */
  public static ItemDef getItem(int index) {
    return (ItemDef) items.elementAt(index);
  }

  public static ItemDef getSelectedItem() {
    return (ItemDef) items.elementAt(selection.selectedIndex);
  }

  /**
   * Owned count of every item; the first two slots are always -1.
   */
  public static int[] getOwnedCounts() {
    // Parallel to the item list, so drawGrid gets one count per cell.
    int[] counts = new int[items.size()];

    for (int i = 0; i < items.size(); ++i) {
      counts[i] = getItem(i).owned;
      counts[0] = -1;
      counts[1] = -1;
    }

    return counts;
  }

  /**
   * Clears all pending buy quantities and the running total.
   */
  public static void resetCounts() {
    for (int i = 0; i < items.size(); ++i) {
      getItem(i).buyCount = 0;
    }

    totalCost = 0;
  }

  /**
   * Ahi.itemShopKeys runs first, then ahiKeys0 handles grid or popup keys.
   */
  public final void handleInput() {
    Ahi.itemShopKeys(this);
    ahiKeys0();
  }

  public final void update() {
    Ahi.itemShopPre(this);
    ahiUpd0();
  }

  public final void pay(byte first, byte second, byte third) {
    Ahi.itemPay(this, first, second, third);
  }

  /**
   * Cập nhật tổng tiền
   */
  private static void computeTotal(int index, int quantity) {
    // For the item being edited, quantity replaces its stored buyCount; other items add buyCount
    // times their gold price. E.g. quantity 3 at 100 plus another item with buyCount 2 at 50
    // totals 400. An item without a gold price (-1) is counted at its luong price.
    totalCost = 0;

    for (int i = 0; i < items.size(); ++i) {
      int cost;
      if (i == index) {
        cost = quantity * getItem(i).priceXu;
        if (getItem(i).priceXu == -1) {
          cost = quantity * getItem(i).priceLuong;
        }

        totalCost += cost;
      }
      else if (getItem(i).buyCount > 0) {
        cost = getItem(i).buyCount * getItem(i).priceXu;
        if (getItem(i).priceXu == -1) {
          cost = getItem(i).buyCount * getItem(i).priceLuong;
        }

        totalCost += cost;
      }
    }

  }

  /**
   * Resets every count, then tallies how often each item appears in the slot array; negative slots
   * are skipped and repeats add up, e.g. {3, 3, -1} gives item 3 a count of 2.
   */
  public static void countSelected(int[] slots) {
    int count = items.size();

    int i;
    for (i = 0; i < count; ++i) {
      getItem(i).selectedCount = 0;
    }

    for (i = 0; i < slots.length; ++i) {
      if (slots[i] >= 0) {
        getItem(slots[i]).selectedCount += 1;
      }
    }

  }

  /**
   * The last four slots belong to items 12..15: each becomes -2 when that item is owned and -1
   * otherwise, e.g. with eight slots and item 14 owned, slots[6] becomes -2. The array is changed
   * in place and returned, and it needs at least four entries and a list of at least 16 items.
   */
  public static int[] fixEquipSlots(int[] slots) {
    if (getItem(12).owned > 0) {
      slots[slots.length - 4] = -2;
    }
    else {
      slots[slots.length - 4] = -1;
    }

    if (getItem(13).owned > 0) {
      slots[slots.length - 3] = -2;
    }
    else {
      slots[slots.length - 3] = -1;
    }

    if (getItem(14).owned > 0) {
      slots[slots.length - 2] = -2;
    }
    else {
      slots[slots.length - 2] = -1;
    }

    if (getItem(15).owned > 0) {
      slots[slots.length - 1] = -2;
    }
    else {
      slots[slots.length - 1] = -1;
    }

    // Any other slot pointing at an item that is not owned becomes -2.
    for (int i = 0; i < slots.length; ++i) {
      if (slots[i] >= 0 && getItem(slots[i]).owned <= 0) {
        slots[i] = -2;
      }

      if (i == slots.length - 1 && getItem(15).owned <= 0) {
        slots[i] = -1;
      }
      else if (i == slots.length - 2 && getItem(14).owned <= 0) {
        slots[i] = -1;
      }
      else if (i == slots.length - 3 && getItem(13).owned <= 0) {
        slots[i] = -1;
      }
      else if (i == slots.length - 4 && getItem(12).owned <= 0) {
        slots[i] = -1;
      }
    }

    return slots;
  }

  /**
   * ids index the item list and only the first amount pairs are read; xu and luong are replaced,
   * not added to.
   */
  public static void restoreState(byte amount, byte[] ids, byte[] counts, int xu, int luong) {
    for (int i = 0; i < amount; ++i) {
      getItem(ids[i]).owned = counts[i];
    }

    TerrainMidlet.myInfo.xu = xu;
    TerrainMidlet.myInfo.luong = luong;
  }

  public final void paint(Graphics g) {
    Ahi.itemShopPaint(this, g);
  }

  public final void ahiSupPaint(Graphics g) {
    super.paint(g);
  }

  public final void ahiPaint0(Graphics g) {
    super.paint(g);
    // Layout below is relative to the menuX and menuY set in onEnter; touch mode shifts the info
    // panel 20 pixels lower.
    int top = super.menuY;
    int left = super.menuX;
    selection.drawGrid(left, top + 25, g, getOwnedCounts());
    String.valueOf(Strings.priceLabel());
    String secondPart;
    String firstPart;

    // Free items read as the price label plus the free label. Otherwise -1 means no price in that
    // currency, and the dash appears only when both prices exist, e.g. gold -1 and luong 5 give
    // just the luong part.
    if (getSelectedItem().isFree) {
      firstPart = String.valueOf(Strings.priceLabel()) + ": ";
      secondPart = Strings.freeLabel();
    }
    else {
      firstPart = getSelectedItem().priceXu == -1 ? "" : "" + getSelectedItem().priceXu + Strings.xuUnit();
      secondPart = getSelectedItem().priceLuong == -1 ? "" :
             ( (getSelectedItem().priceXu == -1 ? "" : "-") +
               getSelectedItem().priceLuong + " " + Strings.luongUnit());
    }

    this.descText = firstPart + secondPart;
    g.setColor(0x264b70);
    int offsetY;
    if (!GameCanvas.touchMode) {
      offsetY = 0;
    }
    else {
      offsetY = 20;
    }

    int moneyY = super.menuY + 88 + offsetY;
    PlayerInfo myInfo = TerrainMidlet.myInfo;
    // The player's xu and luong, joined by a dash and centred.
    String moneyText = Ahi.appLuong(Ahi.appXu(
            new StringBuffer(), myInfo).append(Strings.xuUnit()).
                            append("-"), myInfo)
           .append(Strings.luongUnit()).toString();
    TextRenderer.headerFont.drawString(g, moneyText, GameCanvas.width / 2, moneyY + 2, 3);

    if (!GameCanvas.touchMode) {
      // The info box is 124 pixels wide without touch and 164 with touch.
      g.fillRoundRect(super.menuX - 2, super.menuY + 105 + offsetY, 124, 46, 6,
                      7);
    }
    else {
      g.fillRoundRect(super.menuX - 2, super.menuY + 105 + offsetY, 164, 46, 6,
                      7);
    }

    int nameX = super.menuX + 5;
    TextRenderer.detailFont.drawString(g,
                           getItem(selection.selectedIndex).defName, nameX,
                           super.menuY + 107 + offsetY, 0);
    TextRenderer.detailFont.drawString(g, this.descText, super.menuX + 4,
                           super.menuY + 121 + offsetY, 0);
    int owned = getSelectedItem().owned;
    String ownedText;
    // The owned line stays blank when nothing is owned.
    if (owned <= 0) {
      ownedText = "";
    }
    else {
      ownedText = "" + Strings.ownedLabel() + ": " + getSelectedItem().owned + " " +
              Strings.pieceUnit();
    }

    TextRenderer.detailFont.drawString(g, ownedText, super.menuX + 4, super.menuY + 135 + offsetY,
                           0);
    // The quantity popup appears while dirty, except for items with ids 36 and 37.
    if (this.dirty && getSelectedItem().defId != 36 &&
        getSelectedItem().defId != 37) {
      int popupY = GameCanvas.height - 80 >> 1;
      int popupX = GameCanvas.width - 140 >> 1;
      int selected = selection.selectedIndex;
      panel(popupX - 5, popupY, 150, 75, g);
      TextRenderer.headerFont.drawString(g, Strings.quantityTitle(),
                           GameCanvas.centerX, popupY + 7, 2);
      getItem(selected).draw(g, popupX + 20, popupY + 25);
      String text = "" + goldAmount + " " + Strings.pieceUnit();
      TextRenderer.headerFont.drawString(g, text, popupX + 70, popupY + 25, 0);
      // e.g. 5 pieces at 100 xu and 2 luong read as 500 xu, then "/10 luong"; a -1 price drops its
      // part and the slash.
      text = "" + (getItem(selected).priceXu == -1 ? "" :
                     "" + goldAmount * getItem(selected).priceXu +
                     Strings.xuUnit()) +
              (getItem(selected).priceLuong == -1 ? "" :
               ( (getItem(selected).priceXu == -1 ? "" : "/") +
                goldAmount * getItem(selected).priceLuong + " luong"));
      TextRenderer.headerFont.drawString(g, text, GameCanvas.centerX, popupY + 52, 2);
      // The two arrows jitter by tick % 3 pixels and sit at the same x positions as the touch
      // areas in ahiKeys0.
      g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 4,
                   popupX + 45 + GameCanvas.tick % 3, popupY + 27, 0);
      g.drawRegion(RoomScreen.frames[3], 0, 0, 13, 11, 7,
                   popupX + 115 - GameCanvas.tick % 3, popupY + 27, 0);
    }

    super.paintBase(g);
  }

  public final void ahiUpd0() {
    super.update();
    selection.smoothScroll();
  }

  public final void ahiKeys0() {
    // Grid navigation is off while the popup is open, so left and right change the quantity
    // instead.
    if (!this.dirty) {
      selection.handleKeys();
    }
    else {
      if (GameCanvas.keyPressed[4]) {
        // Lowering never goes below one step; e.g. with step 5, a goldAmount of 5 stays 5.
        goldAmount -= getSelectedItem().step;
        if (goldAmount < getSelectedItem().step) {
          goldAmount = getSelectedItem().step;
        }

        computeTotal(selection.selectedIndex, goldAmount);
      }

      if (GameCanvas.keyPressed[6]) {
        goldAmount += getSelectedItem().step;
        // The cap keeps owned plus bought at 99 at most; e.g. 95 owned and step 5 cuts 5 down to
        // 4.
        if (goldAmount > 99 - getSelectedItem().owned) {
          goldAmount = 99 - getSelectedItem().owned;
        }

        computeTotal(selection.selectedIndex, goldAmount);
      }

      if (GameCanvas.pointerReleased) {
        // Hit boxes are 40x40, starting at the drawn arrow positions.
        int popupX = GameCanvas.width - 140 >> 1;
        int popupY = GameCanvas.height - 80 >> 1;
        if (GameCanvas.isPointerIn(popupX + 45, popupY + 27, 40, 40)) {
          goldAmount -= getSelectedItem().step;
          if (goldAmount < getSelectedItem().step) {
            goldAmount = getSelectedItem().step;
          }

          computeTotal(selection.selectedIndex, goldAmount);
        }

        if (GameCanvas.isPointerIn(popupX + 115, popupY + 27, 40, 40)) {
          goldAmount += getSelectedItem().step;
          if (goldAmount > 99 - getSelectedItem().owned) {
            goldAmount = 99 - getSelectedItem().owned;
          }

          computeTotal(selection.selectedIndex, goldAmount);
        }
      }
    }

    // Key state is cleared after the base handler has seen it.
    super.handleInput();
    GameCanvas.clearInput();
  }
}
