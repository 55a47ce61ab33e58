import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Menu shop (hub entry 7 → pages 19 equipment / 20 goods): confirm opens the cells, left/right pick one,
 * the count dialogs (26 fixed, 25 held up) and the confirm dialog buy it; "金钱不足" without money.
 */
public class ShopMenuTest {
    @Test
    public void buyEquipmentAndGoods() throws Exception {
        Emu.newGame();
        Play.setHero("m_money", 1000); // as after some fights
        int used = Emu.game("armGoodsNumber");
        Play.open(Play.SHOP);
        assertEquals(19, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.FIRE);                 // into the cells
        Play.buy(0, 3, 1);                   // cell 3: item 6 (a sword, 110)
        Emu.shot("target/shop.png");
        assertEquals(used, Play.slot(6));
        assertEquals(1, Play.count(6));
        assertEquals(1000 - 110, Play.hero("m_money"));

        Emu.press(Emu.RIGHT_SOFT);           // out of the cells
        Emu.press(Emu.RIGHT);                // goods page
        assertEquals(20, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.FIRE);
        int had = Play.count(22);
        Play.buy(0, 2, 3);                   // cell 2: item 22 (42 each), the count held up to 3
        int n = Play.count(22) - had;
        assertTrue("count " + n, n > 1);
        assertEquals(1000 - 110 - n * 42, Play.hero("m_money"));
        assertEquals(used + (had == 0 ? 2 : 1), Emu.game("armGoodsNumber"));

        Play.setHero("m_money", 10);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals("金钱不足 无法购买", Play.hint());
        assertEquals(had + n, Play.count(22));
    }
}
