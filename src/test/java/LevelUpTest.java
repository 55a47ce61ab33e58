import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level-up: two imps give 240 exp of the 228 needed: level 2, a skill point, an attribute point, HP and MP refilled. */
public class LevelUpTest {
    @Test
    public void enoughExpRaisesTheLevel() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        for (int i = 2; i <= 3; i++) {
            Object imp = Emu.actor(i);
            while (!(Boolean) Emu.of(imp, "isDead")) {
                Emu.approach(imp);
                Emu.press(Emu.FIRE);
            }
        }
        assertEquals(2, Emu.of(hero, "m_level"));
        assertEquals(12, Emu.of(hero, "m_exp"));
        assertEquals(342, Emu.of(hero, "m_nextExp"));
        assertEquals(1, Emu.of(hero, "m_skillPoints"));
        assertEquals(1, Emu.of(hero, "m_attributePoints"));
        assertEquals(240, Emu.of(hero, "m_hp"));
        assertEquals(240, Emu.of(hero, "m_mp"));
    }
}
