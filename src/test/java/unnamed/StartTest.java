package unnamed;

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
    }
}
