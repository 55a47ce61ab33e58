import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Missions (79, 80, 82, 83) and kill counters (100, 57, 88): the second imp's death runs the end script and its
 * rewards (72, 101, 89, 90, 95); the quest giver gives them once, a second touch keeps the count; back at the
 * main menu none are held.
 */
public class KillCountTest {
    @Test
    public void theQuestCountsKillsAndRewards() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        Emu.talkTo(Emu.actor(7));
        Emu.waitState(38);
        assertEquals("除妖", ((String[]) Emu.get("CGame", "mMission"))[0]);
        assertEquals(1, Emu.game("zMissionCount"));                     // two added, one removed
        assertEquals("射手", ((String[][]) Emu.get("CGame", "zMission"))[0][0]);
        assertTrue((Boolean) Emu.get("CGame", "isKillStart"));
        assertEquals(48, Play.at("CGame", "killId", 1));      // 88: the slot after the side mission
        Emu.hold(Emu.LEFT, 300);                                        // off the quest giver
        for (int i = 2; i <= 3; i++) {
            Object imp = Emu.actor(i);
            while (!(Boolean) Emu.of(imp, "isDead")) {
                Emu.approach(imp);
                Emu.press(Emu.FIRE);
            }
            if (i == 2) {
                // the count comes when the death animation ends in play; a dialogue opened by touching
                // an NPC on the last swing holds it until confirmed
                Emu.waitFor("the first count", () -> {
                    if ((Boolean) Emu.get("CPlayer", "isDiaDraw")) {
                        Emu.press(Emu.FIRE);
                    }
                    return Play.at("CGame", "killNpcNum", 0) == 1;
                });
            }
        }
        Emu.waitFor("the end script's hint", () -> (Boolean) Emu.get("CPlayer", "isDiaDraw"));
        assertEquals("小妖已除，这些是谢礼。", String.join("", (String[]) Emu.get("CPlayer", "dia_string")));
        while ((Boolean) Emu.get("CPlayer", "isDiaDraw")) {
            Emu.press(Emu.FIRE);
        }
        Emu.waitState(38);
        int[] box = (int[]) Emu.get("CGame", "armBox"), num = (int[]) Emu.get("CGame", "armBoxNum");
        assertEquals(0, box[4]);                                        // 72: a sword after the two dropped
        assertEquals(22, box[5]);                                       // 101: three potions
        assertEquals(3, num[5]);
        assertEquals(100 + 10 + 10 + 100, Emu.of(hero, "m_money"));     // 89
        assertEquals(240 + 50 - 228, Emu.of(hero, "m_exp"));            // 90, after the level-up
        assertEquals(1 + 2, Emu.of(hero, "m_skillPoints"));             // 95
        assertNull(((String[]) Emu.get("CGame", "mMission"))[0]);       // 83

        Emu.talkTo(Emu.actor(7));                                       // a second touch only talks
        Emu.waitState(38);
        assertEquals(2, Play.at("CGame", "killNpcNum", 0));
        assertEquals(1, Emu.game("zMissionCount"));
        assertNull(((String[]) Emu.get("CGame", "mMission"))[0]);

        Play.open(Play.SYSTEM);
        Play.press(Emu.DOWN, 4);                                        // main menu (17), confirmed
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT_SOFT);
        Emu.waitState(2);
        assertEquals(0, Emu.game("zMissionCount"));                     // a new game starts with none
    }
}
