/*
 * Runs the equipment screen: a scrollable grid of the active character's non-stackable items, five
 * equipment slots, a character preview and a stats panel. reload() rebuilds the grid from the
 * shared static allItems and snapshots the current slots. onShow() copies those snapshots back, so
 * previewed changes are undone. Moving the selection calls updateStatDiff(), which writes per-stat
 * differences into TerrainMidlet.myInfo for drawStats() to render. update() eases scrollPos toward
 * scrollOffset and clamps it, and paint() draws everything each frame.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipmentScreen extends ShopScreen {
	public static EquipmentScreen instance;

	/**
	 * Cached size of visibleItems, refreshed in update(); the key handlers wrap and clamp the
	 * selection against it rather than against the live list size.
	 */
	private int itemCount;
	/**
	 * Index into visibleItems; onEnter() and pointer taps clamp it to the list bounds before use.
	 */
	private int selectedIndex;

	// Các thông số hiển thị thường xuyên trên màn hình
	private int slotX[];
	private int slotY[];
	/**
	 * Maps slot position to item category; the table is the identity, so category n always lands
	 * in slot n.
	 */
	private byte slotTypes[] = { 0, 1, 2, 3, 4 };

	// Item IDs for equipment slots
	int[] slotItemIds = new int[5];
	// All items owned by the player
	public static Vector allItems = new Vector();
	// Non-stackable items of the current character shown in the grid
	public Vector visibleItems = new Vector();
	public static Image backgroundImage;
	/**
	 * Grid geometry chosen by input mode: touch uses 30px cells in 2 columns with a 5px inset,
	 * keys use 20px cells in 3 columns.
	 */
	private int cellSize;
	private int columns;
	private int cellOffset;
	// Menu trai, phai
	private MenuItem equipTab;
	private MenuItem menuTab;
	// Item indexes of the equipped slots
	public short[] slotIds = new short[5];
	/**
	 * Snapshot taken by reload()/saveSlots() and copied back by restoreSlots().
	 */
	private Vector savedItems = new Vector();
	private Item[] savedSlots = new Item[5];
	private int screenWidth = GameCanvas.width;
	/**
	 * Target pixel offset of the grid; key selection or pointer drags set it, and update() moves
	 * scrollPos toward it.
	 */
	private static int scrollOffset;
	private static int scrollPos;
	/**
	 * Sub-step remainder carried between frames by update()'s easing.
	 */
	private static int scrollVelocity;
	private static int scrollDelta;
	/**
	 * Number of grid rows, rounded up, used to bound scrolling.
	 */
	private int pageCount;
	/**
	 * Slot whose frame is highlighted; paint() sets it from the selected item's category.
	 */
	private int selectedSlot;
	// Stats
	private int[] stats = new int[5];
	private int descOffset = -1;
	private String description = "";
	private String itemName = "";
	private int nameX;
	/**
	 * Despite the names, nameScroll drives the currency line's marquee and descScroll drives the
	 * item name's.
	 */
	private Animator nameScroll = new Animator(0, 1);
	private Animator descScroll = new Animator(0, 1);
	private Item[] slotPreviews = new Item[5];
	private Actor displayedInventory = null;
	/**
	 * Scroll position captured when a drag begins, so the drag distance is applied relative to it.
	 */
	private int savedScrollPos = 0;
	private boolean dragging = false;

	/**
	 * Positions the menu around the screen centre; for example, with a width of 240, slot 0 sits
	 * at x 68 and slot 1 at x 43.
	 */
	public EquipmentScreen() {
		this.menuX = GameCanvas.width / 2 - 75;
		this.menuY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 85;
		this.width = 150;
		this.height = 170;
		this.slotX = new int[] { this.screenWidth / 2 - 52,
				this.screenWidth / 2 - 77, this.screenWidth / 2 - 27,
				this.screenWidth / 2 - 37, this.screenWidth / 2 - 67 };
		this.slotY = new int[] { this.menuY + 33, this.menuY + 55,
				this.menuY + 55, this.menuY + 83, this.menuY + 83 };
		this.menuTab = new MenuItem("Menu", new EquipMenuAction(this));
		this.leftCommand = this.menuTab;
		this.equipTab = new MenuItem(Strings.equipCommandLabel(), new EquipCommand(this));
		this.primaryCommand = this.equipTab;
		this.rightCommand = new MenuItem(Strings.backCommandLabel(),
				new UnsavedChangesCheck(this));
		this.title = Strings.equipTitle();
		this.cols = 4;
		this.layout();
		if (GameCanvas.touchMode) {
			this.cellSize = 30;
			this.columns = 2;
			this.cellOffset = 5;
		} else {
			this.cellSize = 20;
			this.columns = 3;
			this.cellOffset = 0;
		}
	}

	/**
	 * Linear search by the per-instance index field (not itemId); returns null when nothing in the
	 * grid matches.
	 */
	public final Item findItemById(int i) {
		Item j;
		for (int k = 0; k < this.visibleItems.size(); k++) {
			if ((j = (Item) this.visibleItems.elementAt(k)).index == i)
				return j;
		}
		return null;
	}

	/**
	 * Non-stackable entries match on index and stackable ones on itemId; only the first match is
	 * reduced. A count of 3 consumed by 5 is clamped to 0 and the entry is removed.
	 */
	public final void consumeItem(int i, int j) {
		Item k;
		for (int l = 0; l < this.visibleItems.size(); l++)
			if (!(k = (Item) this.visibleItems.elementAt(l)).stackable) {
				if (k.index == i) {
					k.count -= j;
					if (k.count <= 0) {
						k.count = 0;
						this.visibleItems.removeElement(k);
					}
					return;
				}
			} else if (k.itemId == i) {
				k.count -= j;
				if (k.count <= 0) {
					k.count = 0;
					this.visibleItems.removeElement(k);
				}
				return;
			}

	}

	/**
	 * With flag false a matching stack gains one; with flag true it gains the incoming count. An
	 * item with no matching stack is inserted at the front instead.
	 */
	public static void addToInventory(Item i, boolean flag) {
		boolean flag2 = true;
		int k = 0;
		Item j;
		for (k = 0; k < allItems.size(); k++) {
			j = (Item) allItems.elementAt(k);
			(new StringBuffer(
					"[dz] all equipID = ")).append(
					j.itemId).append(" material id= ").append(
					i.itemId);
			// Only stackable entries merge, so a non-stackable item is always inserted as a new
			// entry.
			if (j.stackable && j.itemId == i.itemId) {
				if (!flag) {
					j.count++;
				} else {
					j.count += i.count;
				}
				flag2 = false;
				break;
			}

		}

		if (flag2) {
			// If the image loader already holds the icon, it is attached now; otherwise the server
			// is asked for it, and setItemImage() fills it in later.
			if (ItemImageLoader.hasImage(i.iconIndex))
				i.image = ItemImageLoader
						.getImage(i.iconIndex);
			else
				NetHub.getInstance().requestItemImage((byte) 0,
						(byte) i.iconIndex,
						(byte) -1);
			allItems.insertElementAt(i, 0);
		}
	}

	/**
	 * Appends without merging, unlike addToInventory(), which merges stacks and prepends.
	 */
	public static void addItem(Item item) {
		allItems.addElement(item);
	}

	/**
	 * Replaces the shared list; the grid only reflects it after the next reload().
	 */
	public static void setAllItems(Vector v) {
		allItems = v;
	}

	/**
	 * Attaches a received image to every stackable entry with this iconIndex, in both the shared
	 * list and the grid.
	 */
	public final void setItemImage(int i, Image image) {
		int k;
		Item j;
		for (k = 0; k < allItems.size(); k++) {
			j = (Item) allItems.elementAt(k);
			if (j.stackable && j.iconIndex == i) {
				j.image = image;
			}
		}

		for (k = 0; k < this.visibleItems.size(); k++) {
			j = (Item) this.visibleItems
					.elementAt(k);
			if (j.stackable && j.iconIndex == i) {
				j.image = image;
			}
		}

	}

	/**
	 * Prepends to both lists so the new item shows first in the grid; selectedIndex is not
	 * shifted, so the selection moves to the neighbouring item.
	 */
	public final void addEquipped(Item item) {
		allItems.insertElementAt(item, 0);
		this.visibleItems.insertElementAt(item, 0);
	}

	/**
	 * Restores the slot snapshots so changes previewed but not confirmed are dropped when the
	 * screen is shown again.
	 */
	public final void close() {
		this.transitioning = true;
		GameCanvas.clearInput();
		this.restoreSlots();
	}

	/**
	 * Only non-stackable items are equipped. Expired items are refused, and percentMode 1 items
	 * are toggled through the server rather than placed in a slot. Otherwise, after a level check
	 * against rarity and a check that the item is not already equipped, the item is copied into
	 * its category's slot locally and the previews and stats are redrawn.
	 */
	public final void useSelected() {
		if (this.visibleItems.size() == 0) {
			return;
		}
		if (this.getSelectedItem() != null
				&& !this.getSelectedItem().stackable) {
			if (this.getSelectedItem().expireTurns == 0) {
				GameCanvas
						.showMessage("Trang bị đã hết hạn sử dụng, vui lòng gia hạn thêm.");
				return;
			}
			PlayerInfo myInfo = TerrainMidlet.myInfo;
			Item selected = this.getSelectedItem();
			if (selected.percentMode == 1) {
				// For an item that is not the active one, a request with mode 1 is always sent.
				// For the active item, the mode depends on the alternate look, and flagged is
				// flipped locally.
				if (selected.itemId != PlayerInfo.activeItemId) {
					NetHub.getInstance().sendToggleItem((byte) 1,
							selected.index);
				} else {
					if (TerrainMidlet.altLookActive[myInfo.activeIndex])
						NetHub.getInstance().sendToggleItem((byte) 0, selected.index);
					else
						NetHub.getInstance().sendToggleItem((byte) 1, selected.index);
					selected.flagged = !selected.flagged;
					return;
				}
				return;
			}
			(new StringBuffer(
					"[dz] Equip level= ")).append(
					selected.rarity);
			// The item's rarity acts as its required level.
			if (selected.rarity > myInfo.level) {
				GameCanvas
						.showMessage((new StringBuffer())
								.append(Strings.levelRequiredPrefix())
								.append(selected.rarity)
								.append(
										Strings.levelRequiredSuffix()).toString());
				return;
			}
			for (int i = 0; i < 5; i++) {
				if (myInfo.equipment.slots[i] != null
						&& selected.index == myInfo.equipment.slots[i].index) {
					return;
				}
			}

			for (int i = 0; i < this.slotTypes.length; i++) {
				if (selected.category == this.slotTypes[i]) {
					this.slotItemIds[i] = selected.index;
				}
			}

			short oldInfo = myInfo.statValues[myInfo.activeIndex][selected.category];
			Actor.setStat(myInfo.activeIndex,
					selected.category, oldInfo);
			myInfo.recalculate();
			selected = getSelectedItem();
			if (selected != null) {
				// An empty slot gets a fresh item object first, so copyFrom has a target.
				if (myInfo.equipment.slots[selected.category] == null) {
					myInfo.equipment.slots[selected.category] = Actor
							.createItem(selected.subType,
									selected.category, selected.itemId);
				}
				myInfo.equipment.slots[selected.category]
						.copyFrom(selected);
			}
			this.loadSlotPreviews();
			this.computeStats();
		}
	}

	public final void showDescription() {
		GameCanvas.showMessage(this.description);
	}

	/**
	 * Assumes selectedIndex is in range; callers clamp it after the list changes.
	 */
	public final Item getSelectedItem() {
		if (this.visibleItems.size() != 0) {
			return (Item) this.visibleItems.elementAt(
					this.selectedIndex);
		} else {
			return null;
		}
	}

	/**
	 * Copies each saved snapshot into the live slot objects; slots that were empty at save time,
	 * or are empty now, are left as they are. Any exception ends the restore quietly.
	 */
	public final void restoreSlots() {
		try {
			PlayerInfo myInfo = TerrainMidlet.myInfo;
			for (int i = 0; i < this.savedSlots.length; i++) {
				if (this.savedSlots[i] != null && myInfo.equipment.slots[i] != null) {
					myInfo.equipment.slots[i]
							.copyFrom(this.savedSlots[i]);
				}
			}

			this.visibleItems = this.savedItems;
			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * For each slot, records the equipped index (or -1 when empty), writes its itemId into the
	 * active character's statValues and keeps a deep copy for restoreSlots().
	 */
	public final void saveSlots() {
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		for (int i = 0; i < 5; i++) {
			if (myInfo.equipment.slots[i] != null) {
				this.slotIds[i] = (short) myInfo.equipment.slots[i].index;
				myInfo.statValues[myInfo.activeIndex][i] = myInfo.equipment.slots[i].itemId;
				this.savedSlots[i] = new Item();
				this.savedSlots[i]
						.copyFrom(myInfo.equipment.slots[i]);
			} else {
				this.slotIds[i] = -1;
			}
			this.slotItemIds[i] = this.slotIds[i];
		}

	}

	/**
	 * The order matters: the slots are snapshotted before anything changes, the equipped bonuses
	 * are summed into statBonus, and then the grid is rebuilt. The slot id arrays are reset to -1
	 * after the snapshot, overriding the values saveSlots() just set.
	 */
	public final void reload() {
		this.transitioning = false;
		this.selectedIndex = 0;
		PlayerInfo myInfo;
		PlayerInfo.activeItemId = (myInfo = TerrainMidlet.myInfo)
				.charItemIds[myInfo.activeIndex][1];
		this.saveSlots();
		this.refreshDescription();
		myInfo.refresh();
		for (int i = 0; i < 5; i++) {
			if (myInfo.equipment.slots[i] != null) {
				myInfo.equipment.slots[i].applyBonuses();
				Item item = myInfo.equipment.slots[i];
				for (int k = 0; k < 5; k++) {
					short as[] = myInfo.statBonus;
					short as1[] = as;
					as1[k] += item.currentStats[k];
				}

			}
		}

		for (int j = 0; j < 5; j++) {
			this.slotItemIds[j] = -1;
			this.slotIds[j] = -1;
		}

		Item selectedItem;
		this.visibleItems.removeAllElements();
		// Only non-stackable items whose subType equals the active character index enter the grid.
		for (int j = 0; j < allItems.size(); j++)
			if (!(selectedItem = (Item) allItems
					.elementAt(j)).stackable
					&& selectedItem.subType == TerrainMidlet.myInfo.activeIndex) {
				this.visibleItems.addElement(selectedItem);
			}

		// Duplicate image requests are skipped only for adjacent entries with the same icon
		// index, truncated to a byte; indexes 3,3,5,3 send requests for 3, 5 and 3.
		byte byte0 = -1;
		for (int l = 0; l < allItems.size(); l++) {
			selectedItem = (Item) allItems.elementAt(l);
			if (!selectedItem.stackable
					|| byte0 == (byte) selectedItem.iconIndex) {
				continue;
			}
			byte0 = (byte) selectedItem.iconIndex;
			// A missing image comes from the local loader when it holds the icon; only an icon
			// never received is asked of the server.
			if (selectedItem.image == null) {
				if (ItemImageLoader
						.hasImage(selectedItem.iconIndex)) {
					selectedItem.image = ItemImageLoader
							.getImage(selectedItem.iconIndex);
				} else {
					NetHub.getInstance().requestItemImage((byte) 0,
							byte0, (byte) -1);
				}
			}
		}

		// Refreshes each equipped slot's bonus data from the grid entry with the same index.
		for (int i1 = 0; i1 < this.visibleItems.size(); i1++) {
			selectedItem = (Item) this.visibleItems
					.elementAt(i1);
			if (myInfo.equipment.slots[selectedItem.category] != null
					&& myInfo.equipment.slots[selectedItem.category].index == selectedItem.index) {
				myInfo.equipment.slots[selectedItem.category]
						.clearBonuses();
				myInfo.equipment.slots[selectedItem.category]
						.copyBonuses(selectedItem);
			}
		}

		// savedItems is the same Vector as visibleItems, not a copy.
		this.savedItems = this.visibleItems;
		this.loadSlotPreviews();
		this.computeStats();
		this.updateStatDiff();
		(new StringBuffer(
				"[dz] MY EQUIP SIZE= "))
				.append(this.visibleItems.size());
	}

	/**
	 * With an empty grid the index becomes -1, but getSelectedItem() still returns null because it
	 * checks the size first.
	 */
	public final void onEnter(BaseScreen baseScreen) {
		if (this.selectedIndex < 0) {
			this.selectedIndex = 0;
		}
		if (this.selectedIndex > this.visibleItems.size() - 1) {
			this.selectedIndex = this.visibleItems.size() - 1;
		}
		if (this.getSelectedItem() != null) {
			this.refreshDescription();
		}
		SceneId.instance = baseScreen;
		super.onEnter(baseScreen);
	}

	/**
	 * Sums flat and percent bonuses over the equipped slots, then applies per-stat formulas with
	 * truncating integer division. Example for stat 0: base 10, flat 2 and pct 10 give 1000+100+20
	 * = 1120, plus 1010*10/100 = 101, for 1221.
	 */
	public final void computeStats() {
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		int perkFlat[] = new int[5];
		int perkPct[] = new int[5];
		for (int i = 0; i < 5; i++) {
			Item item;
			if ((item = myInfo.equipment.slots[i]) != null) {
				for (int j = 0; j < 5; j++) {
					perkFlat[j] += item.bonusFlat[j];
					perkPct[j] += item.bonusPercent[j];
					// The alternate look adds 5 percent per stat for each equipped item, so a full
					// set adds 25.
					if (TerrainMidlet.altLookActive[TerrainMidlet.myInfo.activeIndex]) {
						perkPct[j] += 5;
					}
				}

			}
		}

		this.stats[0] = 1000 + myInfo.baseStats[0] * 10
				+ perkFlat[0] * 10;
		int[] statsRef = this.stats;
		statsRef[0] += (1000 + myInfo.baseStats[0]) * perkPct[0] / 100;
		int atk = perkFlat[1] + myInfo.baseStats[1];
		this.stats[1] = Actor.getActor(myInfo.activeIndex).baseValue
				* (100 + perkPct[1]) / 100 + atk;
		// Stats 2 to 4 scale base plus flat by 15, 20 and 15, then add their own percentage; a sum
		// of 4 with 20 percent gives 60 + 12 = 72 for stat 2.
		this.stats[2] = (perkFlat[2] + myInfo.baseStats[2]) * 15;
		int[] statsRef2 = this.stats;
		statsRef2[2] += this.stats[2] * perkPct[2] / 100;
		this.stats[3] = (perkFlat[3] + myInfo.baseStats[3]) * 20;
		int[] statsRef3 = this.stats;
		statsRef3[3] += this.stats[3] * perkPct[3] / 100;
		this.stats[4] = (perkFlat[4] + myInfo.baseStats[4]) * 15;
		int[] statsRef4 = this.stats;
		statsRef4[4] += this.stats[4] * perkPct[4] / 100;
	}

	/**
	 * Draws one 18px-high row per stat: an icon from the abilityIcon strip at y = i*16, then the
	 * computed value, the flat difference and the percent difference. The differences are shown as
	 * magnitudes, and the font (type 0 plain, 1 highlight, 2 decrease) conveys their sign.
	 */
	private void drawStats(Graphics g) {
		int rowH = 18;
		// Cấp độ nhân vật
		TextRenderer.titleFont.drawString(g, Ahi
				.appLevel((new StringBuffer(
						"Level: ")),
						TerrainMidlet.myInfo).toString(),
				this.screenWidth / 2 + 24, this.menuY + 22,
				3);
		TextRenderer.titleFont.drawString(
				g,
				(new StringBuffer()).append(
						TerrainMidlet.myInfo.levelPercent)
						.append("%").toString(),
				this.screenWidth / 2 + 75, this.menuY + 22,
				3);
		// Bảng trạng thái

		for (int i = 0; i < 5; i++) {
			g.drawRegion(AbilityScreen.abilityIcon, 0, i << 4,
					16, 16, 0, this.screenWidth / 2 - 1, this.menuY + 46
							+ i * rowH, 3);
			g.setColor(2378093);
			g.fillRect(GameCanvas.width / 2 + 9, this.menuY
					+ 38 + i * rowH, 35, 16);
			g.fillRect(GameCanvas.width / 2 + 46, this.menuY
					+ 38 + i * rowH, 18, 16);
			g.fillRect(GameCanvas.width / 2 + 66, this.menuY
					+ 38 + i * rowH, 19, 16);
			PlayerInfo myInfo;
			String s = String
					.valueOf(Math
							.abs((myInfo = TerrainMidlet.myInfo).diffValues[i]));
			String s1 = String
					.valueOf(Math
							.abs(myInfo.diffRanges[i]));
			TextRenderer.bodyFont.drawString(g, Ahi
					.statStr(this.stats, i),
					this.screenWidth / 2 + 26, this.menuY + 39
							+ i * rowH, 3);
			if (myInfo.diffTypes[i] == 0) {
				TextRenderer.bodyFont.drawString(g, s,
						this.screenWidth / 2 + 56, this.menuY + 39
								+ i * rowH,
						3);
			}
			if (myInfo.diffTypes[i] == 2) {
				TextRenderer.decreaseFont.drawString(g, s,
						this.screenWidth / 2 + 56, this.menuY + 39
								+ i * rowH,
						3);
			}
			if (myInfo.diffTypes[i] == 1) {
				TextRenderer.highlightFont.drawString(g, s, this.screenWidth / 2 + 56,
						this.menuY + 39 + i * rowH, 3);
			}
			if (myInfo.rangeTypes[i] == 0) {
				TextRenderer.bodyFont.drawString(g, s1,
						this.screenWidth / 2 + 75, this.menuY + 39
								+ i * rowH,
						3);
			}
			if (myInfo.rangeTypes[i] == 2) {
				TextRenderer.decreaseFont.drawString(g, s1,
						this.screenWidth / 2 + 75, this.menuY + 39
								+ i * rowH,
						3);
			}
			if (myInfo.rangeTypes[i] == 1) {
				TextRenderer.highlightFont.drawString(g, s1,
						this.screenWidth / 2 + 75, this.menuY + 39
								+ i * rowH,
						3);
			}
		}

	}

	/**
	 * Stackable items show their stored text; others build theirs with describe().
	 */
	public final void refreshDescription() {
		this.descOffset = -1;
		this.description = "";
		Item i;
		if ((i = getSelectedItem()) != null) {
			this.nameX = this.screenWidth / 2 - 4;
			this.itemName = i.name;
			if (i.stackable) {
				this.description = i.description;
			} else {
				this.description = i.describe();
			}
			TextRenderer.titleFont.getWidth(itemName);
		}
	}

	/**
	 * Moves value by step each call and reverses at the ends: downward until |value| exceeds i,
	 * upward until it passes 5. With i = 20, value swings from -21 to 6 and back.
	 */
	static Animator advanceScroll(Animator a, int i) {
		a.value += a.step;
		if (a.step == -1 && Math.abs(a.value) > i) {
			a.step = -a.step;
		}
		if (a.step == 1 && a.value > 5) {
			a.step = -a.step;
		}
		return a;
	}

	/**
	 * Builds a fresh preview item for each slot from the active character and the equipped itemId,
	 * or -1 when the slot is empty.
	 */
	private void loadSlotPreviews() {
		for (int i = 0; i < 5; i++) {
			PlayerInfo myInfo = TerrainMidlet.myInfo;
			byte byte0 = -1;
			if (myInfo.equipment.slots[i] != null) {
				byte0 = (byte) myInfo.equipment.slots[i].itemId;
			}
			this.slotPreviews[i] = Actor.createItem(
					myInfo.activeIndex, (byte) i, byte0);
		}

	}

	/**
	 * Draws in layers: the slot frames, then the slot icons, then the character preview (frame 4
	 * on three of every five ticks, 5 otherwise). Next comes the clipped, scroll-translated item
	 * grid in row-major order, then the currency and name marquees, and finally the stats.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		g.setColor(16767817);
		g.drawRect(this.slotX[this.selectedSlot] - 8 - 1, this.slotY[this.selectedSlot] - 8
				- 1, 16 + 1, 16 + 1);
		g.drawRect(this.slotX[this.selectedSlot] - 8 - 2, this.slotY[this.selectedSlot] - 8
				- 2, 16 + 3, 16 + 3);
		g.setColor(1521982);
		g.drawRect(this.slotX[this.selectedSlot] - 8 - 3, this.slotY[this.selectedSlot] - 8
				- 3, 16 + 5, 16 + 5);
		for (int i = 0; i < 5; i++) {
			int k = this.slotY[i];
			int l = this.slotX[i];
			g.setColor(4156571);
			g.fillRoundRect(l - 8 - 1 - 1,
					k - 8 - 1 - 1, 16 + 4, 16 + 4, 4, 4);
			g.setColor(16774532);
			g.fillRect(l - 8 - 1, k - 8 - 1, 16 + 2, 16 + 2);
			
			if (slotPreviews[i] != null){
				slotPreviews[i].drawIcon(g, slotX[i] - 8, slotY[i] - 8);
			}
			else g.drawRegion(FightScreen.slotIcon, 0, 0, 16, 16,
					0, slotX[i], slotY[i], 3);
			
		}
		PlayerInfo playerinfo =  TerrainMidlet.myInfo;
		byte byte0 = playerinfo.activeIndex;
		if (TerrainMidlet.altLookActive[playerinfo.activeIndex]) {
			displayedInventory = playerinfo.actor;
		} else {
			displayedInventory = playerinfo.equipment;
		}
		FaceSheets.draw(g, byte0, GameCanvas.tick % 5 <= 2 ? 4
				: 5, GameCanvas.width / 2 - 52, this.menuY + 71, 0,
				displayedInventory);
		int y = this.menuY + 102;
		int x = this.screenWidth / 2 - 78;
		g.setColor(4156571);
		g.fillRoundRect(this.screenWidth / 2 - 86, this.menuY + 96,
				72, 67, 6, 6);
		g.setColor(4156571);
		g.drawRoundRect(this.screenWidth / 2 - 86, this.menuY + 96,
				72, 67, 6, 6);
		// The grid window is 62x60; drawing is shifted up by scrollPos so rows scroll under the
		// clip.
		g.setClip(x - 1, y - 1, 62, 60);
		g.translate(0, -scrollPos);
		int i1 = 0;
		int j1 = 0;
		for (int k1 = 0; k1 < this.visibleItems.size(); k1++) {
			Item item = (Item) this.visibleItems
					.elementAt(k1);
			int xC = x + j1 * this.cellSize + this.cellOffset;
			int yC = y + i1 * this.cellSize + this.cellOffset;
			int yT = yC;
			// Overlays are painted in order, so later ones cover earlier ones: equipped,
			// percentMode, active alternate look, expired, selected, then dragging.
			if (item != null) {
				if (playerinfo.equipment.slots[item.category] != null
						&& item.index == playerinfo.equipment.slots[item.category].index) {
					g.setColor(4819660);
					g.fillRect(xC, yC, 16, 16);
				}
				if (item.percentMode == 1) {
					g.setColor(5361158);
					g.fillRect(xC, yC, 16, 16);
					if (TerrainMidlet.altLookActive[playerinfo.activeIndex]
							&& item.itemId == PlayerInfo.activeItemId) {
						g.setColor(5963263);
						g.fillRect(xC, yC, 16, 16);
					}
				}
				if (item.expireTurns == 0) {
					g.setColor(9014930);
					g.fillRect(xC, yC, 16, 16);
				}
				if (this.selectedIndex == k1) {
					g.setColor(16767817);
					g.fillRect(xC - 1, yC - 1, 16 + 2, 16 + 2);
					if (!GameCanvas.touchMode) {
						// In key mode the target scroll keeps the selected row 20px below the grid
						// top.
						scrollOffset = yC - (y + 20);
					}
					item = (Item) this.visibleItems
							.elementAt(this.selectedIndex);
					if (item != null) {
						for (int j2 = 0; j2 < this.slotTypes.length; j2++) {
							if (item.category == this.slotTypes[j2]) {
								this.selectedSlot = j2;
							}
						}

					}
				}
				if (item.flagged) {
					g.setColor(16777215);
					g.fillRect(xC, yC, 16, 16);
				}
				item.drawIcon(g, xC, yC);
				if (!item.stackable) {
					// One 2x2 marker per missing durability point, 4px apart; durability 1 gives
					// two markers and durability 3 gives none.
					for (int l2 = 0; l2 < 3 - item.durability; l2++) {
						if (k1 != this.selectedIndex) {
							g.setColor(16377901);
							g.fillRect(xC + (l2 << 2), yT, 2, 2);
						} else {
							g.setColor(0);
							g.fillRect(xC + (l2 << 2), yT, 2, 2);
						}
					}

				}
			}
			j1++;
			if (j1 == this.columns) {
				i1++;
				j1 = 0;
			}
		}

		// Undoes the grid's clip and translation so the panels below draw at their real positions.
		g.setClip(0, 0, 1000, 1000);
		g.translate(0, -g.getTranslateY());
		g.setColor(1521982);
		g.setClip(this.screenWidth / 2 - 9, this.menuY + 40 + 90, 95, 60);
		g.fillRoundRect(this.screenWidth / 2 - 9, this.menuY + 40 + 90, 95, 16, 6, 6);
		g.fillRoundRect(this.screenWidth / 2 - 9, this.menuY + 58 + 90, 95, 16, 6, 6);
		// Xu và lượng của người chơi
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		String s3 = Ahi
				.appLuong((new StringBuffer()).append(Ahi.xuStr(myInfo)).append(Strings.xuUnit()).append("-"),
						myInfo).append(Strings.luongUnit())
				.toString();
		
		int j2 = TextRenderer.titleFont.getWidth(s3);
		// The line only scrolls when it is wider than 85px, swinging over its width minus 80.
		if (j2 > 85)
			advanceScroll(this.nameScroll, j2 - 80);
		j2 = this.nameScroll.value;
		int i3 = this.menuY + 41 + 90;
		TextRenderer.bodyFont.drawString(g, s3, this.nameX + j2, i3, 0);
		// Tên item
		int k3 = this.screenWidth / 2 - 4;
		int l3 = this.menuY + 59 + 90;
		int i4 = TextRenderer.titleFont.getWidth(this.itemName);
		if (i4 > 85)
			advanceScroll(this.descScroll, i4 - 80);
		j2 = this.descScroll.value;
		TextRenderer.highlightFont.drawString(g, this.itemName, k3
				+ this.descOffset + j2, l3, 0);
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		this.drawStats(g);
		paintBase(g);

	}

	/**
	 * Update potential changes between what the equipment would be and what we
	 * currently have
	 */
	private void updateStatDiff() {
		// Items that are stackable or have percentMode 1 are compared with themselves, so all
		// their differences are zero. An empty slot compares against zeros, so a new flat bonus of
		// 5 shows +5 (type 1), and a current 3 against a new 5 gives +2.
		if (this.visibleItems.size() == 0) {
			return;
		}
		Item newItem = this.getSelectedItem();
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		if (newItem != null) {
			Item currentItem = myInfo.equipment.slots[newItem.category];
			if (newItem.stackable || newItem.percentMode == 1) {
				currentItem = newItem;
			}
			byte[] newFlat = newItem.bonusFlat;
			byte[] curFlat = null;
			byte[] newStat = newItem.bonusPercent;
			byte[] curStat = null;
			if (currentItem != null) {
				curFlat = currentItem.bonusFlat;
				curStat = currentItem.bonusPercent;
			}
			for (int i = 0; i < 5; i++) {
				byte newFlatValue = 0;
				byte newStatValue = 0;
				if (newItem != null) {
					newFlatValue = newFlat[i];
					newStatValue = newStat[i];
				}
				byte curFlatValue = 0;
				byte curStatValue = 0;
				if (currentItem != null) {
					curFlatValue = curFlat[i];
					curStatValue = curStat[i];
				}
				if (currentItem != null) {
					myInfo.diffValues[i] = newFlatValue - curFlatValue;
					myInfo.diffRanges[i] = newStatValue - curStatValue;
				} else {
					currentItem = new Item();
					for (int j = 0; j < 5; j++) {
						currentItem.bonusFlat[i] = 0;
						currentItem.bonusPercent[i] = 0;
					}
					curFlat = currentItem.bonusFlat;
					myInfo.diffValues[i] = newFlatValue - curFlat[i];
					curStat = currentItem.bonusPercent;
					myInfo.diffRanges[i] = newStatValue - curStat[i];
				}
				// The difference sign is classified as 0 for none, 1 for a gain and 2 for a loss,
				// which drawStats() maps to fonts.
				if (myInfo.diffValues[i] == 0) {
					myInfo.diffTypes[i] = 0;
				} else {
					if (myInfo.diffValues[i] > 0) {
						myInfo.diffTypes[i] = 1;
					} else {
						myInfo.diffTypes[i] = 2;
					}
				}
				if (myInfo.diffRanges[i] == 0) {
					myInfo.rangeTypes[i] = 0;
				} else {
					if (myInfo.diffRanges[i] > 0) {
						myInfo.rangeTypes[i] = 1;
					} else {
						myInfo.rangeTypes[i] = 2;
					}
				}
			}

			this.refreshDescription();
			this.descScroll.value = -1;
		}
	}

	/**
	 * Left and right wrap around the list; up and down move by one row and clamp. With 3 columns
	 * and 7 items, pressing down at index 5 gives 8, which is clamped to 6.
	 */
	public final void handleInput() {
		super.handleInput();
		if (this.visibleItems.size() == 0) {
			return;
		}
		if (GameCanvas.keyPressed[4]) {
			GameCanvas.keyPressed[4] = false;
			this.selectedIndex--;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.itemCount - 1;
			}
			this.updateStatDiff();
		}
		if (GameCanvas.keyPressed[6]) {
			GameCanvas.keyPressed[6] = false;
			this.selectedIndex++;
			if (this.selectedIndex > this.itemCount - 1) {
				this.selectedIndex = 0;
			}
			this.updateStatDiff();
		}
		if (GameCanvas.keyPressed[8]) {
			GameCanvas.keyPressed[8] = false;
			this.selectedIndex += this.columns;
			if (this.selectedIndex > this.itemCount - 1) {
				this.selectedIndex = this.itemCount - 1;
			}
			this.updateStatDiff();
		}
		if (GameCanvas.keyPressed[2]) {
			GameCanvas.keyPressed[2] = false;
			this.selectedIndex -= this.columns;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
			this.updateStatDiff();
		}
		// Dragging upward raises scrollOffset relative to where the drag started; update() applies
		// the change smoothly.
		if (GameCanvas.pointerDragged) {
			if (!this.dragging) {
				this.savedScrollPos = scrollPos;
				this.dragging = true;
			}
			scrollOffset = this.savedScrollPos + (GameCanvas.pointerStartY - GameCanvas.pointerY);
		}
		if (GameCanvas.pointerReleased) {
			int i;
			this.dragging = false;
			// A release that moved less than 10px counts as a tap; updateStatDiff() then runs even
			// when the tap lands outside the grid.
			if (Math.abs(GameCanvas.pointerStartY - GameCanvas.pointerY) < 10) {
				if (GameCanvas
						.isPointerIn(this.screenWidth / 2 - 78, this.menuY + 102, 72, 67)) {
					// The cell index is computed as row*columns + column. With 20px cells and 3
					// columns, a vertical offset of 45 gives row 2 and a horizontal offset of 25
					// gives column 1, so index 7.
					i = (scrollPos + GameCanvas.pointerY - this.menuY - 102 - 3)
							/ this.cellSize
							* this.columns
							+ (GameCanvas.pointerX - this.menuX - 6)
							/ this.cellSize;
					// Tapping the item that is already selected runs the primary command.
					if (i == this.selectedIndex && this.primaryCommand != null) {
						this.primaryCommand.action.perform();
					}
					this.selectedIndex = i;
					if (this.selectedIndex < 0) {
						this.selectedIndex = 0;
					}
					if (this.selectedIndex > this.visibleItems.size() - 1) {
						this.selectedIndex = this.visibleItems.size() - 1;
					}
					this.refreshDescription();
				}
				this.updateStatDiff();
			}
		}
	}

	/**
	 * Easing: each frame adds four times the remaining gap to the velocity, moves scrollPos by
	 * velocity/16 and keeps the low four bits as carry. From 0 toward 40 the position moves 10,
	 * then 7 with a carry of 8, closing about a quarter of the gap per frame.
	 */
	public final void update() {
		super.update();
		this.itemCount = this.visibleItems.size();
		if (scrollPos != scrollOffset) {
			scrollDelta = scrollOffset - scrollPos << 2;
			scrollVelocity += scrollDelta;
			scrollPos += scrollVelocity >> 4;
			scrollVelocity &= 0xf;
		}
		// The number of rows is the item count divided by the columns, rounded up; scrolling stops
		// once the last row meets the 60px window bottom. If there are fewer rows than fill the
		// window, the maximum turns negative and the next clamp sets it to 0.
		this.pageCount = this.itemCount / this.columns;
		if (this.itemCount % this.columns != 0) {
			this.pageCount++;
		}
		int maxScroll = this.pageCount * this.cellSize - 60;
		if (scrollPos > maxScroll)
			scrollPos = maxScroll;
		if (scrollPos < 0) {
			scrollPos = 0;
		}
		// Reinstates this screen's commands every frame, and refreshes the active item id from the
		// character's item table.
		this.primaryCommand = this.equipTab;
		this.leftCommand = this.menuTab;
		PlayerInfo.activeItemId = TerrainMidlet.myInfo.charItemIds[TerrainMidlet.myInfo.activeIndex][1];
	}
}
