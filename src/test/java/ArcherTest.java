import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The archer shoots darts: a hit lowers the hero's HP by attack less defence and adds DP; at 0 HP he dies: game over, main menu. */
public class ArcherTest {
    @Test
    public void dartsHurtThenKillTheHeroAndTheGameEnds() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        Object archer = Emu.actor(4);
        Emu.approach(archer);
        Emu.waitFor("a dart", () -> {
            for (Object p : (Object[]) Emu.of(Emu.get("CPlayer", "parGoup"), "group")) {
                if (!(Boolean) Emu.of(p, "isDead") && Emu.of(p, "sendActor") == archer) {
                    return true;
                }
            }
            return false;
        });
        Emu.waitFor("the hit", () -> (Integer) Emu.of(hero, "m_hp") < 150);
        // archer attack 60 less defence 10 (dex 10 / 2 + 5); each hit adds 10 DP (90 → 100)
        assertEquals(100, Emu.of(hero, "m_hp"));
        assertEquals(100, Emu.of(hero, "m_dp"));
        Emu.waitState(47);
        assertEquals("主角阵亡", ((String[]) Emu.get("CGame", "s_rectHit"))[0]);
        assertEquals(0, Emu.of(hero, "m_hp"));
        Emu.waitState(2);
    }
}
