package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** AhiVip: an 'SKR3' pack built here, parsed, cached through the 0xBD reply and drawn. */
public class VipPackTest {

    private AhiVip[] packs;
    private long[] usedAt;
    private long[] askedAt;
    private boolean[] none;

    @Before
    public void save() throws Exception {
        Client.toRoom();
        packs = (AhiVip[]) AhiVip.packs.clone();
        usedAt = (long[]) AhiVip.usedAt.clone();
        askedAt = (long[]) AhiVip.askedAt.clone();
        none = (boolean[]) AhiVip.none.clone();
    }

    @After
    public void restore() {
        System.arraycopy(packs, 0, AhiVip.packs, 0, packs.length);
        System.arraycopy(usedAt, 0, AhiVip.usedAt, 0, usedAt.length);
        System.arraycopy(askedAt, 0, AhiVip.askedAt, 0, askedAt.length);
        System.arraycopy(none, 0, AhiVip.none, 0, none.length);
    }

    static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", b);
        return b.toByteArray();
    }

    /**
     * Slot table (8x8 parts at 0,0 for sub type 0), a 32x32 atlas unless left out, and one op of
     * kind 6 (a clip above the head, in front) over an 8x8 animation image, with a lift of -2.
     */
    static byte[] pack(boolean atlas) throws IOException {
        ByteArrayOutputStream tb = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tb);
        t.writeShort(252);
        for (int e = 0; e < 42; e++) {
            t.writeShort(0);
            t.writeShort(0);
            t.writeShort(8);
            t.writeShort(8);
            t.writeShort(0);
            t.writeShort(0);
        }
        byte[] op = new byte[3 + 27];
        op[0] = 'F';
        op[1] = 3;
        op[2] = 1;
        op[3] = 6;
        op[5] = 2;
        byte[] params = {8, 8, 1, 1, -2, 0, 1};
        for (int i = 0; i < params.length; i++) {
            op[6 + i * 2] = (byte) (params[i] < 0 ? -1 : 0);
            op[7 + i * 2] = params[i];
        }
        byte[][] blocks = {tb.toByteArray(), png(32, 32), op, png(8, 8)};
        int[] ids = {0, atlas ? 1 : 2, 6, 10};
        ByteArrayOutputStream pb = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pb);
        p.writeBytes("SKR3");
        p.writeShort(0);
        p.writeByte(blocks.length);
        for (int i = 0; i < blocks.length; i++) {
            p.writeByte(ids[i]);
            p.writeInt(blocks[i].length);
        }
        for (int i = 0; i < blocks.length; i++) {
            p.write(blocks[i]);
        }
        return pb.toByteArray();
    }

    /** The server's 0xBD reply: [packId:int16][len:int32][pack]. */
    static void reply(int id, byte[] pack) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(id);
        d.writeInt(pack.length);
        d.write(pack);
        AhiVip.onMsg(null, new Packet((byte) 0xBD, b.toByteArray()));
    }

    static Actor wearing(int itemId) {
        Actor a = new Actor();
        a.slots[4] = new Item();
        a.slots[4].itemId = (short) itemId;
        return a;
    }

    @Test
    public void packIsParsedCachedAndDrawnInLayers() throws Exception {
        reply(950, pack(true));
        AhiVip c = AhiVip.packs[950];
        assertEquals(252, c.table.length);
        assertEquals(32, c.atlasWidth);
        assertEquals(1, c.animImages.length);
        assertEquals(-2, c.layerOps[0][7]);
        WideNumbersTest.Drawn g = new WideNumbersTest.Drawn();
        AhiVip.paint(wearing(1950), g, 0, 4, 100, 100);
        assertTrue(g.images.contains(c.atlas));
        assertTrue(g.images.contains(c.animImages[0]));
        // Without the atlas the pack is refused, marked as none, and the plain body is drawn.
        reply(951, pack(false));
        assertNull(AhiVip.packs[951]);
        assertTrue(AhiVip.none[951]);
        g = new WideNumbersTest.Drawn();
        AhiVip.paint(wearing(1951), g, 0, 4, 100, 100);
        assertFalse(g.images.contains(c.atlas));
    }

    @Test
    public void atMostSixPacksStayAndTheLeastRecentlyUsedGoes() throws Exception {
        for (int k = 0; k < AhiVip.MAXSET; k++) {
            AhiVip.packs[k] = null;
        }
        byte[] pack = pack(true);
        long old = System.currentTimeMillis() - 60000;
        for (int k = 0; k < 6; k++) {
            reply(960 + k, pack);
            AhiVip.usedAt[960 + k] = old + k;
        }
        // A use makes 960 the most recent, so 961 is now the least recently used.
        assertNotNull(AhiVip.get(960));
        reply(966, pack);
        int resident = 0;
        for (int k = 0; k < AhiVip.MAXSET; k++) {
            resident += AhiVip.packs[k] != null ? 1 : 0;
        }
        assertEquals(6, resident);
        assertNull(AhiVip.packs[961]);
        assertNotNull(AhiVip.packs[960]);
        assertNotNull(AhiVip.packs[966]);
    }
}
