import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Bag page: putting an item that sits on one quick slot onto the other clears the old slot and its count. */
public class QuickSlotMoveTest {
    @Test
    public void movingAPotionToTheOtherQuickSlotEmptiesTheOldOne() throws Exception {
        Emu.newGame();                      // the bag starts with 2 potions (item 20)
        Play.open(Play.BAG);
        Play.press(Emu.RIGHT, Play.slot(20));
        for (int target = 1; target >= 0; target--) {
            Emu.press(Emu.FIRE);             // the potion: use, quick slot, describe, discard
            Emu.waitState(8);
            Emu.press(Emu.DOWN);
            Emu.press(Emu.FIRE);             // quick slot dialog (8): slot 0 (*) or 1 (#)
            assertEquals(8, Emu.game("dialog_hit_type"));
            Play.press(Emu.RIGHT, target);
            Emu.press(Emu.FIRE);
            assertEquals(20, Play.at("CArm", "armKuaiJieLan", target));
            Emu.press(Emu.RIGHT_SOFT);
            Emu.waitState(10);
        }
        assertEquals(2, Play.at("CArm", "armKuaiJieLanNumber", 0));
        assertEquals(-1, Play.at("CArm", "armKuaiJieLan", 1));
        assertEquals(0, Play.at("CArm", "armKuaiJieLanNumber", 1));
    }
}
