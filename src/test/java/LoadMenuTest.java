import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Load menu (state 3) with an empty RecordStore: three empty slots, confirm does nothing, right soft key back. */
public class LoadMenuTest {
    @Test
    public void emptySlotsShowTheEmptyMark() throws Exception {
        Emu.mainMenu(Emu.LEFT_SOFT, 1, "--rms", "memory");
        Emu.press(Emu.FIRE);
        Emu.waitState(3);
        assertArrayEquals(new String[] {"<记录空>", "<记录空>", "<记录空>"}, (String[]) Emu.get("CGame", "recordMap"));
        Emu.press(Emu.DOWN);
        assertEquals(8, Emu.game("mainLoadMenuIndex"));
        Emu.shot("target/load-menu.png");
        Emu.press(Emu.FIRE);
        assertEquals(3, Emu.game("s_gameState"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(2);
        assertEquals(7, Emu.game("mainLoadMenuIndex"));
    }
}
