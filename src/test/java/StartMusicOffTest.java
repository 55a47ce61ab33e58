/*
 * Declining the music prompt with the right soft key must leave the music flag false.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartMusicOffTest {
    @Test
    public void rightSoftKeyLeavesMusicOff() throws Exception {
        Emu.startGame(Emu.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, Emu.get("CGame", "music"));
    }
}
