/*
 * Talks to the shopkeeper (actor 6) and drives the goods count dialog with held keys. A count of
 * three or more is refused without charging, and then a single potion is bought.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Shop (command 86, goods): dialog 25's count follows held up/down; too dear a count is refused; one potion is bought. */
public class PotionShopTest {
    @Test
    public void heldKeysSetTheCountAndTheBuyIsCharged() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        Emu.talkTo(Emu.actor(6));
        Emu.waitState(8);
        Emu.press(Emu.FIRE);                                    // buy: potions 20 (40) and 21 (41)
        Emu.waitState(33);
        Emu.press(Emu.FIRE);
        assertEquals(25, Emu.game("dialog_hit_type"));
        // A held key can step past 3, so the count actually reached is read back into more, and
        // the down hold only has to go below it.
        Emu.holdUntil(Emu.UP, () -> Emu.game("dialog_hit_number"), n -> n >= 3);
        int more = Emu.game("dialog_hit_number");
        assertTrue("count " + more, more >= 3);
        Emu.holdUntil(Emu.DOWN, () -> Emu.game("dialog_hit_number"), n -> n < more);
        assertTrue(Emu.game("dialog_hit_number") < more);
        Emu.holdUntil(Emu.UP, () -> Emu.game("dialog_hit_number"), n -> n >= 3);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);                                    // 3 or more × 40 > 100
        assertEquals("金钱不足 无法购买", Play.hint());
        assertEquals(100, Emu.of(hero, "m_money"));
        Emu.waitFor("the hint to close", () -> !(Boolean) Emu.get("CGame", "drawHit"));
        Emu.press(Emu.FIRE);                                    // count back at 1
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        // One potion 20 at 40 takes the money from 100 to 60, and bag slot 0 goes from the
        // starting 2 potions to 3.
        assertEquals(60, Emu.of(hero, "m_money"));
        assertEquals(3, Play.at("CGame", "armBoxNum", 0));
    }
}
