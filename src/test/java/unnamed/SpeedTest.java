/*
 * Measures and checks match speed. shellStepsPerFrame fires a shot and derives shell update steps
 * per frame from the drop in vertical speed. rows paints a screen off screen and reads back pixel
 * rows for comparison. The tests set speed through the fight menu and the settings row, read it
 * back from Settings and Ahi, and check the turbo band painted in the room and the fight. Each
 * test sets Ahi's speed back to 10 or leaves the match before returning to the room.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class SpeedTest {

    static void leaveMatch() throws Exception {
        Client.menu("R\u1eddi tr\u1eadn");
        Client.waitScreen(RoomScreen.class);
    }

    /** Fires a short shot that hits nobody and counts the shell's update steps per frame. */
    static double shellStepsPerFrame(final FightScreen f) throws Exception {
        final FaceSheets me = f.own();
        // Holding key slot 2 raises the aim until the angle reaches 70, giving a steep shot that
        // stays in the air for the frames counted below.
        GameCanvas.keyHeld[2] = true;
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return me.angle >= 70;
            }
        }, 5000);
        GameCanvas.keyHeld[2] = false;
        Client.frames(2);
        FightTest.charge(me, 40);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return f.flying;
            }
        }, 5000);
        Client.frames(2);
        // Speed and tick are taken two frames after launch, so the count starts with the shell
        // already moving.
        int t = GameCanvas.tick, vy = f.shellVY;
        Client.frames(8);
        assertTrue(f.flying);
        // shellVY drops by GRAVITY at each update step, so the drop divided by GRAVITY is the
        // number of steps. Dividing by the ticks elapsed gives steps per frame; a drop of 16 ×
        // GRAVITY over 8 ticks gives 2.
        return (vy - f.shellVY) / (double) FightScreen.GRAVITY / (GameCanvas.tick - t);
    }

    /** Pixel rows y..y+h-1 of the screen as painted now. */
    static int[] rows(BaseScreen s, int y, int h) {
        // getRGB reads h full rows starting at y, with the screen width as scan length, into one
        // array.
        Image img = Image.createImage(GameCanvas.width, GameCanvas.height);
        s.paint(img.getGraphics());
        int[] px = new int[GameCanvas.width * h];
        img.getRGB(px, 0, GameCanvas.width, 0, y, GameCanvas.width, h);
        return px;
    }

    @Test
    public void x2FromTheFightMenuDoublesTheShellStepsIsSavedAndReported() throws Exception {
        Client.toRoom();
        AutoPlay.on = false;
        // A speed of 10 is X1. The other tests show 20 as X2 and 200 as X20.
        Ahi.setSpeed(10);
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        FightScreen f = FightTest.ownTurn();
        Ahi.turboAt = 0; // the room's turbo is over: the chosen speed applies
        double x1 = shellStepsPerFrame(f);

        FightTest.ownTurn();
        Client.menu("T\u1ed0C \u0110\u1ed8 TR\u1eacN: X1");
        Client.choose("X2");
        assertEquals(20, Settings.readInt("speed"));
        double x2 = shellStepsPerFrame(f);
        // The wide band allows for frame timing and still tells X2 apart from X1.
        assertTrue(x1 + " -> " + x2, x2 > 1.6 * x1 && x2 < 2.5 * x1);

        // Back in the room, the stand-in's turbo is twice the speed it was told.
        leaveMatch();
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                // The turbo reported back is 40, twice the chosen 20.
                return Ahi.turboSpeed == 40;
            }
        }, 5000);
        // -1 makes baseSpeed read the stored setting again, so 20 proves that X2 was saved.
        Ahi.speedTenths = -1; // as at the next start: read back from the record store
        assertEquals(20, Ahi.baseSpeed());
        Ahi.setSpeed(10);
        Client.toRoom();
    }

    @Test
    public void settingsSpeedRowWrapsBetweenX20AndX1() throws Exception {
        Client.toRoom();
        Ahi.setSpeed(10);
        Client.open("C\u00e0i \u0111\u1eb7t", ConfigScreen.class);
        while (ConfigScreen.instance.step != 4) {
            Client.press(8);
        }
        // Left from 10 wraps to 200, right from 200 wraps to 10, and a further right gives 20.
        Client.press(4);
        assertEquals(200, Settings.readInt("speed"));
        Client.press(6);
        assertEquals(10, Settings.readInt("speed"));
        Client.press(6);
        assertEquals(20, Ahi.baseSpeed());
        Ahi.setSpeed(10);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        assertTrue(GameCanvas.currentScreen instanceof RoomScreen);
    }

    @Test
    public void enteringTheRoomShowsTheTurboBandAndTheFightItsFirstLine() throws Exception {
        Client.toRoom();
        // Cleared so the wait only passes on lines sent when the room is entered again.
        Ahi.turboLines = null;
        Client.open("C\u00e0i \u0111\u1eb7t", ConfigScreen.class);
        Client.press(GameCanvas.KEY_RIGHT_SOFT);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return Ahi.turboLines != null;
            }
        }, 5000);
        assertTrue(Ahi.turboSpeed > Ahi.baseSpeed());
        assertEquals(Ahi.turboSpeed, Ahi.speed());
        // Pixel 1 of row 1 has the band colour, so the turbo band is painted in the room.
        assertEquals(0x16476A, rows(RoomScreen.instance, 1, 1)[1] & 0xFFFFFF);

        AutoPlay.on = false;
        Client.press(GameCanvas.KEY_LEFT_SOFT);
        FightScreen f = FightTest.ownTurn();
        // The info line is captured while turbo runs. Ending the turbo must change those pixels.
        int[] line = rows(f, Ahi.FIGHT_INFO_Y, 16);
        Ahi.turboAt = 0;
        assertFalse(Arrays.equals(line, rows(f, Ahi.FIGHT_INFO_Y, 16)));
        leaveMatch();
        Client.toRoom();
    }
}
