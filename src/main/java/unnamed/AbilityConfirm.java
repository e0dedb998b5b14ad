/*
 * The yes of the save-points box: sends the pending points (packet 0x62: 5 shorts, 5 ints, 5
 * longs, one per ability) and makes them the stored abilities.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.io.DataOutputStream;

final class AbilityConfirm implements Action {

    final AbilityScreen screen;

    AbilityConfirm(AbilityScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        short[] pa = AbilityScreen.getPendingAdd(screen);
        Packet p = new Packet((byte) 0x62);
        try {
            DataOutputStream w = p.writeStream();
            for (int i = 0; i < 5; i++) {
                w.writeShort(pa[i]);
            }
            for (int i = 0; i < 5; i++) {
                w.writeInt(pa[i]);
            }
            for (int i = 0; i < 5; i++) {
                w.writeLong(pa[i]);
            }
        } catch (Exception e) {
        }
        Ahi.send(p);
        PlayerInfo myInfo = TerrainMidlet.myInfo;
        for (int i = 0; i < 5; i++) {
            myInfo.baseStats[i] = screen.levels[i];
            pa[i] = 0;
            screen.rowChanged[i] = 0;
        }
        AbilityScreen.setSavedPoints(screen, myInfo.freePoints);
    }
}
