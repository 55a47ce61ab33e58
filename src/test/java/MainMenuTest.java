import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Main menu (state 2): left and right move over the 7 entries and wrap at both ends. */
public class MainMenuTest {
    @Test
    public void leftAndRightMoveOverSevenEntries() throws Exception {
        Emu.mainMenu(Emu.LEFT_SOFT, 3);
        assertEquals(3, Emu.game("mainMenuIndex"));
        Emu.shot("target/main-menu.png");
        Play.press(Emu.LEFT, 4);
        assertEquals(6, Emu.game("mainMenuIndex"));
        Emu.press(Emu.RIGHT);
        assertEquals(0, Emu.game("mainMenuIndex"));
        assertEquals(2, Emu.game("s_gameState"));
    }
}
