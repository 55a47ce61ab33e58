import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Win: on the second map a trigger runs command 76: state 48 with "战役成功", then back to the main menu. */
public class WinTest {
    @Test
    public void theSecondMapsTriggerWinsTheGame() throws Exception {
        Emu.newGame();
        Emu.down(Emu.DOWN);
        Emu.waitState(42);
        Emu.up(Emu.DOWN);
        Emu.waitPlay();
        Emu.down(Emu.DOWN);
        Emu.waitState(48);
        Emu.up(Emu.DOWN);
        Emu.waitFor("the win hint", () -> "战役成功".equals(Play.hint()));
        Emu.waitState(2);
        assertEquals(0, Emu.game("varSize"));
    }
}
