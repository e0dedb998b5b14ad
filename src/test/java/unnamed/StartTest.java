package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;
import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheRoomWithThePlayersData() throws Exception {
        Client.start();
        assertTrue(GameCanvas.currentScreen instanceof RoomScreen);
        assertTrue(TerrainMidlet.myInfo.level > 0);
        assertEquals(Integer.MAX_VALUE, TerrainMidlet.myInfo.xu);
        assertTrue(Ahi.appXu(new StringBuffer(), TerrainMidlet.myInfo).toString().endsWith("b"));
    }
}
