import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking: a held direction turns and moves the hero, a wall tile stops him, the camera follows, play time counts. */
public class WalkTest {
    @Test
    public void heldLeftWalksToTheWallAndTheCameraFollows() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        assertEquals(40, Emu.get("CPlayer", "s_camX"));
        long t0 = System.currentTimeMillis();
        int time0 = Emu.game("recordTime");
        Emu.holdUntil(Emu.LEFT, () -> Play.hero("m_posX"), posX -> false);    // until the wall stops him
        long ms = System.currentTimeMillis() - t0;
        // faces left; the wall column (x 0..15) stops the box's left edge (x - 8) at 16..18
        assertEquals(2, Emu.of(hero, "m_currDir"));
        int x = (Integer) Emu.of(hero, "m_posX") >> 8;
        assertTrue("x " + x, x >= 24 && x <= 26);
        assertEquals(160, (Integer) Emu.of(hero, "m_posY") >> 8);
        assertEquals(0, Emu.get("CPlayer", "s_camX"));
        int played = Emu.game("recordTime") - time0;
        // play time is kept in milliseconds, as the save slots show it
        assertTrue("played " + played + " ms in " + ms, played >= ms - 1000 && played <= ms + 500);
    }
}
