/*
 * Feeds hand-built bodies for the 0xB9, 0xB8 and 0xB7 frames to Ahi.vipMsg, and byte streams
 * ending in trailers to the Ahi readers, then checks the 64-bit values that the text shows. Bodies
 * are written through out into bytes, and take or in hands them over and empties the writer for
 * the next frame. save snapshots every Ahi and player field the tests change, and restore writes
 * them back after each test. Drawn records what a paint call draws, so screens and item text are
 * checked as strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** The 64-bit frames (0xB9, 0xB8, 0xB7) and trailers (AHM1, AHL1, AHI1), and the money line. */
public class WideNumbersTest {

    /** A Graphics over a 240x320 image that also records the strings and images drawn. */
    static final class Drawn extends J2SEDisplayGraphics {
        /**
         * Every drawn string is followed by a newline, so a test can find a whole string by
         * searching for it between newlines.
         */
        final StringBuffer text = new StringBuffer();
        /**
         * Only images drawn through drawRegion are recorded.
         */
        final Vector images = new Vector();

        Drawn() {
            this(new J2SEMutableImage(240, 320));
        }

        private Drawn(J2SEMutableImage m) {
            super(clipped((BufferedImage) m.getImage()), m);
        }

        private static Graphics2D clipped(BufferedImage b) {
            Graphics2D g = (Graphics2D) b.getGraphics();
            // The clip covers the whole 240x320 image before the J2SE graphics wraps it.
            g.setClip(0, 0, b.getWidth(), b.getHeight());
            return g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
            super.drawString(s, x, y, anchor);
        }

        public void drawRegion(Image src, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
            images.addElement(src);
            super.drawRegion(src, sx, sy, w, h, t, x, y, anchor);
        }
    }

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final Hashtable eq = new Hashtable();
    private final Hashtable cat = new Hashtable();
    private final long[] stats = new long[5];
    private final long[] parts = new long[21];
    private long xu;
    private long luong;
    private long level;
    private long point;
    private long mult;
    private boolean money;
    private boolean statsHas;
    private boolean partsHas;
    private int myXu;
    private int myLevel;
    private short myPoints;
    private int turboSpeed;
    private long turboAt;
    private String[] turboLines;

    /** The client's 64-bit state, put back after each test so the other tests see the server's. */
    @Before
    public void save() throws Exception {
        // Entering the room first means the snapshot holds the values the server sent.
        Client.toRoom();
        eq.putAll(Ahi.realEq);
        cat.putAll(Ahi.realCat);
        System.arraycopy(Ahi.realStats, 0, stats, 0, 5);
        System.arraycopy(Ahi.parts, 0, parts, 0, 21);
        xu = Ahi.realXu;
        luong = Ahi.realLuong;
        money = Ahi.realMoney;
        level = Ahi.realLevel;
        point = Ahi.realPoint;
        mult = Ahi.realMult;
        statsHas = Ahi.realStatsHas;
        partsHas = Ahi.partsHas;
        myXu = TerrainMidlet.myInfo.xu;
        myLevel = TerrainMidlet.myInfo.level;
        myPoints = TerrainMidlet.myInfo.freePoints;
        turboSpeed = Ahi.turboSpeed;
        turboAt = Ahi.turboAt;
        turboLines = Ahi.turboLines;
    }

    @After
    public void restore() {
        Ahi.realEq.clear();
        Ahi.realEq.putAll(eq);
        Ahi.realCat.clear();
        Ahi.realCat.putAll(cat);
        System.arraycopy(stats, 0, Ahi.realStats, 0, 5);
        System.arraycopy(parts, 0, Ahi.parts, 0, 21);
        Ahi.realXu = xu;
        Ahi.realLuong = luong;
        Ahi.realMoney = money;
        Ahi.realLevel = level;
        Ahi.realPoint = point;
        Ahi.realMult = mult;
        Ahi.realStatsHas = statsHas;
        Ahi.partsHas = partsHas;
        Ahi.statSeq++;
        TerrainMidlet.myInfo.xu = myXu;
        TerrainMidlet.myInfo.level = myLevel;
        TerrainMidlet.myInfo.freePoints = myPoints;
        Ahi.turboSpeed = turboSpeed;
        Ahi.turboAt = turboAt;
        Ahi.turboLines = turboLines;
    }

    /** The bytes written so far, as a frame body; the writer starts again empty. */
    private byte[] take() {
        // The writer is emptied after copying, so the next frame a test builds starts with no
        // leftover bytes.
        byte[] b = bytes.toByteArray();
        bytes.reset();
        return b;
    }

    private DataInputStream in() {
        return new DataInputStream(new ByteArrayInputStream(take()));
    }

    /** Ten 64-bit stats, all zero but one. */
    private void stats(int k, long v) throws IOException {
        // Index k gets v and the other nine get 0, in the ten-long layout each stats entry uses.
        for (int i = 0; i < 10; i++) {
            out.writeLong(i == k ? v : 0);
        }
    }

    @Test
    public void equipmentMoneyLineShowsTheServers64BitXu() throws Exception {
        Client.open(Strings.equipTitle(), EquipmentScreen.class);
        Client.frames(5);
        Drawn g = new Drawn();
        GameCanvas.currentScreen.paint(g);
        // The int xu is clamped at Integer.MAX_VALUE while the real xu is larger. The money line
        // must show the short form of the real value, followed by the unit and '-'.
        assertEquals(Integer.MAX_VALUE, TerrainMidlet.myInfo.xu);
        assertTrue(Ahi.realXu > Integer.MAX_VALUE);
        String line = Ahi.shortNum(Ahi.realXu) + Strings.xuUnit() + "-";
        assertTrue(g.text.toString(), g.text.toString().indexOf(line) >= 0);
        Client.toRoom();
    }

    @Test
    public void equipStatsFrameKeepsOnlyWideEntries() throws Exception {
        // The 0xB9 body is a clear flag (1 clears the table first), an entry count, then for each
        // entry an int id and ten longs.
        out.writeByte(1);
        out.writeShort(2);
        out.writeInt(900001);
        stats(0, 1234567890L);
        out.writeInt(900002);
        stats(0, 50);
        Ahi.vipMsg(null, new Packet((byte) 0xB9, take()));
        Item it = new Item();
        it.expireTurns = 30;
        it.bonusFlat = new byte[] {100, 0, 0, 0, 0};
        it.index = 900001;
        // The 64-bit value replaces the item's own flat bonus and is shown with dot grouping.
        assertTrue(it.describe(), it.describe().startsWith("M\u00e1u +1.234.567.890."));
        // Byte-sized entries are not kept: the item's own stats show.
        it.index = 900002;
        assertTrue(it.describe(), it.describe().startsWith("M\u00e1u +100."));
        // Without clearFirst the table grows; a truncated frame keeps what it read before.
        out.writeByte(0);
        out.writeShort(2);
        out.writeInt(900003);
        stats(5, -5000000000L);
        out.writeInt(900004);
        // The second entry's id has no longs after it, so the frame ends early. 900003 is kept and
        // 900001 stays, since the flag was 0.
        Ahi.vipMsg(null, new Packet((byte) 0xB9, take()));
        it.index = 900003;
        // Stat index 5 is shown as a percentage, with a leading space and the same label as index
        // 0.
        assertTrue(it.describe(), it.describe().startsWith(" M\u00e1u -5.000.000.000%."));
        it.index = 900001;
        assertTrue(it.describe(), it.describe().startsWith("M\u00e1u +1.234.567.890."));
    }

    @Test
    public void catalogFrameReplacesTheWholeCatalog() throws Exception {
        // The 0xB8 body is an entry count, then for each entry a category byte, a byte, a short
        // item id and ten longs. Here category 4, item 240, has its value at stat index 4.
        out.writeShort(1);
        out.writeByte(4);
        out.writeByte(0);
        out.writeShort(240);
        stats(4, 1234567890L);
        Ahi.vipMsg(null, new Packet((byte) 0xB8, take()));
        Item def = new Item();
        def.category = 4;
        def.itemId = 240;
        assertTrue(def.describeShop(), def.describeShop().indexOf("\u0110\u1ed3ng \u0111\u1ed9i +1.234.567.890") >= 0);
        // A count of 0 replaces the catalog with an empty one, so the shop text becomes empty.
        out.writeShort(0);
        Ahi.vipMsg(null, new Packet((byte) 0xB8, take()));
        assertEquals("", def.describeShop());
    }

    @Test
    public void turboFrameSpeedBigOverridesTheShortAndEmptyTextClearsTheBanner() throws Exception {
        // The 0xB7 body is UTF text, a short speed and an optional int. Here the int 250 overrides
        // the short 40, and the two text lines give two banner lines.
        out.writeUTF("T\u0102NG T\u1ed0C\nX25");
        out.writeShort(40);
        out.writeInt(250);
        Ahi.vipMsg(null, new Packet((byte) 0xB7, take()));
        assertEquals(250, Ahi.speed());
        assertEquals(2, Ahi.turboLines.length);
        // Without the int the short 40 applies, and empty text clears the banner lines to null.
        out.writeUTF("");
        out.writeShort(40);
        Ahi.vipMsg(null, new Packet((byte) 0xB7, take()));
        assertEquals(40, Ahi.speed());
        assertNull(Ahi.turboLines);
        out.writeUTF("");
        // A speed of 0 falls back to the base speed.
        out.writeShort(0);
        Ahi.vipMsg(null, new Packet((byte) 0xB7, take()));
        assertEquals(Ahi.baseSpeed(), Ahi.speed());
    }

    @Test
    public void moneyTrailerIsReadAtTheEndAndDroppedOnceStale() throws Exception {
        PlayerInfo me = TerrainMidlet.myInfo;
        // Two ints come first, then the trailer: the marker int and two longs. readMoney returns
        // the first int and leaves the stream at the second (7), so the trailer is read from the
        // end.
        out.writeInt(Integer.MAX_VALUE);
        out.writeInt(7);
        out.writeInt(0x41484D31);
        out.writeLong(5000000000L);
        out.writeLong(7);
        DataInputStream d = in();
        me.xu = Ahi.readMoney(d);
        assertEquals(7, d.readInt());
        // 5,000,000,000 shows in short form as 5,0b.
        assertEquals("5,0b", Ahi.appXu(new StringBuffer(), me).toString());
        assertEquals("5,0b", Ahi.xuStr(me));
        // A later int that is not the clamped real value means the trailer is stale.
        me.xu = 12345;
        assertEquals("12345", Ahi.appXu(new StringBuffer(), me).toString());
        // xuStr gives the int with dot grouping once the trailer is stale.
        assertEquals("12.345", Ahi.xuStr(me));
    }

    /** [level:u8][7:int16], then the AHL1 trailer with extra longs (a multiplier, then parts). */
    private DataInputStream levelFrame(long lv, long stat0, int extra, long mu) throws IOException {
        // The body is a level byte of 255 and a short 7, then the trailer: marker, level, points
        // 40000, stat 0, and 4 + extra longs, with the first extra long holding mu. Trailers
        // therefore take 60, 68 or 236 bytes for extra 0, 1 or 22.
        out.writeByte(255);
        out.writeShort(7);
        out.writeInt(0x41484C31);
        out.writeLong(lv);
        out.writeLong(40000);
        out.writeLong(stat0);
        for (int i = 0; i < 4 + extra; i++) {
            out.writeLong(i == 4 ? mu : 0);
        }
        return in();
    }

    @Test
    public void levelTrailerIsFoundInEachOfItsThreeLengths() throws Exception {
        PlayerInfo me = TerrainMidlet.myInfo;
        int[] s = {50, 0, 0, 0, 0};
        DataInputStream d = levelFrame(300, 2345000000L, 0, 0);
        me.level = Ahi.readLevel(d);
        assertEquals(7, d.readShort());
        // Short.MAX_VALUE free points stand for the clamped value, so appPoint shows the trailer's
        // 40000.
        me.freePoints = Short.MAX_VALUE;
        assertEquals("300", Ahi.appLevel(new StringBuffer(), me).toString());
        assertEquals("40000", Ahi.appPoint(new StringBuffer(), me).toString());
        // With s[0] at 50, stat 0 shows the trailer's 2,345,000,000 as 2,3b.
        assertEquals("2,3b", Ahi.statStr(s, 0));
        // 68 bytes: a multiplier scales the local change since the trailer.
        me.level = Ahi.readLevel(levelFrame(301, 1000000, 1, 1000));
        // Called once with s[0] at 50 before the change. After raising it to 52 the result, 1,0m,
        // matches 1,000,000 plus 2 × 1000 = 1,002,000.
        Ahi.statStr(s, 0);
        s[0] = 52;
        assertEquals("1,0m", Ahi.statStr(s, 0));
        assertEquals("301", Ahi.appLevel(new StringBuffer(), me).toString());
        // 236 bytes: the multiplier and the 21 parts.
        me.level = Ahi.readLevel(levelFrame(302, 1000000, 22, 1));
        assertEquals("302", Ahi.appLevel(new StringBuffer(), me).toString());
        // An int level that is not the clamped real one shows the int.
        me.level = 9;
        assertEquals("9", Ahi.appLevel(new StringBuffer(), me).toString());
    }

    @Test
    public void hpTrailersGiveTheRealHpAndTheRealDifference() throws Exception {
        // A short of 65535 and a byte 3, then the trailer: the marker and two longs, 2,500,000,000
        // and 3,000,000,000.
        out.writeShort(65535);
        out.writeByte(3);
        out.writeInt(0x41484931);
        out.writeLong(2500000000L);
        out.writeLong(3000000000L);
        DataInputStream d = in();
        FaceSheets p = new FaceSheets();
        p.id = 9;
        p.hp = 100;
        int hp = Ahi.readHp(d);
        byte dw = d.readByte();
        assertEquals(3, dw);
        assertEquals(2000000000, hp);
        // The shown difference, -500.000.000, is 2,500,000,000 minus 3,000,000,000. readHp's int
        // result is 2,000,000,000.
        Ahi.hpUpdate(p, hp, dw);
        assertEquals("-500.000.000", p.hpText);
        // A max of 10,000,000 or more is not shown, nor its '/'.
        assertEquals("2.500.000.000", Ahi.hpMaxApp(Ahi.hpCurApp(new StringBuffer(), p).append('/'), p).toString());
        // Match start: one trailer at the end of the message, by player id.
        out.writeShort(100);
        out.writeShort(200);
        out.writeInt(0x41484931);
        out.writeLong(0);
        for (int i = 0; i < 8; i++) {
            out.writeLong(i == 1 ? 4000000000L : 0);
        }
        d = in();
        assertEquals(100, Ahi.readStartHp(d));
        assertEquals(200, Ahi.readStartHp(d));
        FaceSheets q = new FaceSheets();
        q.id = 1;
        q.hp = 200;
        assertEquals("4.000.000.000", Ahi.hpCurApp(new StringBuffer(), q).toString());
    }
}
