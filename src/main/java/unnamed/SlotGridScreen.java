/*
 * Shows twelve slots under a few label lines and lets the player move a highlight over them by
 * keys or taps, with the money, an optional popup and FightScreen.effects drawn over the grid.
 * reset clears the effects, unlocks input and rebuilds the commands, and then enters the screen.
 * While inputLocked is set, the highlight and all movement stop and the commands change to a
 * single Clear on the right. Flash and WonPopup read this screen's geometry, and both hold still
 * while coreLG.GameCanvas.activeDialog is set.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Twelve slots in four columns, so three rows. slots stays null until reset runs, and paint and
 * update index it.
 */
public final class SlotGridScreen extends BaseScreen {
   public static SlotGridScreen current;
   /**
    * Drawn centred, one line per 20 px from the top, so it must be set before paint runs.
    */
   public static String[] labels;
   private int slotCount = 12;
   public int[] slotIds;
   int lastSlot;
   private int columns;
   private int cellSize;
   private int originX;
   private int originY;
   public static Popup popup;
   public int selectedSlot;
   public boolean inputLocked;
   /**
    * Counts update ticks while flashing; at 20 the flash ends, and Flash blinks in steps of 3
    * ticks.
    */
   int flashTicks = 0;
   boolean flashing;
   public SlotItem[] slots;

   public SlotGridScreen() {
      this.slotIds = new int[this.slotCount];
      // Screens at least 240 px wide get 50 px cells, narrower ones 40 px.
      this.cellSize = coreLG.GameCanvas.width >= 240 ? 50 : 40;
      this.columns = 4;
      // originX and originY are the centre of the first cell, with the grid centred horizontally.
      // At width 240: cellSize 50, originX = (240 - 200) / 2 + 25 = 45.
      this.originX = (coreLG.GameCanvas.width - this.cellSize * this.columns) / 2 + this.cellSize / 2;
      // The top margin is 70 px on portrait or square screens and 40 px on landscape ones,
      // replaced by 25 px below 200 px width.
      this.originY = (coreLG.GameCanvas.width <= coreLG.GameCanvas.height ? 70 : 40) + this.cellSize / 2;
      if (coreLG.GameCanvas.width < 200) {
         this.originY = 25 + this.cellSize / 2;
      }

      this.buildButtons();
   }

   /**
    * The commands follow inputLocked only when this runs, so it has to be called again after that
    * flag changes. Cancel stays the primary command in both cases.
    */
   public final void buildButtons() {
      if (this.inputLocked) {
         super.rightCommand = new MenuItem(Strings.clearLabel(), new ClearAction(this));
      } else {
         super.rightCommand = null;
      }

      super.primaryCommand = new MenuItem(Strings.cancelLabel(), new SlotCancelAction(this));
      if (!this.inputLocked) {
         super.leftCommand = new MenuItem("Xong", new DoneAction(this));
      } else {
         super.leftCommand = null;
      }

   }

   public final void paint(Graphics graphics) {
      Background.draw(graphics);

      int column;
      for(column = 0; column < labels.length; ++column) {
         TextRenderer.regular.drawString(graphics, labels[column], coreLG.GameCanvas.width / 2, 5 + column * 20, 3);
      }

      column = 0;
      int row = 0;
      for(int index = 0; index < this.slotCount; ++index) {
         int cellX = this.originX + column * this.cellSize;
         int cellY = this.originY + row * this.cellSize;
         // The highlight is a square 4 px wider than the empty slot image, using its width for
         // both sides.
         if (index == this.selectedSlot && !this.inputLocked) {
            graphics.setColor(3374591);
            graphics.fillRect(cellX - 2 - Images.emptySlot.getWidth() / 2, cellY - 2 - Images.emptySlot.getWidth() / 2, Images.emptySlot.getWidth() + 4, Images.emptySlot.getWidth() + 4);
         }

         if (this.slots[index] != null) {
            this.slots[index].paint(graphics, cellX, cellY);
         } else {
            // Anchor 3 centres the image on the cell centre.
            graphics.drawImage(Images.emptySlot, cellX, cellY, 3);
         }

         ++column;
         if (column == this.columns) {
            ++row;
            column = 0;
         }
      }

      if (popup != null) {
         popup.paint(graphics);
      }

      PlayerInfo myInfo = TerrainMidlet.myInfo;
      // The money line sits 20 px above the command bar.
      TextRenderer.status.drawString(graphics, Ahi.appLuong(Ahi.appXu(new StringBuffer(), myInfo).append(" ").append(Strings.xuUnit()).append(" - "), myInfo).append(" ").append(Strings.luongUnit()).toString(), 5, coreLG.GameCanvas.height - BaseScreen.commandBarHeight - 20, 0);

      for(column = 0; column < FightScreen.effects.size(); ++column) {
         ((Effect)FightScreen.effects.elementAt(column)).paint(graphics);
      }

      // The base screen is drawn last, so its commands appear over everything else.
      super.paint(graphics);
   }

   public final void update() {
      if (this.flashing) {
         ++this.flashTicks;
         // A flash lasts 20 update ticks unless Flash keeps restarting the count.
         if (this.flashTicks == 20) {
            this.flashTicks = 0;
            this.flashing = false;
         }
      }

      if (popup != null) {
         popup.update();
         // The popup is dropped once its lifetime falls below 0.
         if (popup.lifetime < 0) {
            popup = null;
         }
      }

      int i;
      // The fixed 12 matches the array that reset creates.
      for(i = 0; i < 12; ++i) {
         if (this.slots[i] != null) {
            this.slots[i].update();
         }
      }

      for(i = 0; i < FightScreen.effects.size(); ++i) {
         ((Effect)FightScreen.effects.elementAt(i)).update();
      }

   }

   public final void reset() {
      // A new vector drops any effects left from an earlier round.
      FightScreen.effects = new Vector();
      this.slotIds = new int[this.slotCount];
      this.slots = new SlotItem[12];
      this.inputLocked = false;
      this.lastSlot = 0;
      this.buildButtons();
      super.onEnter(coreLG.GameCanvas.currentScreen);
   }

   public final void handleInput() {
      super.handleInput();
      // While locked, keys and taps on the grid are ignored, but super.handleInput still runs
      // above.
      if (!this.inputLocked) {
         if (coreLG.GameCanvas.keyPressed[4]) {
            coreLG.GameCanvas.keyPressed[4] = false;
            --this.selectedSlot;
            if (this.selectedSlot < 0) {
               this.selectedSlot = this.slotCount - 1;
            }
         }

         if (coreLG.GameCanvas.keyPressed[6]) {
            coreLG.GameCanvas.keyPressed[6] = false;
            ++this.selectedSlot;
            if (this.selectedSlot > this.slotCount - 1) {
               this.selectedSlot = 0;
            }
         }

         if (coreLG.GameCanvas.keyPressed[8]) {
            coreLG.GameCanvas.keyPressed[8] = false;
            this.selectedSlot += this.columns;
            if (this.selectedSlot > this.slotCount - 1) {
               this.selectedSlot = this.slotCount - 1;
            }
         }

         if (coreLG.GameCanvas.keyPressed[2]) {
            coreLG.GameCanvas.keyPressed[2] = false;
            this.selectedSlot -= this.columns;
            if (this.selectedSlot < 0) {
               this.selectedSlot = 0;
            }
         }

         int tapped;
         if (coreLG.GameCanvas.pointerReleased) {
            // slot under the pointer, from its row and column; beside the grid there is none
            int column = (coreLG.GameCanvas.pointerX - this.originX + this.cellSize / 2) / this.cellSize;
            // The row is not bounded here; the clamps below keep the result within 0..11.
            tapped = column < 0 || column >= this.columns ? -1 : (coreLG.GameCanvas.pointerY - this.originY + this.cellSize / 2) / this.cellSize * this.columns + column;
            if (tapped == -1) {
               return;
            }

            // Tapping the slot that is already selected runs the primary command before the
            // selection is set again.
            if (tapped == this.selectedSlot && super.primaryCommand != null) {
               super.primaryCommand.action.perform();
            }

            this.selectedSlot = tapped;
            if (this.selectedSlot < 0) {
               this.selectedSlot = 0;
            }

            if (this.selectedSlot > this.slotCount - 1) {
               this.selectedSlot = this.slotCount - 1;
            }
         }
      }

   }

   /**
    * Returns the first slot with that id, or null when none has it; slots must already exist.
    */
   public final SlotItem findSlot(int id) {
      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] != null && this.slots[i].id == id) {
            return this.slots[i];
         }
      }

      return null;
   }

   /** The won slot's flash: it blinks over the slot while the screen flashes, then leaves FightScreen.effects. */
   static final class Flash implements Effect {
      private final SlotGridScreen screen;
      private final int slot;

      Flash(SlotGridScreen screen, int slot) {
         this.screen = screen;
         this.slot = slot;
      }

      public void paint(Graphics graphics) {
         SlotGridScreen s = this.screen;
         // Blinks in 3-tick steps: with flashTicks 0 to 2 the box is drawn, with 3 to 5 it is not,
         // and so on.
         if (s.flashing && s.flashTicks / 3 % 2 == 0) {
            int size = Images.emptySlot.getWidth() + 4;
            graphics.setColor(16777088);
            // The slot index gives the cell: slot 6 with 4 columns is column 2, row 1.
            graphics.fillRect(s.originX + this.slot % s.columns * s.cellSize - size / 2, s.originY + this.slot / s.columns * s.cellSize - size / 2, size, size);
         }
      }

      public void update() {
         // A box over the grid (the server's message) holds the flash until it is closed.
         if (coreLG.GameCanvas.activeDialog != null) {
            // SlotGridScreen.update increments flashTicks before the effects update, so zeroing it
            // here keeps the count from reaching 20 and the flash keeps running.
            this.screen.flashTicks = 0;
         } else if (!this.screen.flashing) {
            // Removes itself once update has ended the flash.
            FightScreen.effects.removeElement(this);
         }
      }
   }

   /** Names the won item under the grid until its lifetime runs out. */
   static final class WonPopup extends Popup {
      private final String name;

      WonPopup(String name) {
         this.name = name;
         // Lasts 90 ticks, counted only while no dialog is open.
         this.lifetime = 90;
      }

      public void paint(Graphics graphics) {
         SlotGridScreen s = current;
         // Places the panel 4 px below the grid: originY plus three rows, less half a cell, is the
         // grid's bottom edge. With cellSize 50 and originY 95 that gives 95 + 150 - 25 + 4 = 224.
         int y = s.originY + s.slotCount / s.columns * s.cellSize - s.cellSize / 2 + 4;
         panel(10, y, coreLG.GameCanvas.width - 20, TextRenderer.regular.getHeight() + 8, graphics);
         TextRenderer.regular.drawString(graphics, this.name, coreLG.GameCanvas.width / 2, y + 4, 2);
      }

      public void update() {
         // It ages only while no box covers the grid.
         if (coreLG.GameCanvas.activeDialog == null) {
            super.update();
         }
      }

      public void onClose() {
      }
   }
}
