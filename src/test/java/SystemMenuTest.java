import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * System pages (hub entry 5 → pages 13-17): save to slot 0, load slot 0 in play (the hero goes back where
 * he was saved), music level, help; saving refused while the timer keeper's countdown runs ("暂时不能存档").
 */
public class SystemMenuTest {
    @Test
    public void saveLoadMusicHelpAndRefusedSave() throws Exception {
        Emu.newGame("--rms", "memory");
        Play.open(Play.SYSTEM);
        Emu.press(Emu.FIRE);
        assertEquals(21, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.FIRE);                  // slot 0
        assertEquals("保存成功", Play.hint());
        Play.hintGone();
        Emu.shot("target/system-save.png");
        assertEquals("赤煌殿", ((String[]) Emu.get("CGame", "recordMap"))[0]);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.RIGHT_SOFT);            // hub, play
        Emu.waitState(38);
        int x = Play.hero("m_posX");
        Emu.holdUntil(Emu.LEFT, () -> Play.hero("m_posX"), moved -> moved != x);
        assertNotEquals(x, Play.hero("m_posX"));

        Play.open(Play.SYSTEM);
        Emu.press(Emu.DOWN);                  // load (14 → 22), slot 0
        Emu.press(Emu.FIRE);
        assertEquals(22, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.FIRE);
        Emu.waitState(42);
        Emu.waitPlay();
        assertEquals(x, Play.hero("m_posX"));

        Play.open(Play.SYSTEM);
        Play.press(Emu.DOWN, 2);              // music (15): to "high", applied
        Play.press(Emu.RIGHT, (2 - Emu.game("gameMenuYinYueIndex") + 4) % 4);
        Emu.press(Emu.FIRE);
        assertEquals(Boolean.TRUE, Emu.get("CGame", "s_bgSoundOn"));
        assertEquals(10, Emu.game("soundLevel"));
        Emu.press(Emu.RIGHT);                 // "off", applied
        Emu.press(Emu.FIRE);
        assertEquals(Boolean.FALSE, Emu.get("CGame", "s_bgSoundOn"));
        Emu.press(Emu.LEFT);                  // browsed, not applied: leaving the entry restores "off"
        Emu.press(Emu.DOWN);
        assertEquals(3, Emu.game("gameMenuYinYueIndex"));

        Emu.press(Emu.FIRE);                  // help (16 → 23)
        assertEquals(23, Emu.game("paintGameMenuIndex"));
        assertEquals("游戏操作说明", ((String[]) Emu.get("CGame", "_sdSM"))[0]);
        Emu.shot("target/system-help.png");
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(16, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(11);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(38);

        Emu.talkTo(Emu.actor(8));             // the timer keeper: two seconds without saving
        Emu.waitFor("the countdown", () -> (Boolean) Emu.get("CGame", "isWinTimer"));
        Play.open(Play.SYSTEM);               // the countdown waits while the menu is open
        assertEquals(13, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.FIRE);
        assertEquals("暂时不能存档", Play.hint());
        Play.hintGone();
        assertEquals(13, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(38);
        Emu.waitFor("time up", () -> (Boolean) Emu.get("CGame", "isSave"));
    }
}
