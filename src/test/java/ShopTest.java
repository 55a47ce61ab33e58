/*
 * Walks the sword shop of actor 5 through its dialogs: buying, two refusals, selling and leaving.
 * Each step checks the hero's money, the bag array read once as box, or the hint text. The hint
 * box is waited out before each next key, because keys pressed while it shows are dropped.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Shop (command 86, equipment): buy a sword (dialogs 26, 23), refusals for money and a full bag, sell for a third, leave. */
public class ShopTest {
    /**
     * Moves the dialog cursor down until dialog_hit_index equals index, then confirms that entry.
     */
    static void choose(int index) throws Exception {
        while (Emu.game("dialog_hit_index") != index) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
    }

    static void hintGone() throws Exception {
        Emu.waitFor("the hint to close", () -> !(Boolean) Emu.get("CGame", "drawHit"));
    }

    @Test
    public void buyRefuseSellAndLeave() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        int[] box = (int[]) Emu.get("CGame", "armBox");
        Emu.talkTo(Emu.actor(5));
        Emu.waitState(8);
        assertEquals(21, Emu.game("dialog_hit_type"));
        choose(0);                                              // buy: the list of swords 0 (50) and 6 (110)
        Emu.waitState(33);
        Emu.press(Emu.FIRE);
        assertEquals(26, Emu.game("dialog_hit_type"));
        Emu.press(Emu.FIRE);
        assertEquals(23, Emu.game("dialog_hit_type"));
        choose(0);
        Emu.waitState(33);
        // Sword 0 costs 50, so 100 becomes 50, and it lands in box[2] after the two starting
        // potions.
        assertEquals(50, Emu.of(hero, "m_money"));
        assertEquals(0, box[2]);
        hintGone();
        Emu.press(Emu.RIGHT);                                   // sword 6 costs more than 50
        Emu.press(Emu.FIRE);
        assertEquals("金钱不足 无法购买", Play.hint());
        hintGone();
        Emu.press(Emu.RIGHT_SOFT);
        choose(1);                                              // sell: the bag is 20, 21, sword 0
        Emu.waitState(33);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        choose(0);
        // The sell price is a third by integer division: 50 / 3 = 16, so money becomes 66 and slot
        // 2 is emptied to -1.
        assertEquals(50 + 50 / 3, Emu.of(hero, "m_money"));
        assertEquals(-1, box[2]);
        hintGone();
        // A goods count of 24 counts as a full bag here.
        Emu.set("CGame", "armGoodsNumber", 24);                 // a bag filled up in play
        Emu.press(Emu.RIGHT_SOFT);
        choose(0);
        Emu.waitState(33);
        // Left goes back to sword 0, which the 66 money could pay for, so the refusal can only
        // come from the full bag.
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        assertEquals("背包已满 无法购买", Play.hint());
        hintGone();
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(38);
    }
}
