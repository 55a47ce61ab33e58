import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Quick items: * uses the HP potion, # the MP potion; each restores 50 and its count goes down. */
public class PotionTest {
    @Test
    public void starAndPoundUseTheQuickItems() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        // the start gave two HP potions (item 20) and an MP potion (item 21); the quick slots are
        // set as the bag page of the menu sets them
        int[] num = (int[]) Emu.get("CGame", "armBoxNum");
        int[] quick = (int[]) Emu.get("CArm", "armKuaiJieLan"), count = (int[]) Emu.get("CArm", "armKuaiJieLanNumber");
        quick[0] = 20;
        count[0] = 2;
        quick[1] = 21;
        count[1] = 1;
        Emu.press('*');                         // 150 + 50
        assertEquals(200, Emu.of(hero, "m_hp"));
        assertEquals(1, num[0]);
        assertEquals(1, count[0]);
        Emu.press('#');                         // 25 + 50
        assertEquals(75, Emu.of(hero, "m_mp"));
        assertEquals(0, count[1]);
    }
}
