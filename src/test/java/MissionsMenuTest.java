import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Missions page (hub entry 3 → page 11), after talking to the quest giver: the main mission and a side
 * mission are listed; confirm shows the selected one's text (page 24), the right soft key goes back;
 * once the archer is killed his side mission is gone.
 */
public class MissionsMenuTest {
    static String text() {
        return ((String[]) Emu.get("CGame", "_sdSM"))[0];
    }

    @Test
    public void mainAndSideMissionTexts() throws Exception {
        Emu.newGame();
        Emu.talkTo(Emu.actor(7));             // the quest giver: a main mission and a side mission
        Emu.waitState(38);
        Play.open(Play.MISSIONS);
        assertEquals(11, Emu.game("paintGameMenuIndex"));
        Emu.shot("target/missions.png");
        Emu.press(Emu.FIRE);
        assertEquals(24, Emu.game("paintGameMenuIndex"));
        assertEquals("击败两只小妖", text());
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(11, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);                  // no third entry: stays on the side mission
        assertEquals(1, Emu.game("setCursorIndex"));
        Emu.press(Emu.FIRE);
        assertEquals("击败射手", text());
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(11);

        Emu.press(Emu.RIGHT_SOFT);            // play: the archer's death runs archerdone, which ends 射手
        Emu.waitState(38);
        Emu.hold(Emu.LEFT, 300);              // off the quest giver
        Object archer = Emu.actor(4);
        while (!(Boolean) Emu.of(archer, "isDead")) {
            Emu.approach(archer);
            Emu.press(Emu.FIRE);
        }
        Emu.waitFor("archerdone to end 射手", () -> Emu.game("zMissionCount") == 0);
        Play.open(Play.MISSIONS);
        Emu.press(Emu.DOWN);                  // the main mission alone
        assertEquals(0, Emu.game("setCursorIndex"));
    }
}
