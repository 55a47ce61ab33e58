import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A kill gives exp and money, drops the imp's sword into the bag, unlocks its medal; the imp respawns, not on the hero. */
public class KillTest {
    @Test
    public void killingAnImpPaysDropsUnlocksAndItRespawns() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        Object imp = Emu.actor(2);
        Emu.invoke(Emu.actor(3), "setInVisible");      // as command 55 hides it: one swing can't kill both imps
        while (!(Boolean) Emu.of(imp, "isDead")) {
            Emu.approach(imp);
            Emu.press(Emu.FIRE);
        }
        // the rewards follow isDead in the same frame; the medal's hint comes last
        Emu.waitFor("the medal's hint", () -> "获得新勋章".equals(Play.hint()));
        assertEquals(120, Emu.of(hero, "m_exp"));
        assertEquals(110, Emu.of(hero, "m_money"));
        assertEquals(3, Play.at("CGame", "armBox", 2));
        assertEquals(true, ((boolean[]) Emu.get("CCredit", "credit_ok"))[0]);
        Emu.waitFor("the death animation", () -> !(Boolean) Emu.invoke(imp, "isVisible"));
        // the kind respawns 60 s after the death (that wait is cut short), and not on top of the hero
        Emu.field("CActor", "m_posX").set(hero, Emu.of(imp, "m_oriPosX"));
        Emu.field("CActor", "m_posY").set(hero, Emu.of(imp, "m_oriPosY"));
        Emu.field("CActor", "m_deadStartTime").set(imp, (Long) Emu.of(imp, "m_deadStartTime") - 61000);
        int tick = Emu.game("s_tickGame");
        Emu.waitFor("ten frames", () -> Emu.game("s_tickGame") >= tick + 10);
        assertTrue((Boolean) Emu.of(imp, "isDead"));
        int x = Emu.px(imp, "m_oriPosX");
        Play.hintGone();
        Emu.holdUntil(Emu.LEFT, () -> Emu.px(hero, "m_posX"), left -> left < x - 48);
        Emu.waitFor("the respawn", () -> !(Boolean) Emu.of(imp, "isDead"));
        assertEquals(40, Emu.of(imp, "m_hp"));
        assertTrue((Boolean) Emu.invoke(imp, "isVisible"));
    }
}
