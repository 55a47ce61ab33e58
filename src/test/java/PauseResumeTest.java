import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Pause and resume in play: pauseApp stops the loop on the pause screen (state 100) and keeps the scene
 * music's id to start it again; startApp runs the loop again on "游戏系统暂停中"; the right soft key
 * returns to play. (Without an audio device the players' media time stays 0, so the stop itself is not
 * seen here.)
 */
public class PauseResumeTest {
    @Test
    public void pauseAndResumeToPlay() throws Exception {
        Emu.mainMenu(Emu.LEFT_SOFT, 0);       // music on
        Emu.press(Emu.FIRE);
        Emu.waitPlay();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(100, Emu.game("s_gameState"));
        assertEquals(38, Emu.game("s_lastState"));
        assertEquals(3, Emu.game("m_preSoundId"));
        int tick = Emu.game("s_tickGame");
        Thread.sleep(300);
        assertEquals(tick, Emu.game("s_tickGame"));   // the loop does not paint

        MIDletBridge.getMIDletAccess().startApp();
        Emu.waitFor("the loop", () -> Emu.game("s_tickGame") > tick + 3);
        assertEquals(100, Emu.game("s_gameState"));
        Emu.shot("target/pause.png");
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(38, Emu.game("s_gameState"));
        assertEquals(Boolean.FALSE, Emu.get("CGame", "boolPause"));
        int x = Play.hero("m_posX");
        Emu.holdUntil(Emu.LEFT, () -> Play.hero("m_posX"), moved -> moved < x);    // play goes on
        assertTrue(Play.hero("m_posX") < x);
    }
}
