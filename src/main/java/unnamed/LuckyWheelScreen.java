/*
 * Runs a ten-sector prize wheel. startSpin receives the prize list and the winning index. update
 * then animates a pause, an acceleration, a full-speed phase and a fixed-length slowdown, and
 * paint draws sectors, labels and a power meter from the shared angle. Holding key 5, or pressing
 * the play area, fills creditMeter; releasing it sends a spin request whose type follows
 * betAmount. The meter also sets how long the wheel stays at full speed before it may brake. When
 * the wheel stops, the prize's target text is shown and a thread waiting on Session.lock is woken.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LuckyWheelScreen
 extends BaseScreen {

  public static LuckyWheelScreen instance;
  private MenuItem normalItem;
  private MenuItem rareItem;
  private MenuItem vipItem;

  /**
   * Centres the 170-pixel wheel, since 85 is half its size; e.g. on a 240x320 screen its top-left
   * corner is (35, 75).
   */
  private int wheelX = GameCanvas.width / 2 - 85;
  private int wheelY = GameCanvas.height / 2 - 85;

  private int wheelSize = 170;
  private int wheelHeight = 170;

  /**
   * Rotation in degrees, shared by paint and update; paint folds it back by 360 once it passes
   * 360.
   */
  private int angle;
  private int radius = wheelSize / 2;

  /**
   * Counts the 20-tick pause before spinning, then the 30 one-degree creep steps at the end of
   * braking.
   */
  private int phaseTicks;
  /**
   * Frames since the last slowdown step; spinSpeed drops by one every 15 of them.
   */
  private int pointerTicks = 0;
  private int spinSpeed = 0;
  /**
   * Degrees travelled while braking; braking ends at 2850.
   */
  private int spinDistance = 0;

  private Vector prizes = new Vector();
  private int prizeIndex;
  public int betAmount;
  /**
   * Start angle of each prize's stopping window, indexed like the prize list; index 7's window is
   * only 13 degrees wide and also accepts 347..360.
   */
  private int[] prizeAngles = {239, 203, 167, 131, 95, 59, 23, 0, 311, 275};
  private int[] slotColors = {
      0xf8f489, 0x92cf46, 0x07b343, 0x0ab5ed, 0x006bb3,
      0xf8f489, 0x92cf46, 0x07b343, 0x0ab5ed, 0x006bb3
  };

  private boolean spinRequested;
  private boolean spinning;
  private boolean stopping;
  private boolean flashPending;

  private static Image wheelImage;
  private static Image centerImage;

  static {
    try {
      wheelImage = Image.createImage("/vong.png");
      centerImage = Image.createImage("/kim.png");
    } catch (IOException e) {
    }
  }

  int bigBet = 1000;
  int smallBet;

  private int bannerX1 = 250;
  private int bannerX2 = 290;
  private int bannerX3 = 270;
  /**
   * Charge level from 0 to 200, raised by held input and drained at full spin speed; it is drawn
   * as a clip of up to 54 pixels.
   */
  private int creditMeter;

  private Painter painter;

  private int prizeStart;
  private int prizeEnd;
  private boolean pendingReward;
  boolean rewardGiven;

  public LuckyWheelScreen() {
    int[] betOptions = {200, 500, 1000, 1500, 2000};
    smallBet = 1;
    painter = FightScreen.powerBar;
    betAmount = bigBet;

    normalItem = new MenuItem(Strings.okLabel(), new OkAction());
    vipItem = new MenuItem(Strings.spinLabel(), new SpinAction(this));
    rareItem = new MenuItem(Strings.closeLabel(), new ExitAction());

    if (!GameCanvas.touchMode) {
      leftCommand = normalItem;
    }
    rightCommand = rareItem;
    primaryCommand = vipItem;

    // Moves the wheel to the top when its bottom edge would reach into the command bar.
    if (wheelY + wheelSize > GameCanvas.height - commandBarHeight) {
      wheelY = 5;
    }
  }

  public final void onEnter(BaseScreen parent) {
    this.previousScreen = parent;
    betAmount = bigBet;
    super.onShow();
  }

  /**
   * Clearing the three commands stops the player from leaving or respinning until update restores
   * them after the stop; the 20-tick pause starts on the next update.
   */
  public final void startSpin(Vector prizes, int index) {
    this.prizes = prizes;
    prizeIndex = index;
    leftCommand = null;
    rightCommand = null;
    primaryCommand = null;
    spinRequested = true;
    angle = 0;
  }

  public final void paint(Graphics g) {
    Background.draw(g);

    g.setColor(0x545454);
    g.fillArc(wheelX - 4, wheelY - 4, wheelSize + 8, wheelHeight + 8, 0, 360);

    int cx = wheelX + wheelSize / 2;
    int cy = wheelY + wheelSize / 2;

    int i;
    // Ten sectors of 36 degrees fill the circle, and sector i starts at angle + 36*i.
    for (i = 0; i < 10; ++i) {
      if (this.angle > 360) {
        this.angle -= 360;
      }

      int segmentAngle = this.angle + i * 36;
      // The cosine is shifted right by 10, so Settings.cos is read as 1024ths; 4*85/5 gives a
      // length of 68 pixels.
      int scaled = 4 * this.radius / 5 * Settings.cos(segmentAngle);
      int edgeX = scaled >> 10;

      g.setColor(this.slotColors[i]);
      g.fillArc(this.wheelX, this.wheelY, this.wheelSize, this.wheelHeight,
                this.angle + i * 36, 36);

      // One 90x90 quarter image is drawn four times with mirror and rotation transforms to form
      // the rim.
      g.drawRegion(wheelImage, 0, 0, 90, 90, 0, this.wheelX - 5,
                   this.wheelY - 5, 0);
      g.drawRegion(wheelImage, 0, 0, 90, 90, 2, this.wheelX + 90 - 5,
                   this.wheelY - 5, 0);
      g.drawRegion(wheelImage, 0, 0, 90, 90, 1, this.wheelX - 5,
                   this.wheelY + 90 - 5, 0);
      g.drawRegion(wheelImage, 0, 0, 90, 90, 7, this.wheelX + 90 - 5,
                   this.wheelY + 90 - 5, 0);
      if (this.spinning || this.stopping) {
        // step approximates how far the edge moves this frame, so a crossing is still caught at
        // high speed.
        int step = this.spinSpeed < 10 ? this.spinSpeed + 1 : 15;
        // a sector edge passes the pointer during this frame
        if (edgeX <= 0 && edgeX + step >= 0) {
          this.flashPending = true;
        }
      }
    }

    for (i = 0; i < 10; ++i) {
      if (this.angle > 360) {
        this.angle -= 360;
      }

      // labels sit in the middle of each 36-degree sector (fixed point, >> 10)
      int labelAngle = this.angle + i * 36 + 18;
      int scaled = 4 * this.radius / 5 * Settings.cos(labelAngle);
      int offsetX = scaled >> 10;
      scaled = 4 * this.radius / 5;
      int sin = Settings.sin(labelAngle);
      // Screen y grows downward, so the sine term is negated to put labels above the centre for
      // positive sines.
      int offsetY = -(scaled * sin) >> 10;
      int labelX = offsetX + (this.wheelX + this.wheelSize / 2);
      int labelY = this.wheelY + this.wheelSize / 2 + offsetY -
              TextRenderer.normalFont.getHeight() / 2;

      // A non-empty prize list must hold at least ten entries, one per sector.
      if (this.prizes.size() != 0) {
        PrizeEntry entry = (PrizeEntry) this.prizes.elementAt(i);
        if (entry.kind == 0) {
          // Item prizes use the 16-pixel icon-sheet row given by icon + 2, with the amount drawn
          // 10 pixels lower.
          g.drawRegion(FightScreen.itemIcons, 0, (2 + entry.icon) << 4, 16, 16, 0,
                       labelX, labelY, 3);
          TextRenderer.normalFont.drawString(g, String.valueOf(entry.amount), labelX,
                               labelY + 10, 3);
        }

        if (entry.kind == 1) {
          TextRenderer.normalFont.drawString(g, "" + entry.amount + Strings.xuUnit(), labelX,
                               labelY, 3);
        }

        if (entry.kind == 2) {
          TextRenderer.normalFont.drawString(g, entry.amount + "XP", labelX, labelY, 3);
        }
      }
    }

    g.setColor(0xfd7418);
    // Hub disc with a diameter of half the radius, centred on the wheel.
    g.fillArc(this.wheelX + this.radius - this.radius / 4,
              this.wheelY + this.radius - this.radius / 4,
              2 * this.radius / 4, 2 * this.radius / 4, 0, 360);
    g.drawImage(centerImage, cx, cy, 3);
    if (GameCanvas.height >= 200) {
      TextRenderer.normalFont.drawString(g,
                           Ahi.appXu(
                                   new StringBuffer(), TerrainMidlet.myInfo).
                           append(" ").append(Strings.xuUnit()).
                           toString(), 5, GameCanvas.height - commandBarHeight - 40, 0);
      TextRenderer.normalFont.drawString(g,
                           Ahi.appLuong(
                                   new StringBuffer(), TerrainMidlet.myInfo).
                           append(" ").append(Strings.luongUnit()).
                           toString(), 5, GameCanvas.height - commandBarHeight - 20, 0);
    }

    int meterX = GameCanvas.width / 2;

    int meterY;
    if (GameCanvas.height > 220) {
      meterY = 10;

    }
    else {
      meterY = GameCanvas.height / 2 - 30;
    }

    // Wide screens move the meter to the left side, overriding both height-based choices.
    if (GameCanvas.width >= 320) {
      meterX = 35;
      meterY = GameCanvas.height / 2 - 30;
    }

    this.painter.drawFrame(3, meterX, meterY, 0, 3, g);
    // Fill width is creditMeter * 54 / 200; e.g. a meter of 100 shows 27 pixels of the filled
    // frame.
    g.setClip(meterX - 27, meterY - 10, this.creditMeter * 54 / 200, 80);
    this.painter.drawFrame(2, meterX, meterY, 0, 3, g);
    // Resets the clip so super.paint can draw the command bar.
    g.setClip(0, 0, 1000, 1000);
    super.paint(g);
  }

  /**
   * Acts only when a charge is pending and the meter has passed 20. It sends request type 0 for
   * the 1000 bet and 1 for the bet of 1, and rewardGiven then blocks further charging.
   */
  private void applyReward() {
    if (pendingReward) {
      pendingReward = false;
      if (this.creditMeter > 20) {
        if (this.betAmount == this.bigBet) {
          NetHub.getInstance().requestLuckySpin((byte) 0);
          rewardGiven = true;
        }

        if (this.betAmount == this.smallBet) {
          rewardGiven = true;
          NetHub.getInstance().requestLuckySpin((byte) 1);
        }
      }
    }
  }

  public final void handleInput() {
    super.handleInput();

    if (!GameCanvas.touchMode) {
      // Each frame the key is held adds 5, so an empty meter fills in 40 frames; releasing the key
      // fires applyReward.
      if (!rewardGiven && GameCanvas.keyHeld[5]) {
        pendingReward = true;
        creditMeter += 5;
        if (creditMeter > 200) {
          creditMeter = 200;
        }
      }

      if (!GameCanvas.keyHeld[5]) {
        applyReward();
      }
    }

    if (GameCanvas.touchMode) {
      if (!rewardGiven && GameCanvas.pointerHeld) {
        // Only presses above the command bar charge, so tapping a command does not fill the meter.
        if (GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - commandBarHeight)) {
          pendingReward = true;
          creditMeter += 5;
          if (creditMeter > 200) {
            creditMeter = 200;
          }
        }
      }

      if (!GameCanvas.pointerHeld) {
        applyReward();
      }
    }

  }

  public final void update() {
    if (spinRequested) {
      phaseTicks++;
      if (phaseTicks == 20) {
        spinning = true;
        spinRequested = false;
        phaseTicks = 0;
        int index = prizeIndex;
        // e.g. prize 0 gets the window 239..265, and prize 7 the window 0..13.
        prizeStart = Math.abs(prizeAngles[index]);
        prizeEnd = prizeStart + (index == 7 ? 13 : 26);
        Settings.random(15, 18);
      }
    }

    if (spinning) {
      // Speed climbs by one per frame from 0, so full speed 19 arrives after 19 frames.
      if (spinSpeed == 19) {
        // At 2 per frame, a full meter of 200 keeps the wheel at top speed for 100 frames before
        // braking can begin.
        creditMeter -= 2;
        if (creditMeter <= 0) {
          // start slowing down only once the pointer lies in the chosen prize's sector
          if (angle >= prizeStart && angle <= prizeEnd ||
              prizeIndex == 7 &&
              (angle >= prizeStart && angle <= prizeEnd ||
               angle >= 347 && angle <= 360)) {
            spinSpeed = 19;
            spinDistance = 0;
            spinning = false;
            stopping = true;
            creditMeter = 0;
          }
          else {
            // Outside the window the wheel keeps turning 19 degrees per frame until a later frame
            // lands inside it.
            this.angle += 19;
          }
        }
        else {
          angle += 19;
        }
      }
      else {
        angle += spinSpeed;
        spinSpeed += 1;
      }
    }

    if (stopping) {
      // Braking starts at 19 and loses 1 every 15 frames, covering 15*(19+18+...+1) = 2850 degrees
      // in 285 frames, so it ends just as speed reaches 0.
      if (spinDistance < 2850) {
        spinDistance += spinSpeed;
        angle += spinSpeed;
        pointerTicks++;
        if (pointerTicks == 15) {
          pointerTicks = 0;
          spinSpeed -= 1;
        }
      }
      else {
        // The creep adds 30 more degrees, one every 2 ticks and then every 4. With the 2850 this
        // makes 2880, exactly 8 turns, so the wheel rests where braking began, inside the prize's
        // window.
        int wobble = (phaseTicks >= 15) ? 4 : 2;
        if (GameCanvas.tick % wobble == 0) {
          phaseTicks++;
          angle++;
        }

        if (phaseTicks == 30) {
          phaseTicks = 0;
          spinDistance = 0;
          spinSpeed = 0;
          stopping = false;
          // Restores the commands that startSpin cleared.
          leftCommand = normalItem;
          rightCommand = rareItem;
          primaryCommand = vipItem;

          GameCanvas.showMessage(
                  ( (PrizeEntry) this.prizes.elementAt(this.prizeIndex)).
                  target, new ResultCallback(this));

          // Wakes one thread waiting on Session.lock once the result alert is up.
          synchronized (Session.lock) {
            Session.lock.notify();
          }
        }
      }
    }

    if (flashPending) {
      flashPending = false;
      if (spinDistance < 2850) {
        // The boost is at least 3; e.g. a speed of 10 pushes each banner 11 further, capped at
        // 260, 300 and 280.
        int boost = spinSpeed + 1;
        if (boost < 3) {
          boost = 3;
        }

        this.bannerX1 += boost;
        if (this.bannerX1 > 260) {
          this.bannerX1 = 260;
        }

        this.bannerX2 += boost;
        if (this.bannerX2 >= 300) {
          this.bannerX2 = 300;
        }

        this.bannerX3 += boost;
        if (this.bannerX3 >= 280) {
          this.bannerX3 = 280;
        }
      }
    }

    if (creditMeter < 0) {
      creditMeter = 0;
    }

    if (creditMeter > 200) {
      creditMeter = 200;
    }

    // Every frame the banners drift back by 2 toward 250, 290 and 270 and are clamped there.
    if (this.bannerX1 != 250) {
      this.bannerX1 -= 2;
    }

    if (this.bannerX1 < 250) {
      this.bannerX1 = 250;
    }

    if (this.bannerX2 != 290) {
      this.bannerX2 -= 2;
    }

    if (this.bannerX2 < 290) {
      this.bannerX2 = 290;
    }

    if (this.bannerX3 != 270) {
      this.bannerX3 -= 2;
    }

    if (this.bannerX3 < 270) {
      this.bannerX3 = 270;
    }

    // Keeps the screen underneath animating; onEnter, which must run first, sets previousScreen.
    this.previousScreen.update();
  }
}
