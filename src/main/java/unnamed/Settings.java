/*
 * Small helpers: integers kept in the record store (one store per key, record 1 holding 4 bytes),
 * sine and cosine scaled by 1024, and random numbers.
 */
package unnamed;

import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class Settings {

    private static final Random RANDOM = new Random();

    /**
     * The stored value of key, or -1 when none is stored.
     */
    public static int readInt(String key) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(key, false);
            byte[] b = rs.getRecord(1);
            return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
        } catch (Exception e) {
            return -1;
        } finally {
            close(rs);
        }
    }

    public static void writeInt(String key, int v) {
        byte[] b = new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(key, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, 4);
            } else {
                rs.setRecord(1, b, 0, 4);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cosine of deg degrees, times 1024.
     */
    public static int cos(int deg) {
        return (int) Math.floor(Math.cos(Math.toRadians(deg % 360)) * 1024 + 0.5);
    }

    /**
     * Sine of deg degrees, times 1024.
     */
    public static int sin(int deg) {
        return (int) Math.floor(Math.sin(Math.toRadians(deg % 360)) * 1024 + 0.5);
    }

    /**
     * A random int in [lo, hi].
     */
    public static int random(int lo, int hi) {
        return lo + RANDOM.nextInt(hi - lo + 1);
    }
}
