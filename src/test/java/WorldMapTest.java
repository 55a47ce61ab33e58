import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * World map (hub entry 6 → page 18): opens scrolled so the current map's cell (0, 赤煌殿, centre x 80)
 * sits at x 70; held directions scroll it within the 870×790 map; the right soft key goes back.
 */
public class WorldMapTest {
    @Test
    public void opensOnTheCurrentMapAndScrolls() throws Exception {
        Emu.newGame();
        Play.open(Play.MAP);
        assertEquals(18, Emu.game("paintGameMenuIndex"));
        assertEquals(0, Emu.game("curMapId"));
        assertEquals(-10, Emu.game("worldDx"));
        assertEquals(0, Emu.game("worldDy"));
        Emu.shot("target/world-map.png");
        Emu.holdUntil(Emu.RIGHT, () -> Emu.game("worldDx"), dx -> false);     // until the edge stops it
        assertEquals(-(870 - 140), Emu.game("worldDx"));
        Emu.holdUntil(Emu.DOWN, () -> Emu.game("worldDy"), dy -> dy < 0);
        int dy = Emu.game("worldDy");
        assertTrue("dy " + dy, dy < 0 && dy % 12 == 0);
        Emu.holdUntil(Emu.UP, () -> Emu.game("worldDy"), top -> false);      // until the top stops it
        assertEquals(0, Emu.game("worldDy"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(11);
    }
}
