/*
 * Starts the game with the left soft key and waits for state 50, then reads the game's static
 * fields by reflection to check that the item, skill and medal tables were filled, the CG image
 * loaded and the sound settings taken.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Start-up loading (state 104): every step runs, the tables and texts are read, music follows the answer. */
public class LoadingTest {
    @Test
    public void loadingReadsTheDataAndStartsTheMusic() throws Exception {
        Emu.startGame(Emu.LEFT_SOFT);
        Emu.waitState(50);
        assertEquals(34, ((String[]) Emu.get("CArm", "armName")).length);
        assertEquals("技能9", ((String[]) Emu.get("CSkill", "c_skill_Name"))[9]);
        assertEquals("勋章7提示", ((String[]) Emu.get("CCredit", "c_credit_Hortation"))[7]);
        assertNotNull(Emu.get("CGame", "cg"));
        assertEquals(5, Emu.game("soundLevel"));
        assertEquals(1, Emu.game("gameMenuYinYueIndex"));
        // players[0] must be the very object held in m_currentSound, so assertSame checks
        // identity, not equality.
        Object[] players = (Object[]) Emu.get("CGame", "m_sound");
        assertNotNull(players[0]);
        assertSame(players[0], Emu.get("CGame", "m_currentSound"));
        Emu.shot("target/loading-cg.png");
    }
}
