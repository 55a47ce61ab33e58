import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Combat: held fire chains the attack stages; a strike costs the enemy attack less defence; the HUD shows combo and enemy. */
public class ComboTest {
    @Test
    public void heldFireChainsTheStagesAndAStrikeHurtsTheEnemy() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        List<Integer> stages = new ArrayList<Integer>();
        Emu.down(Emu.FIRE);
        Emu.waitFor("five attack stages", () -> {
            int action = (Integer) Emu.of(Emu.of(hero, "m_anim"), "m_currActionID");
            int stage = action >= 16 && action <= 35 ? (action - 16) / 4 : -1;
            if (stage >= 0 && (stages.isEmpty() || stages.get(stages.size() - 1) != stage)) {
                stages.add(stage);
            }
            return stages.size() >= 5;
        });
        Emu.up(Emu.FIRE);
        assertEquals("[0, 1, 2, 3, 4]", stages.subList(0, 5).toString());

        // hero attack 25 (str 10 / 2 + 20) less the imp's defence 5; a crit triples it (60: dead)
        Object imp = Emu.actor(2);
        Object[] seen = {40, 0, null};
        while ((Integer) seen[0] >= 40) {              // the imp moves: swing again until one lands
            Emu.approach(imp);
            Emu.press(Emu.FIRE);
            // the combo count and target are read at the strike: 2 s after it the HUD clears them
            Emu.waitFor("the swing's end", () -> {
                seen[0] = Emu.of(imp, "m_hp");
                seen[1] = Emu.get("CActor", "attackCount");
                seen[2] = Emu.of(hero, "curAttackActor");
                int action = (Integer) Emu.of(Emu.of(hero, "m_anim"), "m_currActionID");
                return (Integer) seen[0] < 40 || action < 16 || action > 35;
            });
        }
        int hp = (Integer) seen[0];
        assertTrue("imp hp " + hp, hp == 20 || hp == 0);
        assertTrue((Integer) seen[1] >= 1);
        assertTrue(seen[2] == imp);
        Object head = ((Object[]) Emu.get("CPlayer", "s_animHeads"))[(Integer) Emu.of(imp, "enemyHeadId")];
        assertTrue(Emu.of(head, "m_aniData") != null);
    }
}
