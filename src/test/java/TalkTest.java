import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scripted scene: walking into the NPC runs its script: a dialogue with his portrait, a hint, back to play. */
public class TalkTest {
    @Test
    public void touchingTheNpcRunsHisDialogueThenAHint() throws Exception {
        Emu.newGame();
        Emu.down(Emu.UP);
        Emu.waitFor("the dialogue", () -> (Boolean) Emu.get("CPlayer", "isDiaDraw"));
        Emu.up(Emu.UP);
        assertEquals(40, Emu.game("s_gameState"));
        // the NPC (box top 84) blocked the hero (box top y - 8) as they touched
        int y = (Integer) Emu.of(Emu.hero(), "m_posY") >> 8;
        assertTrue("y " + y, y >= 100 && y <= 110);
        Object speaker = Emu.get("CPlayer", "dia_actor");
        assertEquals(1, Emu.of(speaker, "m_id"));
        assertTrue(((Object[]) Emu.get("CPlayer", "spriteImages"))[(Integer) Emu.of(speaker, "headImg")] != null);
        assertEquals("少侠请留步！前方便是试炼兵营，那里妖物横行，务必小心。", String.join("", (String[]) Emu.get("CPlayer", "dia_string")));
        // confirm completes and turns the pages until the hint box follows
        for (int i = 0; i < 8 && (int) (Integer) Emu.get("CPlayer", "dialogType") == 1; i++) {
            Emu.press(Emu.FIRE);
        }
        assertEquals(2, (int) (Integer) Emu.get("CPlayer", "dialogType"));
        assertEquals("向下走出大门可前往试炼兵营。", String.join("", (String[]) Emu.get("CPlayer", "dia_string")));
        for (int i = 0; i < 8 && (Boolean) Emu.get("CPlayer", "isDiaDraw"); i++) {
            Emu.press(Emu.FIRE);
        }
        Emu.waitState(38);
        assertEquals(false, Emu.get("CPlayer", "isDiaDraw"));
    }
}
