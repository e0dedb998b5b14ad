/*
 * Starts the client and checks that it reaches the room with the name and level from the server's
 * state, read under Client.state's monitor.
 */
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
        synchronized (Client.state) {
            assertEquals(Client.state.name, TerrainMidlet.myInfo.name);
            assertEquals(Client.state.level, Ahi.levelOf(TerrainMidlet.myInfo));
        }
    }
}
