/*
 * Collects the emulator's messages, enters the game-channel state from main-menu entry 5, and
 * backs out once with the right soft key. It then re-enters and presses the left soft key,
 * checking that the MIDlet ended and that the platform request appeared among the collected
 * messages.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Game channel (state 101): right soft key returns; left soft key makes the platform request and exits. */
public class GameChannelTest {
    @Test
    public void leftSoftKeyRequestsTheChannelAndExits() throws Exception {
        List<String> infos = new ArrayList<String>();
        // Registered before the game starts, so every message text reported during the run is kept
        // for the final search.
        Message.addListener((level, title, text, t) -> infos.add(text));
        Emu.mainMenu(Emu.LEFT_SOFT, 5);
        Emu.press(Emu.FIRE);
        Emu.waitState(101);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(2);
        Emu.press(Emu.FIRE);
        Emu.waitState(101);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Emu.press(Emu.LEFT_SOFT);
        Emu.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(5, Emu.game("s_gameState"));
        // Waited for rather than asserted at once, so the message gets up to waitFor's time limit
        // to arrive.
        Emu.waitFor("the platform request", () -> infos.toString().contains("http://games.example/channel"));
    }
}
