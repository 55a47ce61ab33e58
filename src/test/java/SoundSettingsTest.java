/*
 * Opens the sound page from the main menu three times and checks what each exit leaves: one right
 * then the left soft key leaves index 2 with level 10, the right soft key discards a browse from 2
 * to 3, and fire after three lefts applies index 3 with background sound off.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Sound settings (state 1) from the main menu: confirm applies the level, the right soft key restores the old choice. */
public class SoundSettingsTest {
    @Test
    public void confirmAppliesAndRightSoftKeyRestores() throws Exception {
        Emu.mainMenu(Emu.LEFT_SOFT, 2);
        Emu.press(Emu.FIRE);
        Emu.waitState(1);
        Emu.shot("target/sound.png");
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.LEFT_SOFT);
        Emu.waitState(2);
        assertEquals(10, Emu.game("soundLevel"));
        assertEquals(2, Emu.game("gameMenuYinYueIndex"));

        Emu.press(Emu.FIRE);
        Emu.waitState(1);
        Emu.press(Emu.RIGHT);
        assertEquals(3, Emu.game("gameMenuYinYueIndex"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(2);
        assertEquals(2, Emu.game("gameMenuYinYueIndex"));
        assertEquals(Boolean.TRUE, Emu.get("CGame", "s_bgSoundOn"));

        Emu.press(Emu.FIRE);
        Emu.waitState(1);
        // Three lefts from index 2 step through 1 and 0, then wrap round to 3.
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        Emu.waitState(2);
        assertEquals(3, Emu.game("gameMenuYinYueIndex"));
        assertEquals(Boolean.FALSE, Emu.get("CGame", "s_bgSoundOn"));
    }
}
