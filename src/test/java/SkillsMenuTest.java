import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Skills page (hub entry 2 → page 10), the skill dialog (12): add a point (refused without points,
 * without the prerequisite and past the max level 5), set a shortcut (dialog 13), describe (page 30).
 */
public class SkillsMenuTest {
    static void addPoint(String expected) throws Exception {
        Emu.press(Emu.FIRE);
        Emu.waitState(8);
        assertEquals(12, Emu.game("dialog_hit_type"));
        Emu.press(Emu.FIRE);
        Emu.waitState(10);
        assertEquals(expected, Play.hint());
        Play.hintGone();
    }

    static int level(int skill) {
        return Play.at("CSkill", "skillCurrentLevel", skill);
    }

    @Test
    public void addPointsShortcutAndDescribe() throws Exception {
        Emu.newGame();
        Play.open(Play.SKILLS);
        assertEquals(10, Emu.game("paintGameMenuIndex"));
        addPoint("点数不足");                  // skill 0, no points
        Play.setHero("m_skillPoints", 7);     // as after level-ups
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        assertEquals(2, Emu.game("setCursorIndex"));
        addPoint("未达到加点要求");             // skill 2 needs skill 1 at level 1
        Emu.press(Emu.UP);
        for (int i = 1; i <= 5; i++) {
            addPoint("加点成功");
            assertEquals(i, level(1));
        }
        addPoint("技能达到最大等级");
        assertEquals(2, Play.hero("m_skillPoints"));
        Emu.press(Emu.DOWN);
        addPoint("加点成功");
        assertEquals(1, level(2));
        Emu.shot("target/skills.png");

        Emu.press(Emu.UP);                    // skill 1: shortcut on slot 1
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertEquals(13, Emu.game("dialog_hit_type"));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        assertEquals(1, Play.at("CSkill", "SCkillKuaiJieLan", 1));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(10);

        Emu.press(Emu.FIRE);                  // describe
        Play.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.waitState(10);
        assertEquals(30, Emu.game("paintGameMenuIndex"));
        assertEquals("技能1说明", ((String[]) Emu.get("CGame", "_sdSM"))[0]);
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(10, Emu.game("paintGameMenuIndex"));
    }
}
