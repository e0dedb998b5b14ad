/*
 * STAND-IN: not the real game server. The one player's state that StandInServer keeps and answers
 * every request from.
 */
package standin;

import java.util.Vector;

public class PlayerState {
    public String name = "Ng\u01b0\u1eddi ch\u01a1i";
    public long xu = 3000000000L;
    public long luong = 100000;
    public long level = 1;
    public long exp;
    public long expMax = 1000;
    public long freePoints = 50;
    public long[] baseStats = new long[5];
    public int activeIndex;
    public boolean[] altLook = new boolean[10];
    /** Owned count of each battle item, by definition id. */
    public int[] owned = new int[16];
    /** Special-shop items (ItemRec). */
    public Vector specialItems = new Vector();
    /** Equipment-shop items (ItemRec). */
    public Vector equipShop = new Vector();
    /** Owned items (ItemRec), equipped ones flagged. */
    public Vector inventory = new Vector();
    /** Levels (LevelRec). */
    public Vector levels = new Vector();
    /** Detail entries (DetailRec). */
    public Vector details = new Vector();
}
