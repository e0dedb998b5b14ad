package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * VIP body renderer. Packs are requested from the server on demand (message 0xBD) and
 * decoded from an 'SKR3' container: block 0 slot table, block 1 atlas image, block 6
 * layer program, blocks 10+ animation images. Without a pack the actor falls back to
 * {@link Actor#ahiPaint}.
 */
public final class AhiVip {

    /** Number of pack ids (item ids 1000..1999). */
    static final int MAXSET = 1000;
    /** Keep at most this many packs resident; LRU-evict beyond it. */
    static final int KEEP = 6;

    short[] table;                          // slot table, 6 shorts per entry
    Image atlas;
    int atlasWidth;
    int atlasHeight;
    int[][] layerOps;                       // layer program, one 27-byte op per row:
                                            //  [0]=kind 1..6, [1]=anim image index,
                                            //  [2]=flags (1 behind, 2 in front, 4 alternate pass, 8 split)
                                            //  [3..14]=12 signed 16-bit params
    Image[] animImages;
    int[] animWidths;
    int[] animHeights;

    /** Frame width / height per level. */
    static final int[] frameWidths = {24, 24, 24, 30, 24, 24, 29, 32, 24, 24, 32, 40, 32, 32};
    static final int[] frameHeights = {24, 24, 24, 32, 24, 24, 24, 32, 24, 24, 32, 32, 28, 28};

    /** 65-entry quarter sine table scaled to 1024 over 256 steps; cos(a) = sin(a + 64). */
    static final int[] sineTable = {0, 25, 50, 75, 100, 125, 150, 175, 200, 224, 249, 273, 297, 321, 345, 369, 392, 415, 438,
            460, 483, 505, 526, 548, 569, 590, 610, 630, 650, 669, 688, 706, 724, 742, 759, 775, 792, 807, 822, 837,
            851, 865, 878, 891, 903, 915, 926, 936, 946, 955, 964, 972, 980, 987, 993, 999, 1004, 1009, 1013, 1016,
            1019, 1021, 1023, 1024, 1024};

    /** Phase cycle 0,1,2,1 for the alternate rows of slot 4. */
    static final int[] phaseTable = {0, 1, 2, 1};

    /** Milliseconds per animation tick. */
    static final int TICK_MS = 70;

    /**
     * All four arrays share one index: the item id minus 1000, as paint computes it.
     */
    static final AhiVip[] packs = new AhiVip[MAXSET];
    /** last request time per id → re-ask window. */
    static final long[] askedAt = new long[MAXSET];
    /** last use time per id → LRU eviction order. */
    static final long[] usedAt = new long[MAXSET];
    /** server had no pack or the pack failed to decode → longer re-ask window. */
    static final boolean[] none = new boolean[MAXSET];

    private AhiVip() {}

    /**
     * Cached only. A miss requests it once per re-ask window and stays vanilla meanwhile.
     * Also stamps use for the LRU.
     */
    static AhiVip get(int id) {
        // Ids outside 0..999 are never cached nor requested.
        if (id < 0 || id >= MAXSET) return null;
        final long now = System.currentTimeMillis();
        final AhiVip v = packs[id];
        if (v != null) { usedAt[id] = now; return v; }
        // askedAt 0 means never asked. A pack the server lacks is re-asked after 120 s, any other
        // miss after 15 s.
        final long ttl = none[id] ? 120000L : 15000L;
        if (askedAt[id] == 0 || now - askedAt[id] > ttl) {
            askedAt[id] = now;
            try {
                // (byte) -67 is 0xBD as a signed byte; onMsg matches the same value.
                final Packet q = new Packet((byte) -67);
                q.writeStream().writeShort(id);
                // A failed send is swallowed; askedAt is already stamped, so the retry waits a
                // full window.
                Ahi.send(q);
            } catch (final Throwable ignored) {
            }
        }
        // A miss returns null at once; the reply lands later through onMsg.
        return null;
    }

    /** 0xBD reply. Wire: int16 id, int32 len (<= 0 = none), bytes pack. */
    public static void onMsg(Session s, Packet p) {
        if (p == null || p.command != -67) return;
        try {
            final DataInputStream i = p.readStream();
            final short id = i.readShort();
            final int len = i.readInt();
            if (id < 0 || id >= MAXSET) return;
            if (len <= 0) { none[id] = true; return; } // server has no pack
            // Rejects a length larger than the bytes left before allocating the buffer.
            if (len > i.available()) return;             // length beyond the packet body
            final byte[] data = new byte[len];
            i.readFully(data);
            AhiVip v = null;
            // A pack whose images cannot be decoded counts as broken, like one parse rejects.
            try { v = parse(data); } catch (final Exception e) { }
            if (v == null) { none[id] = true; return; }  // broken/partial pack → vanilla
            none[id] = false;
            // Evicts before storing, so the incoming pack is neither counted nor chosen.
            evict();                                     // cap resident packs
            packs[id] = v;
            usedAt[id] = System.currentTimeMillis();
        } catch (final Throwable ignored) {
        }
    }

    /** LRU-evict the oldest resident pack once KEEP are resident. */
    static void evict() {
        int resident = 0, oldest = -1;
        long oldestT = Long.MAX_VALUE;
        for (int k = 0; k < MAXSET; k++) {
            if (packs[k] == null) continue;
            resident++;
            if (usedAt[k] < oldestT) { oldestT = usedAt[k]; oldest = k; }
        }
        // At most one pack goes per call, and only after 10 s unused, so residency can exceed KEEP
        // for a while.
        if (resident >= KEEP && oldest >= 0
                && System.currentTimeMillis() - oldestT > 10_000L) {  // grace for in-use packs
            // Clearing askedAt lets the next get re-request it immediately.
            packs[oldest] = null; askedAt[oldest] = 0;
        }
    }

    /**
     * Parse a self-contained VIP pack. Returns null when the header, the slot table
     * or the atlas is missing.
     */
    static AhiVip parse(byte[] pack) throws IOException {
        // Header: 'SKR3', two skipped bytes, entry count at offset 6, then n directory entries of
        // id byte plus int32 length, then the blocks in directory order.
        if (pack.length < 8 || pack[0] != 'S' || pack[1] != 'K' || pack[2] != 'R' || pack[3] != '3') return null;
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(pack));
        in.skipBytes(6);
        final int n = in.readUnsignedByte();
        final int[] ids = new int[n];
        final int[] lens = new int[n];
        for (int k = 0; k < n; k++) {
            ids[k] = in.readUnsignedByte();
            lens[k] = in.readInt();
            // Each length is capped only by the pack size; the read loop checks what is actually
            // left.
            if (lens[k] < 0 || lens[k] > pack.length) return null;
        }
        final AhiVip s = new AhiVip();
        final byte[][] anim = new byte[32][];
        for (int k = 0; k < n; k++) {
            // A truncated block rejects the whole pack.
            if (lens[k] > in.available()) return null;
            final byte[] b = new byte[lens[k]];
            in.readFully(b);
            switch (ids[k]) {
                case 0: {
                    // Block 0 is a uint16 count followed by that many int16 values.
                    final DataInputStream t = new DataInputStream(new ByteArrayInputStream(b));
                    final int m = t.readUnsignedShort();
                    s.table = new short[m];
                    for (int j = 0; j < m; j++) s.table[j] = t.readShort();
                    break;
                }
                case 6: {
                    // A block 6 without the 'F', 3 header is ignored, leaving the pack with no
                    // layers.
                    if (b.length < 3 || b[0] != 'F' || b[1] != 3) break;
                    final int cnt = b[2] & 0xff;
                    s.layerOps = new int[cnt][15];
                    for (int q = 0; q < cnt; q++) {
                        final int r = 3 + q * 27;
                        // A short block stops here; the remaining rows stay zero, and kind 0 is
                        // skipped by layers.
                        if (r + 27 > b.length) break;
                        s.layerOps[q][0] = b[r] & 0xff;
                        s.layerOps[q][1] = b[r + 1] & 0xff;
                        s.layerOps[q][2] = b[r + 2] & 0xff;
                        // The short cast sign-extends the big-endian pair, e.g. 0xFF 0xFE gives
                        // -2.
                        for (int p = 0; p < 12; p++) s.layerOps[q][3 + p] = (short)
                                (((b[r + 3 + p * 2] & 0xff) << 8) | (b[r + 4 + p * 2] & 0xff));
                    }
                    break;
                }
                // Only ids 1 and 10..31 are kept; a repeated id keeps its last block.
                default: { if ((ids[k] == 1 || ids[k] >= 10) && ids[k] < 32 && b.length > 0) anim[ids[k]] = b; }
            }
        }
        // Slot table and atlas are mandatory; everything else is optional.
        if (s.table == null || anim[1] == null) return null;
        int above = 0;
        while (10 + above < 32 && anim[10 + above] != null) above++;
        // Image.createImage throws on undecodable bytes, and that exception leaves parse.
        s.atlas = Image.createImage(anim[1], 0, anim[1].length);
        s.atlasWidth = s.atlas.getWidth();
        s.atlasHeight = s.atlas.getHeight();
        s.animImages = new Image[above];
        s.animWidths = new int[above];
        s.animHeights = new int[above];
        for (int k = 0; k < above; k++) {
            s.animImages[k] = Image.createImage(anim[10 + k], 0, anim[10 + k].length);
            s.animWidths[k] = s.animImages[k].getWidth();
            s.animHeights[k] = s.animImages[k].getHeight();
        }
        // An empty program makes the layer loop run zero times.
        if (s.layerOps == null) s.layerOps = new int[0][];
        return s;
    }

    /**
     * Paints the VIP body: back layers, slots 0 and 4, face, slots 1..3, front layers.
     * Any failure → vanilla ahiPaint.
     */
    public static void paint(Actor a, Graphics g, int dir, int frame, int x, int y) {
        AhiVip c = null;
        byte m = -1;
        try {
            final Item[] slots = a.slots;
            if (slots != null && slots.length > 4 && slots[4] != null) {
                final short id = slots[4].itemId;
                // Only slot 4 items 1000..1999 select a pack; level 0..9 matches the range part
                // accepts.
                if (id >= 1000 && id < 2000) {
                    m = slots[4].subType;
                    if (m >= 0 && m <= 9) c = AhiVip.get(id - 1000);
                }
            }
        } catch (final Throwable ignored) {
            c = null;
        }
        // This also covers a failed lookup, since the catch resets c.
        if (c == null) {                 // no pack / not fetched → vanilla body
            a.ahiPaint(g, dir, frame, x, y);
            return;
        }
        // per-actor phase offset so several VIP actors don't animate in sync
        final int tick = AhiVip.tick();
        // Seed is 0..255, taken after shifting out the low three bits.
        final int seed = (System.identityHashCode(a) >>> 3) & 0xFF;
        try {
            // Painter's order: each call covers the earlier ones. An exception stops the remaining
            // calls but keeps what was already drawn.
            layers(g, c, m, x, y, tick, dir, false, seed, 0);    // layers behind the body
            part(g, c, m, 0, frame, tick, seed, x, y, dir);
            part(g, c, m, 4, frame, tick, seed, x, y, dir);
            // dir goes straight through as the drawRegion transform and frame as the face row.
            AhiVip.face(g, m, dir, frame, x, y);
            part(g, c, m, 1, frame, tick, seed, x, y, dir);
            part(g, c, m, 2, frame, tick, seed, x, y, dir);
            part(g, c, m, 3, frame, tick, seed, x, y, dir);
            layers(g, c, m, x, y, tick, dir, true, seed, 0);     // layers in front of the body
        } catch (final Throwable ignored) {
            // a broken attachment must never take the VIP body down with it
        }
    }

    /** Face row (0..9) from the shared face sheet of the given level. */
    static void face(Graphics g, int magic, int transform, int row, int x, int y) {
        final Image[] sheets = FaceSheets.sheets;
        if (sheets == null || magic < 0 || magic >= sheets.length || sheets[magic] == null || row < 0) return;
        final Image sheet = sheets[magic];
        final int w = sheet.getWidth();
        // The sheet holds 10 equal rows stacked vertically; e.g. 245 px tall gives 24 px rows and
        // 5 unused pixels.
        final int h = sheet.getHeight() / 10;
        // Rows past the sheet are skipped rather than handed to drawRegion.
        if (h <= 0 || (row + 1) * h > sheet.getHeight()) return;
        g.drawRegion(sheet, 0, row * h, w, h, transform, x, y, 33); // 33 = HCENTER|BOTTOM
    }

    /** Animation tick counter. */
    static int tick() {
        // Masked to 30 bits so it stays non-negative, keeping tick plus seed non-negative; it
        // wraps after about 870 days.
        return (int) ((System.currentTimeMillis() / TICK_MS) & 0x3FFFFFFFL);
    }

    /** sin over 0..255 (quadrant mirror of the table), scaled to 1024; cos = sin @+64. */
    static int sineValue(int a) {
        // Masking wraps any input, negative included, so callers pass ang + 64 unreduced.
        a &= 0xff;
        // E.g. 100 gives table[28] = 650, 200 gives -table[56] = -1004, 128 gives 0.
        if (a < 64) return sineTable[a];
        if (a < 128) return sineTable[128 - a];
        if (a < 192) return -sineTable[a - 128];
        return -sineTable[256 - a];
    }

    /**
     * frame index = ((tick + seed) / cadence) % (frames + extra); returns -1 when it
     * lands past the real frames. With extra=0 this is the plain counter.
     */
    static int frameIndex(int tick, int seed, int frames, int cadence, int extra) {
        // Negative extra counts as 0; frames <= 0 always yields -1.
        int total = frames + (extra > 0 ? extra : 0);
        if (total < 1) total = 1;
        // E.g. frames 4, extra 2, cadence 3: tick+seed 20 gives 6 % 6 = 0, frame 0; 14 gives 4,
        // hidden (-1).
        final int i = ((tick + seed) / (cadence > 0 ? cadence : 1)) % total;
        return i < frames ? i : -1;
    }

    /**
     * Draw a region of an image when it lies fully inside the image, optionally mirrored.
     */
    static void drawClip(Graphics g, Image art, int artW, int artH, int sx, int sy, int cw, int ch, int px, int py, boolean flip) {
        if (art == null || cw <= 0 || ch <= 0 || sx < 0 || sy < 0) return;
        // Regions reaching past the image are skipped, not clipped; drawRegion throws
        // IllegalArgumentException for them.
        if (sx + cw > artW || sy + ch > artH) return;
        // Transform 2 is Sprite.TRANS_MIRROR.
        g.drawRegion(art, sx, sy, cw, ch, flip ? 2 : 0, px, py, 20); // 20 = TOP|LEFT
    }

    /**
     * Draw one frame from the pack's animation image {@code asset}.
     */
    static void drawAnimFrame(Graphics g, AhiVip c, int asset, int sx, int sy, int cw, int ch, int px, int py, boolean flip) {
        // The asset index comes from pack data and may exceed the decoded images.
        if (asset < 0 || asset >= c.animImages.length) return;
        drawClip(g, c.animImages[asset], c.animWidths[asset], c.animHeights[asset], sx, sy, cw, ch, px, py, flip);
    }

    /**
     * Phase for the alternate rows of slot 4: steps through 0,1,2,1 every 3 ticks,
     * offset by the actor seed.
     */
    static int phaseIndex(int seed, int tick) {
        // E.g. seed 5: tick 9 gives (3+5)&3 = 0, phase 0; tick 12 gives 9&3 = 1, phase 1.
        return phaseTable[((tick / 3) + (seed & 7)) & 3];
    }

    /**
     * Draws one body slot from the atlas. Each table entry is sx, sy, w, h, offX, offY;
     * slot 4 may switch to an alternate row by phase when that row is present.
     */
    static void part(Graphics g, AhiVip c, int magic, int slot, int row, int tick, int seed, int cx, int cy, int dir) {
        if (c.table == null || c.atlas == null || row < 0 || row >= 6 || magic < 0 || magic > 9) return;
        // Each level owns 252 shorts: 7 slots (0..4 plus alternates 5 and 6) × 6 rows × 6 values;
        // e.g. level 2, slot 1, row 3 starts at 504 + 9*6 = 558.
        final int base = magic * 252;
        final int phase = (slot == 4) ? phaseIndex(seed, tick) : 0;
        // Phase 1 or 2 reads alternate slot 5 or 6 instead of slot 4.
        int idx = (slot == 4 && phase > 0) ? base + ((4 + phase) * 6 + row) * 6 : base + (slot * 6 + row) * 6;
        // Falls back to the plain slot 4 entry when the alternate is absent or has width <= 0.
        if (slot == 4 && phase > 0 && (idx + 2 >= c.table.length || c.table[idx + 2] <= 0)) idx = base + (slot * 6 + row) * 6;
        if (idx + 5 >= c.table.length) return;
        final short sx = c.table[idx], sy = c.table[idx + 1], sw = c.table[idx + 2], sh = c.table[idx + 3];
        final short offX = c.table[idx + 4], offY = c.table[idx + 5];
        // When mirrored (dir 2), x is measured from the frame's right edge, keeping offX on the
        // same body side; e.g. frame 24, cx 100, offX 3, width 10 gives 91 normally, 99 mirrored.
        final int frontX = (dir == 2) ? cx + (frameWidths[magic] / 2) - offX - sw : cx - (frameWidths[magic] / 2) + offX;

        // The frame's bottom edge sits on cy.
        drawClip(g, c.atlas, c.atlasWidth, c.atlasHeight, sx, sy, sw, sh, frontX,
                cy - frameHeights[magic] + offY, dir == 2);
    }

    /**
     * Runs the pack's layer program. front=false draws the layers behind the body,
     * front=true those in front of it; pass != 0 only runs ops flagged 4.
     */
    static void layers(Graphics g, AhiVip c, int magic, int x, int y, int tick, int dir, boolean front, int seed, int pass) {
        // Levels 0..13 match the length of the frame tables.
        if (c.layerOps == null || c.animImages == null || magic < 0 || magic > 13) return;
        final int fw = frameWidths[magic];
        final int fh = frameHeights[magic];
        // ox and oy are how far the frame exceeds 24×24; e.g. level 11 (40×32) gives ox 8, oy 8,
        // widening and raising attachments.
        final int ox = (fw - 24) / 2;
        final int oy = fh - 24;
        final int facing = dir == 2 ? 1 : -1;
        for (int li = 0; li < c.layerOps.length; li++) {
            final int[] p = c.layerOps[li];
            if (p == null) continue;
            final int kind = p[0];
            final int flags = p[2];
            final int asset = p[1];
            // pass != 0 keeps only flag-4 ops; paint always passes 0.
            if (kind < 1 || kind > 6 || (pass != 0 && (flags & 4) == 0) || asset >= c.animImages.length) continue;
            final boolean split = (flags & 8) != 0;
            // Split ops run in both passes; others need flag 1 to draw behind and flag 2 in front,
            // and both flags draw twice.
            if (!split && (front ? (flags & 2) == 0 : (flags & 1) == 0)) continue;
            final int animH = c.animHeights[asset];
            if (kind == 1) {                                           // framed clip at the feet
                int cw = p[3];
                int ch = p[4];
                final int frames = p[5];
                final int cadence = p[6];
                int offY = p[7];
                final int bigW = p[8];
                final int bigH = p[9];
                final int bigOffY = p[10];
                final int extra = p[11];
                int sy = 0;
                // The large variant row sits right below the normal row in the image and is used
                // only for frames wider than 30.
                if (fw > 30 && bigW > 0 && bigH > 0 && animH >= ch + bigH) {  // large body variant row
                    sy = ch;
                    cw = bigW;
                    ch = bigH;
                    offY = bigOffY;
                }
                final int fi = frameIndex(tick, seed, frames, cadence, extra);
                if (fi >= 0) {
                    // Centered on x with the clip's bottom at y + offY.
                    drawAnimFrame(g, c, asset, fi * cw, sy, cw, ch, x - cw / 2, y + offY - ch, false);
                }
            } else if (kind == 2) {                                    // framed clip, split into halves
                int cw = p[3];
                int ch = p[4];
                final int frames = p[5];
                final int cadence = p[6];
                final int offY = p[7];
                final int bigW = p[8];
                final int bigH = p[9];
                final int extra = p[10];
                int sy = 0;
                if (fw > 30 && bigW > 0 && bigH > 0 && animH >= ch + bigH) {
                    sy = ch;
                    cw = bigW;
                    ch = bigH;
                }
                final int fi = frameIndex(tick, seed, frames, cadence, extra);
                if (fi >= 0) {
                    // An odd height gives the extra row to the lower half.
                    final int half = ch / 2;
                    final int top = y + offY - half;
                    if (split) {
                        if (!front) {                                  // upper half behind
                            drawAnimFrame(g, c, asset, fi * cw, sy, cw, half, x - cw / 2, top, false);
                        } else {                                       // lower half in front
                            drawAnimFrame(g, c, asset, fi * cw, sy + half, cw, ch - half,
                                    x - cw / 2, top + half, false);
                        }
                    } else {
                        drawAnimFrame(g, c, asset, fi * cw, sy, cw, ch, x - cw / 2, top, false);
                    }
                }
            } else if (kind == 3) {
                particles(g, c, asset, p, li, fw, fh, ox, oy, x, y, tick, seed, front, split);
            } else if (kind == 4) {                                    // side attachment, fixed or orbiting
                int cw = p[3];
                int ch = p[4];
                final int frames = p[5];
                final int cadence = p[6];
                int dist = p[7];
                int lift = p[8];
                final int bobAmp = p[9];
                final int bobPeriod = Math.max(1, p[10]);
                final int altW = p[11];
                final int altH = p[12];
                final int side = p[13];
                final int speed = p[14];
                // Plain modulo: unlike frameIndex there are no hidden slots.
                final int fi = (tick + seed) / Math.max(1, cadence) % Math.max(1, frames);
                // The bob angle maps the period onto 0..255; e.g. period 20, amp 4, position 5
                // gives angle 64, so 1024*4 >> 10 = 4.
                final int bob = sineValue((tick + seed) % bobPeriod * 256 / bobPeriod) * bobAmp >> 10;
                int sy = 0;
                if (pass != 0 && altW > 0 && altH > 0 && animH >= ch + altH) {
                    sy = ch;
                    cw = altW;
                    ch = altH;
                    dist = dist / 2 + 2;
                    lift = lift * 2 / 3;
                }
                int px;
                int py;
                boolean flip;
                if (side == 2) {                                       // orbit: behind when sin <= 0
                    final int ang = (tick * speed / 16 + seed) & 0xff;
                    final int sin = sineValue(ang);
                    // The half of the orbit with sin > 0 draws in the front pass, the rest behind.
                    if ((sin > 0) != front) continue;
                    px = x + (sineValue(ang + 64) * (dist + ox) >> 10);
                    py = y - lift - oy + (sin * 3 >> 10) + bob;
                    flip = sin <= 0;
                } else {                                               // 0 = behind the facing, 1 = ahead
                    px = x + (side == 0 ? -facing : facing) * (dist + ox);
                    py = y - lift - (pass != 0 ? 0 : oy) + bob;
                    flip = facing > 0;
                    // For split ops side 1 draws only in front and any other side only behind.
                    if (!split && (front ? (flags & 2) == 0 : (flags & 1) == 0) || split && front != (side == 1)) {
                        continue;
                    }
                }
                drawAnimFrame(g, c, asset, fi * cw, sy, cw, ch, px - cw / 2, py - ch / 2, flip);
            } else if (kind == 5) {                                    // ring of up to 8 orbiting copies
                final int cw = p[3];
                final int ch = p[4];
                final int frames = p[5];
                // Count is clamped to 1..8 copies.
                final int count = Math.max(1, Math.min(8, p[6]));
                final int radiusX = p[7];
                final int radiusY = p[8];
                final int lift = p[9];
                final int speed = p[10];
                final int cadence = p[11];
                final int flipBack = p[12];
                final int rx = radiusX + ox;
                final int rise = lift + oy;
                for (int k = 0; k < count; k++) {
                    // Copies are spaced 256 / count apart, e.g. count 4 gives 0, 64, 128, 192.
                    final int ang = (tick * speed / 16 + k * 256 / count + seed) & 0xff;
                    final int sin = sineValue(ang);
                    if ((sin > 0) == front) {
                        final int px = x + (sineValue(ang + 64) * rx >> 10);
                        drawAnimFrame(g, c, asset,
                                (tick / Math.max(1, cadence) + k * 3) % Math.max(1, frames) * cw, 0, cw, ch,
                                px - cw / 2, y - rise + (sin * radiusY >> 10) - ch / 2,
                                flipBack == 1 && sin <= 0);
                    }
                }
            } else {                                                   // bobbing clip above the head
                final int cw = p[3];
                final int ch = p[4];
                final int frames = p[5];
                final int cadence = p[6];
                final int lift = p[7];
                final int bobAmp = p[8];
                final int bobPeriod = Math.max(1, p[9]);
                // p[10] adds hidden slots after the real frames.
                final int fi = frameIndex(tick, seed, frames, cadence, p[10]);
                if (fi >= 0) {
                    final int bob = sineValue((tick + seed) % bobPeriod * 256 / bobPeriod) * bobAmp >> 10;
                    drawAnimFrame(g, c, asset, fi * cw, 0, cw, ch, x - cw / 2,
                            y - fh - lift - ch + bob, false);
                }
            }
        }
    }

    /** Particle layer (kind 3): up to 24 particles moving by one of the modes below. */
    static void particles(Graphics g, AhiVip c, int imgIdx, int[] p, int di, int fw, int fh, int ox, int oy,
            int pvx, int pvy, int tick, int seed, boolean front, boolean split) {
        final int cw = p[3], ch = p[4];
        final int frames = Math.max(1, p[5]);
        // Clamped to 0..24 particles; a non-positive count draws none.
        final int perBob = Math.max(0, Math.min(24, p[6]));
        final int sub = p[7], spreadX = p[8], spreadY = p[9], bobDiv = Math.max(8, p[10]), speed = p[11], framePer = p[12];
        // At least 1 so every modulo below has a positive divisor; mx is non-negative for these
        // ranges, so the remainders are too.
        final int landX = Math.max(1, spreadX + ox), landY = Math.max(1, spreadY + oy);
        for (int dr = 0; dr < perBob; dr++) {
            final int mx = dr * 7919 + seed * 31 + di * 1237;           // per-particle hash
            // Period spans bobDiv..bobDiv+22 with bobDiv at least 8, so tq stays within 0..255.
            final int period = bobDiv + (mx % 23);
            final int local = (tick + mx) % period;
            final int tq = local * 256 / period;
            // span falls in pvx - landX .. pvx + landX.
            final int span = pvx + (mx >> 3) % (2 * landX + 1) - landX;
            boolean side = (dr & 1) == 1;
            boolean looping = false;
            int cx, cy;
            if (sub == 0) {                                            // drifting down
                cx = span + (sineValue(tq * 2 + dr * 40) * 3 >> 10);
                cy = pvy - landY + tq * (landY + 2) / 256;
                looping = true;
            } else if (sub == 1) {                                     // rising
                cx = span + (sineValue(tq * 2 + dr * 40) * 3 >> 10);
                cy = pvy - 2 - tq * landY / 256;
                looping = true;
            } else if (sub == 2) {                                     // fixed sparkle
                cx = span;
                cy = pvy - 2 - (mx >> 5) % (landY + 1);
            } else if (sub == 3) {                                     // burst outward
                // st lies in 16..112, where sine is positive, so bursts always rise.
                final int st = 16 + (mx >> 4) % 97;
                // Ease-out: amt = landX × (1 - (1 - t)²); e.g. tq 128 gives landX × 192 >> 8,
                // three quarters of landX.
                final int amt = landX * (256 - ((256 - tq) * (256 - tq) >> 8)) >> 8;
                cx = pvx + (sineValue(st + 64) * amt >> 10);
                cy = pvy - fh / 2 - (sineValue(st) * amt >> 10) - (tq * 6 >> 8);
            } else if (sub == 4) {                                     // spiral upward
                final int ph = (mx + tq * 2) & 255;
                cx = pvx + (sineValue(ph + 64) * landX >> 10);
                cy = pvy - tq * landY / 256 + (sineValue(ph) * 2 >> 10);
                side = sineValue(ph) > 0;
                looping = true;
            } else if (sub == 5) {                                     // orbit
                final int ph = (tick * Math.max(1, speed) / 16 + dr * 256 / Math.max(1, perBob) + seed) & 255;
                final int up = landY - (mx >> 6) % (landY / 3 + 1);
                cx = pvx + (sineValue(ph + 64) * landX >> 10);
                cy = pvy - up + (sineValue(ph) * 3 >> 10);
                side = sineValue(ph) > 0;
                looping = true;
            } else if (sub == 6) {                                     // sweep across
                final int pdir = (dr & 2) != 0 ? 1 : -1;
                cx = pvx - pdir * (landX + 8) + pdir * (tq * (2 * landX + 16) / 256);
                cy = pvy - 2 - (mx >> 5) % (landY + 1) + (sineValue(tq * 4) * 2 >> 10);
                looping = true;
            } else if (sub == 7) {                                     // shrinking wobble
                final int breath = (mx >> 4) & 255;
                final int range = landX * (256 - tq) / 256 + 2;
                cx = pvx + (sineValue(breath + 64) * range >> 10);
                cy = pvy - fh / 2 + (sineValue(breath) * range >> 10) * 2 / 3;
            } else if (sub == 8) {                                     // small hop
                cx = span;
                cy = pvy - (tq * 6 >> 8) - (mx >> 7) % 3;
            } else {                                                   // arc
                cx = pvx + ((mx >> 3) % (2 * landX + 1) - landX) * tq / 256;
                // A parabola peaking at tq 128: 4 × landY × 128 × 128 >> 16 = landY above the
                // base.
                cy = pvy - fh / 3 - (4 * landY * tq * (256 - tq) >> 16);
            }
            // For split ops side picks the pass: true draws in front.
            if (split && side != front) continue;                       // split: each side in its own pass
            // looping modes cycle frames by time, the others advance with the particle's age
            final int fi = looping ? (tick + mx) / Math.max(1, framePer) % frames : local * frames / period;
            drawAnimFrame(g, c, imgIdx, fi * cw, 0, cw, ch, cx - cw / 2, cy - ch / 2, false);
        }
    }

}
