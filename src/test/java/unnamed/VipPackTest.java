package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import coreLG.TerrainMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** AhiVip: the stand-in's 'SKR3' pack for the player's VIP item, parsed, cached and drawn. */
public class VipPackTest {

    private AhiVip[] packs;
    private long[] usedAt;
    private long[] askedAt;
    private boolean[] none;

    @Before
    public void save() throws Exception {
        Client.toRoom();
        packs = AhiVip.packs.clone();
        usedAt = AhiVip.usedAt.clone();
        askedAt = AhiVip.askedAt.clone();
        none = AhiVip.none.clone();
    }

    @After
    public void restore() {
        System.arraycopy(packs, 0, AhiVip.packs, 0, packs.length);
        System.arraycopy(usedAt, 0, AhiVip.usedAt, 0, usedAt.length);
        System.arraycopy(askedAt, 0, AhiVip.askedAt, 0, askedAt.length);
        System.arraycopy(none, 0, AhiVip.none, 0, none.length);
    }

    /** The pack the stand-in answers a 0xBD request for pack 0 with, read on a connection of its own. */
    static byte[] serverPack() throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("server.port").intValue());
        try {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeByte(0xBD);
            out.writeInt(2);
            out.writeShort(0);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int cmd = in.readUnsignedByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (cmd == 0xBD) {
                    return Arrays.copyOfRange(body, 6, body.length);
                }
            }
        } finally {
            s.close();
        }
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

    @Test
    public void thePlayersPackIsAskedForParsedCachedAndDrawnInLayers() throws Exception {
        AhiVip.packs[0] = null;
        AhiVip.askedAt[0] = 0;
        final Actor me = TerrainMidlet.myInfo.actor;
        assertEquals(1000, me.slots[4].itemId);
        Ahi.equipPaint(me, new WideNumbersTest.Drawn(), 0, 4, 100, 100);
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return AhiVip.packs[0] != null;
            }
        }, 5000);
        AhiVip c = AhiVip.packs[0];
        assertEquals(10 * 252, c.table.length);
        assertEquals(7 * 32, c.atlasWidth);
        assertEquals(1, c.animImages.length);
        assertEquals(1, c.layerOps[0][0]);
        WideNumbersTest.Drawn g = new WideNumbersTest.Drawn();
        Ahi.equipPaint(me, g, 0, 4, 100, 100);
        assertTrue(g.images.contains(c.atlas));
        assertTrue(g.images.contains(c.animImages[0]));
        // Without the atlas (block 1 listed as block 2) the pack is refused, marked as none.
        byte[] pack = serverPack();
        pack[12] = 2;
        reply(951, pack);
        assertNull(AhiVip.packs[951]);
        assertTrue(AhiVip.none[951]);
    }

    @Test
    public void atMostSixPacksStayAndTheLeastRecentlyUsedGoes() throws Exception {
        // The room draws the player's VIP body: once its pack is in, none is on the way, and the
        // stamps keep the room from asking again while the cache is filled here.
        Client.waitFor(new Client.Check() {
            public boolean ok() {
                return AhiVip.packs[0] != null;
            }
        }, 20000);
        for (int k = 0; k < AhiVip.MAXSET; k++) {
            AhiVip.packs[k] = null;
            AhiVip.askedAt[k] = System.currentTimeMillis();
        }
        byte[] pack = serverPack();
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
