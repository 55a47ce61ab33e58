/*
 * Accepts the music prompt with the left soft key, then checks the music flag and that the game
 * loop keeps stepping.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start: WuLin → SplashScreen (logo, music prompt, intro) → CGame with its loop running. */
public class StartTest {
    @Test
    public void leftSoftKeyTurnsMusicOnAndTheGameLoopRuns() throws Exception {
        Emu.startGame(Emu.LEFT_SOFT);
        assertEquals(Boolean.TRUE, Emu.get("CGame", "music"));
        int tick = Emu.game("s_tickGame");
        // Leaving state 104 also counts as the loop having stepped, so the wait does not rest on
        // the tick alone.
        Emu.waitFor("the loop to step", () -> Emu.game("s_gameState") != 104 || Emu.game("s_tickGame") > tick);
        assertTrue(Emu.game("s_gameState") != 104 || Emu.game("s_tickGame") > tick);
    }
}
