/*
 * Opens Help from main-menu entry 3 and checks its first text line. It holds down and then up
 * while watching the text offset s_txtTemp_y, then moves right to About and checks its text; each
 * page goes back to state 2 with the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help and About (states 6/7): the texts from their files, held down/up scrolls, the right soft key goes back. */
public class HelpAboutTest {
    @Test
    public void helpScrollsAndAboutShowsItsText() throws Exception {
        Emu.mainMenu(Emu.LEFT_SOFT, 3);
        Emu.press(Emu.FIRE);
        Emu.waitState(6);
        assertEquals("游戏操作说明", ((String[]) Emu.get("CGame", "_nrsStr"))[0]);
        // Stops once the offset drops below -40 or stays unchanged for five frames; the assertion
        // below tells the two apart.
        Emu.holdUntil(Emu.DOWN, () -> Emu.game("s_txtTemp_y"), y -> y < -40);
        int y = Emu.game("s_txtTemp_y");
        assertTrue("scrolled down: " + y, y < -40);
        Emu.shot("target/help.png");
        // Scrolling up must lift the offset above the value reached by scrolling down.
        Emu.holdUntil(Emu.UP, () -> Emu.game("s_txtTemp_y"), up -> up > y);
        assertTrue(Emu.game("s_txtTemp_y") > y);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(2);

        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Emu.waitState(7);
        assertEquals("关于游戏", ((String[]) Emu.get("CGame", "_nrsStr"))[0]);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(2);
    }
}
