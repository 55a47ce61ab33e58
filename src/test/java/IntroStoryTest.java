import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Intro story (state 50) after loading with music off: the text scrolls, the right soft key skips to the main menu. */
public class IntroStoryTest {
    @Test
    public void storyScrollsAndRightSoftKeySkipsToTheMainMenu() throws Exception {
        Emu.startGame(Emu.RIGHT_SOFT);
        Emu.waitState(50);
        assertEquals(Boolean.FALSE, Emu.get("CGame", "s_bgSoundOn"));
        assertEquals(3, Emu.game("gameMenuYinYueIndex"));
        assertNull(Emu.get("CGame", "m_currentSound"));
        Emu.waitFor("the story text to scroll", () -> Emu.game("drawStrY") < -100);
        Emu.shot("target/intro-story.png");
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(2);
        assertNull(Emu.get("CGame", "cg"));
        assertNotNull(Emu.get("CGame", "gameMain"));
        assertEquals(0, Emu.game("drawStrY"));
    }
}
