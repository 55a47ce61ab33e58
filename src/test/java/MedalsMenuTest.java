import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Medals page (hub entry 4 → page 12): a locked medal opens nothing; an unlocked one's dialog (24)
 * shows its hint or equips it ("装备勋章成功"), and its bonus (+6 attack, +2 crit, +3 defence) applies.
 */
public class MedalsMenuTest {
    @Test
    public void equipAnUnlockedMedal() throws Exception {
        Emu.newGame();
        ((boolean[]) Emu.get("CCredit", "credit_ok"))[2] = true;     // won in a fight
        int att = Emu.game("CurAtt"), cri = Emu.game("CurCri"), def = Emu.game("CurDef");
        Play.open(Play.MEDALS);
        assertEquals(12, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.FIRE);                  // medal 0 is locked
        assertEquals(10, Emu.game("s_gameState"));
        Play.press(Emu.RIGHT, 2);
        Emu.press(Emu.FIRE);
        Emu.waitState(8);
        assertEquals(24, Emu.game("dialog_hit_type"));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);                  // its hint
        Emu.waitState(10);
        assertEquals("勋章2提示", ((String[]) Emu.get("CGame", "_sdSM"))[0]);
        Emu.shot("target/medals.png");
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);                  // equip
        Emu.waitState(10);
        assertEquals("装备勋章成功", Play.hint());
        assertEquals(2, Emu.game("shengwangImageIndex"));
        assertEquals(att + 6, Emu.game("CurAtt"));
        assertEquals(cri + 2, Emu.game("CurCri"));
        assertEquals(def + 3, Emu.game("CurDef"));
    }
}
