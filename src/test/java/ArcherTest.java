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
        int hp = (Integer) Emu.of(hero, "m_hp"), dp = (Integer) Emu.of(hero, "m_dp");
        // keep level with the archer and near him until one of his darts hits
        for (int i = 0; i < 300 && (Integer) Emu.of(hero, "m_hp") == hp; i++) {
            int dx = Emu.px(archer, "m_posX") - Emu.px(hero, "m_posX");
            int dy = Emu.px(archer, "m_posY") - Emu.px(hero, "m_posY");
            if (Math.abs(dy) > 8) {
                Emu.hold(dy > 0 ? Emu.DOWN : Emu.UP, 100);
            } else if (Math.abs(dx) > 40) {
                Emu.hold(dx > 0 ? Emu.RIGHT : Emu.LEFT, 100);
            } else {
                Thread.sleep(100);
            }
        }
        Emu.waitFor("a dart", () -> dartFlies(archer));
        // archer attack 60 less defence 10 (dex 10 / 2 + 5); each hit adds 10 DP, up to 100
        int hits = (hp - (Integer) Emu.of(hero, "m_hp")) / 50;
        assertTrue(hits >= 1);
        assertEquals(hp - 50 * hits, Emu.of(hero, "m_hp"));
        assertEquals(Math.min(100, dp + 10 * hits), Emu.of(hero, "m_dp"));
        Emu.waitState(47);
        // CHero sets the hint just after the state, so wait for it too
        Emu.waitFor("the game-over hint", () -> "主角阵亡".equals(Play.hint()));
        assertEquals(0, Emu.of(hero, "m_hp"));
        Emu.waitState(2);
    }

    static boolean dartFlies(Object archer) throws Exception {
        for (Object p : (Object[]) Emu.of(Emu.get("CPlayer", "parGoup"), "group")) {
            if (!(Boolean) Emu.of(p, "isDead") && Emu.of(p, "sendActor") == archer) {
                return true;
            }
        }
        return false;
    }
}
