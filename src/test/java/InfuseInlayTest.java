import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Infuse (page 29) and inlay (page 28) from a sword's bag dialog: the material and the gem are attached
 * to the sword, and their bonus counts once the sword is equipped, and again after unequipping and
 * equipping it once more.
 */
public class InfuseInlayTest {
    @Test
    public void infuseAndInlayASword() throws Exception {
        Emu.newGame();
        Play.shop(1000, new int[] {3}, 3, 4); // item 6 (sword, +11), item 25 (material, +5), item 26 (gem, +2)
        int att = Emu.game("CurAtt"), cri = Emu.game("CurCri");
        Play.open(Play.BAG);
        int sword = Play.slot(6);
        Play.press(Emu.RIGHT, sword);

        Emu.press(Emu.FIRE);                 // infuse, inlay, describe, equip, discard
        Emu.press(Emu.FIRE);                 // infuse → material dialog (4)
        assertEquals(4, Emu.game("dialog_hit_type"));
        Emu.press(Emu.FIRE);
        Emu.waitState(10);
        assertEquals(29, Emu.game("paintGameMenuIndex"));
        Emu.shot("target/infuse.png");
        Emu.press(Emu.FIRE);
        assertEquals("灌注成功", Play.hint());
        Play.hintGone();
        assertEquals(9, Emu.game("paintGameMenuIndex"));
        assertEquals(25, Play.at("CGame", "armGuanZhu_ok", sword));
        assertEquals(5, Play.at("CGame", "armGuanZhu_att", sword));
        assertEquals(-1, Play.slot(25));

        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);                 // inlay → gem dialog (4)
        Emu.press(Emu.FIRE);
        Emu.waitState(10);
        assertEquals(28, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.FIRE);
        assertEquals("镶嵌成功", Play.hint());
        Play.hintGone();
        assertEquals(26, Play.at("CGame", "armXiangQian_ok", sword));
        assertEquals(2, Play.at("CGame", "armXiangQian_bao", sword));
        assertEquals(-1, Play.slot(26));

        for (int round = 0; round < 2; round++) {
            Emu.press(Emu.FIRE);
            Play.press(Emu.DOWN, 3);
            Emu.press(Emu.FIRE);             // equip
            Emu.waitState(10);
            Play.hintGone();
            assertEquals(att + 11 + 5, Emu.game("CurAtt"));
            assertEquals(cri + 2, Emu.game("CurCri"));
            Play.press(Emu.UP, 3);           // the weapon slot: unequip
            Emu.press(Emu.FIRE);
            Emu.press(Emu.FIRE);
            Emu.press(Emu.FIRE);
            Emu.waitState(10);
            assertEquals(att, Emu.game("CurAtt"));
            assertEquals(cri, Emu.game("CurCri"));
            sword = Play.slot(6);            // the sword is back in the bag, infused and inlaid
            Play.press(Emu.DOWN, 3);
            Play.press(Emu.RIGHT, sword);
            assertEquals(25, Play.at("CGame", "armGuanZhu_ok", sword));
            assertEquals(26, Play.at("CGame", "armXiangQian_ok", sword));
        }
    }
}
