import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game from the main menu: after the fade the game starts (startGame frees the menu, the level loading follows). */
public class NewGameTest {
    @Test
    public void newGameReachesStartGame() throws Exception {
        Emu.mainMenu(Emu.LEFT_SOFT, 0);
        Emu.press(Emu.FIRE);
        Emu.waitFor("startGame", () -> Emu.get("CGame", "gameMain") == null);
        assertEquals(Boolean.TRUE, Emu.get("CGame", "oneInit"));
        assertTrue(Emu.game("readRecordIndex") < 0);
    }
}
