/*
 * Drives the main menu's exit entry through its confirm state twice: declining returns to the
 * menu, while accepting shows the last page and then ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit (102 → 103 → 5): "no" returns to the menu, "yes" shows the last page, which ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitConfirmEndsTheMidlet() throws Exception {
        Emu.mainMenu(Emu.LEFT_SOFT, 6);
        Emu.press(Emu.FIRE);
        Emu.waitState(102);
        Emu.press(Emu.LEFT_SOFT);
        Emu.waitState(2);
        Emu.press(Emu.FIRE);
        Emu.waitState(102);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(103);
        assertNotNull(Emu.get("CGame", "last"));
        Emu.shot("target/exit-last.png");
        // Captured before the final key so that the wait below can tell the MIDlet has ended,
        // because the current MIDlet changes.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(5, Emu.game("s_gameState"));
    }
}
