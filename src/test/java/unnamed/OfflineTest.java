package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** With no Server-URL in the JAD (bowling.jad) the game is offline and shows no online row. */
public class OfflineTest {
    @Test
    public void noServerSettingNoOnlineRow() throws Exception {
        GameScreen game = GameDriver.toMainMenu();
        assertEquals(5, game.getMenuId());
        assertFalse(game.isOnlineEnabled());
        assertEquals(-1, game.store.getEntryIndex(45));
    }
}
