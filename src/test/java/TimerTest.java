import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Timers: command 93 counts down (no saving) and runs its script, which starts a second one with 99 (saving on). */
public class TimerTest {
    @Test
    public void bothCountdownsRunTheirScript() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        Emu.talkTo(Emu.actor(8));
        Emu.waitFor("the countdown", () -> (Boolean) Emu.get("CGame", "isWinTimer"));
        assertFalse((Boolean) Emu.get("CGame", "isSave"));
        Emu.waitFor("the first time-up", () -> (Integer) Emu.of(hero, "m_money") == 105 && (Boolean) Emu.get("CGame", "isWinTimer"));
        assertTrue((Boolean) Emu.get("CGame", "isSave"));
        Emu.waitFor("the second time-up", () -> (Integer) Emu.of(hero, "m_money") == 110);
        int tick = Emu.game("s_tickGame");                     // a 2 s countdown takes 3 × 16 frames
        Emu.waitFor("frames for a third countdown", () -> Emu.game("s_tickGame") > tick + 64);
        assertFalse((Boolean) Emu.get("CGame", "isWinTimer"));
        assertEquals(110, Emu.of(hero, "m_money"));
    }
}
