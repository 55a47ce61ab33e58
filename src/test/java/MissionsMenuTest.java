import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Missions page (hub entry 3 → page 11): the main mission and a side mission are listed; confirm shows
 * the selected one's text (page 24), the right soft key goes back to the list.
 */
public class MissionsMenuTest {
    static String text() {
        return ((String[]) Emu.get("CGame", "_sdSM"))[0];
    }

    @Test
    public void mainAndSideMissionTexts() throws Exception {
        Play.newGame();
        String[] main = (String[]) Emu.get("CGame", "mMission");     // as script commands 79 and 80 give them
        main[0] = "主线：试炼";
        main[1] = "前往试炼兵营";
        String[] side = ((String[][]) Emu.get("CGame", "zMission"))[0];
        side[0] = "支线：小妖";
        side[1] = "除掉两只小妖";
        Emu.set("CGame", "zMissionCount", 1);
        Play.open(Play.MISSIONS);
        assertEquals(11, Emu.game("paintGameMenuIndex"));
        Emu.shot("target/missions.png");
        Emu.press(Emu.FIRE);
        assertEquals(24, Emu.game("paintGameMenuIndex"));
        assertEquals("前往试炼兵营", text());
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(11, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);                  // no third entry: stays on the side mission
        assertEquals(1, Emu.game("setCursorIndex"));
        Emu.press(Emu.FIRE);
        assertEquals("除掉两只小妖", text());
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(11);
    }
}
