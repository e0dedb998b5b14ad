/*
 * Shows the shop's items in a scrollable icon grid, with the player's money and three text bars
 * for the selected item below it. setItems keeps the items whose subType matches the player's
 * activeIndex. Key presses and taps move selectedIndex, and each move runs reloadSelection, which
 * rebuilds the text lines and the left command. The grid geometry (columns, cellSize, offsets) and
 * the scroll state are static, so all instances share them and each constructor sets them again.
 * paint, update and handleInput first hand the screen to Ahi, then run ahiPaint0-style drawing,
 * ahiUpd0 and ahiKeys0. ahiUpd0 eases scrollY towards scrollTarget; on key devices ahiPaint0 sets
 * that target from the selected cell, and on touch devices ahiKeys0 sets it from drags.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGridScreen extends ShopScreen {
   public static ItemGridScreen current;
   int selectedIndex;
   private static Vector itemList = new Vector();
   private int screenWidth = coreLG.GameCanvas.width;
   /**
    * Starts at 8, but the constructor sets it to 4 or 8 depending on touchMode.
    */
   static int columns = 8;
   /**
    * Holds the number of grid rows: setItems divides the visible count by columns and rounds up,
    * so 10 items in 4 columns give 3.
    */
   static int pageCount;
   static int cellSize;
   public static int cellOffsetX;
   public static int cellOffsetY;
   /**
    * Set by onEnter (to 0), by ahiPaint0 from the selected row on key devices, and by drags in
    * ahiKeys0.
    */
   public static int scrollTarget;
   static int scrollY;
   /**
    * Only its low 4 bits survive each easing step, carrying the fraction of a pixel (in
    * sixteenths) to the next tick.
    */
   static int scrollVelocity;
   static int scrollDelta;
   static int maxScroll;
   Vector visibleItems = new Vector();
   /**
    * Until setItems runs, this is the icon sheet height in 16 px rows; afterwards it is the
    * visible item count that bounds selectedIndex in ahiKeys0.
    */
   int itemCount = FightScreen.itemIcons.getHeight() / 16;
   /**
    * Sideways offsets for nameText and infoText when they are wider than their bar;
    * reloadSelection resets only selectionAnim.
    */
   Animator selectionAnim = new Animator(0, 1);
   Animator detailAnim = new Animator(0, 1);
   Item selectedItem;
   String nameText = "";
   String levelText = "";
   String infoText = "";
   /**
    * scrollY at the moment a drag began; drag targets are measured from it.
    */
   static int savedScroll = 0;
   static boolean dragging = false;

   public ItemGridScreen() {
      current = this;
      super.rightCommand = new MenuItem(Strings.returnLabel(), new ShopCloseAction(this));
      // Centres the 170 px wide panel horizontally and vertically in the space above the command
      // bar.
      super.menuX = coreLG.GameCanvas.width / 2 - 85;
      super.menuY = (coreLG.GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 85;
      super.height = 180;
      super.cols = 4;
      super.title = Strings.shopTitle();
      this.layout();
      // Touch devices get 4 cells of 40 px and key devices 8 cells of 20 px, so both rows span 160
      // px.
      if (coreLG.GameCanvas.touchMode) {
         columns = 4;
         cellOffsetX = 9;
         cellOffsetY = 5;
         cellSize = 40;
      } else {
         columns = 8;
         cellOffsetX = 0;
         cellOffsetY = 0;
         cellSize = 20;
      }
   }

   /**
    * Picks the left command from which prices the item has, where -1 means no price: with both, a
    * Menu offering both commands; with only a luong price, dropCommand; with only a xu price, with
    * neither, or with no selection, useCommand.
    */
   private void buildMenu() {
      MenuItem useCommand = new MenuItem(Strings.useLabel(), new EquipFirstAction(this));
      MenuItem dropCommand = new MenuItem(Strings.dropLabel(), new EquipSecondAction(this));
      MenuItem menuCommand = new MenuItem("Menu", new ChoiceAction(useCommand, dropCommand));
      if (this.selectedItem != null) {
         if (this.selectedItem.priceLuong == -1 || this.selectedItem.priceXu == -1) {
            if (this.selectedItem.priceXu == -1 && this.selectedItem.priceLuong != -1) {
               super.leftCommand = dropCommand;
               return;
            }

            super.leftCommand = useCommand;
            return;
         }

         super.leftCommand = menuCommand;
         return;
      }

      super.leftCommand = useCommand;
   }

   /**
    * Returns null when nothing is visible; otherwise selectedIndex must lie within visibleItems.
    */
   public final Item getSelectedItem() {
      return this.visibleItems.size() != 0 ? (Item)this.visibleItems.elementAt(this.selectedIndex) : null;
   }

   /**
    * The first matching item is selected at once; when no item matches the player's
    * characterType, nothing is selected and no item text is shown.
    */
   public final void setItems(Vector items) {
      this.selectedIndex = 0;
      itemList.removeAllElements();
      itemList = items;
      this.visibleItems.removeAllElements();

      // Keeps the matching items in their given order.
      for(int i = 0; i < itemList.size(); ++i) {
         Item item;
         if ((item = (Item)itemList.elementAt(i)).subType == TerrainMidlet.myInfo.activeIndex) {
            this.visibleItems.addElement(item);
         }
      }

      this.itemCount = this.visibleItems.size();
      pageCount = this.visibleItems.size() / columns;
      if (this.visibleItems.size() % columns != 0) {
         ++pageCount;
      }

      // This can go negative (2 rows of 20 px give -30). ahiUpd0 clamps to maxScroll first and then
      // to 0, so scrollY stays at 0 in that case.
      maxScroll = pageCount * cellSize - 70;
      if (this.visibleItems.size() == 0) {
         this.selectedItem = null;
         this.nameText = this.levelText = this.infoText = "";
         return;
      }
      // Builds shorter text than reloadSelection: xu price and days only, with no level; onEnter
      // and ahiRefresh replace it with the full form.
      this.selectedItem = (Item)this.visibleItems.elementAt(this.selectedIndex);
      this.nameText = this.selectedItem.describeShop();
      this.levelText = this.selectedItem.name;
      int price = this.selectedItem.priceXu;
      int days = this.selectedItem.expireTurns;
      this.infoText = new StringBuffer("Giá: ").append(price).append(Strings.xuUnit()).append("(").append(days).append("ngày)").toString();
   }

   public final void paint(Graphics graphics) {
      Ahi.equipShopPaint(this, graphics);
   }

   public final void update() {
      Ahi.equipShopPre(this);
      this.ahiUpd0();
   }

   /**
    * Requires selectedIndex to point into visibleItems, and does nothing when it is empty. A
    * price of -1 drops that part, and a negative days count drops the days part.
    */
   private void reloadSelection() {
      if (this.visibleItems.size() == 0) {
         return;
      }
      this.selectedItem = (Item)this.visibleItems.elementAt(this.selectedIndex);
      this.nameText = this.selectedItem.describeShop();
      this.levelText = new StringBuffer().append(this.selectedItem.name).append(" (lvl ").append(this.selectedItem.rarity).append(")").toString();
      // The dash separates the luong price from the xu price, so it is left out when there is no
      // xu price. For priceXu 500, priceLuong 10 and expireTurns 30, infoText becomes the price
      // label, ": ", 500 and the xu unit, "-10" and the luong unit, then "(30", the days unit and
      // ")".
      String luongText = new StringBuffer().append(this.selectedItem.priceXu == -1 ? "" : "-").append(this.selectedItem.priceLuong).append(Strings.luongUnit()).toString();
      if (this.selectedItem.priceLuong == -1) {
         luongText = "";
      }

      String xuText = new StringBuffer().append(this.selectedItem.priceXu).append(Strings.xuUnit()).toString();
      if (this.selectedItem.priceXu == -1) {
         xuText = "";
      }

      String daysText;
      if (this.selectedItem.expireTurns < 0) {
         daysText = "";
      } else {
         daysText = new StringBuffer("(").append(this.selectedItem.expireTurns).append(Strings.daysUnit()).append(")").toString();
      }

      this.infoText = new StringBuffer().append(Strings.priceLabel()).append(": ").append(xuText).append(luongText).append(daysText).toString();
      // buildMenu has to follow because the left command depends on the new item's prices; zeroing
      // selectionAnim restarts the name's sideways scroll.
      this.buildMenu();
      this.selectionAnim.value = 0;
   }

   public final void handleInput() {
      Ahi.equipShopTap(this);
      this.ahiKeys0();
   }

   public final void onEnter(BaseScreen previous) {
      super.onEnter(previous);
      // Only the target is reset; scrollY eases back to the top over the following ticks.
      scrollTarget = 0;
      this.buildMenu();
      this.reloadSelection();
   }

   public final void ahiSupPaint(Graphics graphics) {
      super.paint(graphics);
   }

   public final void ahiRefresh() {
      this.reloadSelection();
   }

   public final void ahiPaint0(Graphics graphics) {
      super.paint(graphics);
      graphics.setColor(3832504);
      graphics.fillRoundRect(this.screenWidth / 2 - 85, super.menuY + 23, 170, 78, 6, 6);
      int selected = this.selectedIndex;
      int gridTop = super.menuY + 29;
      int gridLeft = this.screenWidth / 2 - 78;
      int column = 0;
      int row = 0;
      // The clip limits icons to the grid window, and the shift scrolls them. Both are undone
      // after the loop, so the info area draws unscrolled.
      graphics.setClip(gridLeft - 2, gridTop - 2, 170, 72);
      graphics.translate(0, -scrollY);
      graphics.setColor(16767817);

      for(int index = 0; index < this.visibleItems.size(); ++index) {
         Item item = (Item)this.visibleItems.elementAt(index);
         int cellX = gridLeft + column * cellSize + cellOffsetX;
         int cellY = gridTop + row * cellSize + cellOffsetY;
         if (index == selected) {
            graphics.setColor(16767817);
            // The highlight is larger than the 16 px icon: on touch a 40 px square starting 12 px
            // above and left of it, on keys a 20 px square starting 2 px above and left.
            graphics.fillRect(cellX - (coreLG.GameCanvas.touchMode ? 12 : 2), cellY - (coreLG.GameCanvas.touchMode ? 12 : 2), coreLG.GameCanvas.touchMode ? 40 : 20, coreLG.GameCanvas.touchMode ? 40 : 20);
            if (!coreLG.GameCanvas.touchMode) {
               // Keeps the selected row about 20 px below the grid top. With 20 px cells, row 3
               // has cellY = gridTop + 60, so scrollTarget becomes 40 before ahiUpd0 clamps it.
               scrollTarget = cellY - (gridTop + 20);
            }
         }

         // Items marked inUse get a coloured square behind their icon.
         if (item.inUse) {
            graphics.setColor(5612786);
            graphics.fillRect(cellX, cellY, 16, 16);
         }

         item.drawIcon(graphics, cellX, cellY);
         ++column;
         if (column == columns) {
            column = 0;
            ++row;
         }
      }

      graphics.setClip(0, 0, 1000, 1000);
      // Translating by minus the current total translation undoes the scroll shift, whatever it
      // was.
      graphics.translate(0, -graphics.getTranslateY());
      int infoTop = super.menuY + 103;
      int infoLeft = this.screenWidth / 2 - 85;
      PlayerInfo myInfo = TerrainMidlet.myInfo;
      String moneyText = Ahi.appLuong(Ahi.appXu((new StringBuffer().append(Strings.moneyLabel())).append(": "), myInfo).append(Strings.xuUnit()).append("-"), myInfo).append(Strings.luongUnit()).toString();
      int nameWidth = TextRenderer.regular.getWidth(this.nameText);
      int infoWidth = TextRenderer.regular.getWidth(this.infoText);
      // texts wider than the box scroll sideways
      if (nameWidth > 155) {
         EquipmentScreen.advanceScroll(this.selectionAnim, nameWidth - 150);
      }

      if (infoWidth > 155) {
         EquipmentScreen.advanceScroll(this.detailAnim, infoWidth - 150);
      }

      // These offsets are added only to the infoText and nameText x positions; levelText never
      // scrolls.
      int nameOffset = this.selectionAnim.value;
      int infoOffset = this.detailAnim.value;
      TextRenderer.regular.drawString(graphics, moneyText, this.screenWidth / 2, infoTop - 1, 3);
      graphics.setColor(2378093);
      graphics.fillRoundRect(infoLeft, infoTop + 14, 170, 16, 6, 6);
      graphics.fillRoundRect(infoLeft, infoTop + 34, 170, 16, 6, 6);
      graphics.fillRoundRect(infoLeft, infoTop + 54, 170, 16, 6, 6);
      // Clipping to the 170 px bar width cuts the scrolled texts at the bar edges.
      graphics.setClip(infoLeft, infoTop, 170, this.height);
      TextRenderer.bold.drawString(graphics, this.levelText, infoLeft + 6, infoTop + 15, 0);
      TextRenderer.small.drawString(graphics, this.infoText, infoOffset + infoLeft + 6, infoTop + 35, 0);
      TextRenderer.small.drawString(graphics, this.nameText, nameOffset + infoLeft + 6, infoTop + 55, 0);
      this.paintBase(graphics);
   }

   public final void ahiUpd0() {
      super.update();
      // ease scrollY towards scrollTarget
      if (scrollY != scrollTarget) {
         // Each tick moves about a quarter of the remaining gap: the gap times 4 is added to
         // scrollVelocity, its sixteenths go into scrollY, and the low 4 bits stay as a remainder.
         // From scrollY 0 towards 40: 160 gives scrollY 10, remainder 0; then the gap of 30 gives
         // 120, so scrollY 17, remainder 8.
         scrollDelta = scrollTarget - scrollY << 2;
         scrollVelocity += scrollDelta;
         scrollY += scrollVelocity >> 4;
         scrollVelocity &= 15;
      }

      if (scrollY > maxScroll) {
         scrollY = maxScroll;
      }

      if (scrollY < 0) {
         scrollY = 0;
      }

   }

   public final void ahiKeys0() {
      super.handleInput();
      // Each key flag is cleared once handled, so one press moves one step. Left and right wrap
      // around the ends; up and down move one row and stop at the first or last item.
      if (coreLG.GameCanvas.keyPressed[4]) {
         coreLG.GameCanvas.keyPressed[4] = false;
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = this.itemCount - 1;
         }

         this.reloadSelection();
      }

      if (coreLG.GameCanvas.keyPressed[6]) {
         coreLG.GameCanvas.keyPressed[6] = false;
         ++this.selectedIndex;
         if (this.selectedIndex > this.itemCount - 1) {
            this.selectedIndex = 0;
         }

         this.reloadSelection();
      }

      if (coreLG.GameCanvas.keyPressed[8]) {
         coreLG.GameCanvas.keyPressed[8] = false;
         // With 10 items and 4 columns, moving down from index 7 gives 11, which is clamped to 9.
         this.selectedIndex += columns;
         if (this.selectedIndex > this.itemCount - 1) {
            this.selectedIndex = this.itemCount - 1;
         }

         this.reloadSelection();
      }

      if (coreLG.GameCanvas.keyPressed[2]) {
         coreLG.GameCanvas.keyPressed[2] = false;
         this.selectedIndex -= columns;
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }

         this.reloadSelection();
      }

      if (coreLG.GameCanvas.pointerDragged) {
         if (!dragging) {
            savedScroll = scrollY;
            dragging = true;
         }

         // Dragging the pointer upward scrolls the grid down by the same distance, measured from
         // where the scroll stood when the drag began.
         scrollTarget = savedScroll + (coreLG.GameCanvas.pointerStartY - coreLG.GameCanvas.pointerY);
         if (scrollTarget < 0) {
            scrollTarget = 0;
         }

         // The bound uses 40 px rows, the touch cell size, and lets the top of the last row reach
         // the top of the grid.
         if (scrollTarget > (pageCount * 40) - 40) {
            scrollTarget = (pageCount * 40) - 40;
         }
      }

      if (coreLG.GameCanvas.pointerReleased) {
         int top = super.menuY;
         int left = super.menuX;
         // Any release ends the drag, so the next drag saves a fresh starting scroll.
         dragging = false;
         int tappedIndex;
         // a short tap inside the grid picks the cell under the pointer
         if (Math.abs(coreLG.GameCanvas.pointerStartY - coreLG.GameCanvas.pointerY) < 10 && coreLG.GameCanvas.isPointerIn(left, top + 20, 160, 80)) {
            // Row times columns plus column. The row is taken from the drawn scrollY, and the column
            // from an 8 px inset.
            tappedIndex = (scrollY + coreLG.GameCanvas.pointerY - top - 20) / cellSize * columns + (coreLG.GameCanvas.pointerX - left - 8) / cellSize;
         } else {
            tappedIndex = -1;
         }

         // A long vertical move, or a release outside the grid area, leaves the selection as it
         // is. A touch tap with scrollY 0, 70 px below top and 98 px right of left gives row (70 -
         // 20) / 40 = 1, column (98 - 8) / 40 = 2, so index 1 * 4 + 2 = 6.
         if (tappedIndex == -1) {
            return;
         }

         // Tapping the already selected item runs its left command before the selection is
         // reloaded.
         if (tappedIndex == this.selectedIndex && super.leftCommand != null) {
            super.leftCommand.action.perform();
         }

         // A tap on an empty cell past the last item is clamped to the last item.
         this.selectedIndex = tappedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }

         if (this.selectedIndex > this.itemCount - 1) {
            this.selectedIndex = this.itemCount - 1;
         }

         this.reloadSelection();
      }

   }
}
