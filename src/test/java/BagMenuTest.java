import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Bag and equipment (hub entry 1 → page 9), each item's dialog: use a potion, put it on a quick slot,
 * equip a sword and an armour (stats change), describe, unequip (stats back), discard.
 */
public class BagMenuTest {
    @Test
    public void useEquipDescribeUnequipDiscard() throws Exception {
        Emu.newGame();                      // the bag starts with 2 potions (item 20, +50 HP) in slot 0
        Play.shopEquipment(1000, 3, 0);      // item 6, a sword (+11 attack), then item 2, an armour (+5 defence, +20 max HP)
        Play.setHero("m_hp", 100);           // hurt
        int used = Emu.game("armGoodsNumber");
        int att = Emu.game("CurAtt"), def = Emu.game("CurDef"), maxHp = Emu.game("CurMaxHp");
        Play.open(Play.BAG);
        assertEquals(9, Emu.game("paintGameMenuIndex"));
        Emu.shot("target/bag.png");

        Emu.press(Emu.FIRE);                 // potion: use, quick slot, describe, discard
        Emu.waitState(8);
        assertEquals(7, Emu.game("dialog_hit_type"));
        Emu.press(Emu.FIRE);                 // use
        Emu.waitState(10);
        assertEquals(150, Play.hero("m_hp"));
        assertEquals(1, Play.count(20));
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);                 // quick slot dialog (8)
        assertEquals(8, Emu.game("dialog_hit_type"));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);                 // slot 1
        assertEquals(20, Play.at("CArm", "armKuaiJieLan", 1));
        assertEquals(1, Play.at("CArm", "armKuaiJieLanNumber", 1));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(10);

        int sword = Play.slot(6);
        Play.press(Emu.RIGHT, sword);        // the sword: infuse, inlay, describe, equip, discard
        Emu.press(Emu.FIRE);
        Emu.waitState(8);
        assertEquals(1, Emu.game("dialog_hit_type"));
        Play.press(Emu.DOWN, 3);
        Emu.press(Emu.FIRE);
        Emu.waitState(10);
        assertEquals("装备成功", Play.hint());
        Play.hintGone();
        assertEquals(6, Play.at("CGame", "armBox_ok", 0));
        assertEquals(att + 11, Emu.game("CurAtt"));
        assertEquals(-1, Play.slot(6));

        Emu.press(Emu.FIRE);                 // the armour moved up into the sword's slot: inlay, describe, equip, discard
        Emu.waitState(8);
        assertEquals(3, Emu.game("dialog_hit_type"));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);                 // describe (page 31)
        Emu.waitState(10);
        assertEquals(31, Emu.game("paintGameMenuIndex"));
        assertEquals("名称:铁衣2", ((String[]) Emu.get("CGame", "_sdSM"))[0]);
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(9, Emu.game("paintGameMenuIndex"));
        Emu.press(Emu.FIRE);
        Emu.waitState(8);
        Play.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);                 // equip
        Emu.waitState(10);
        Play.hintGone();
        assertEquals(2, Play.at("CGame", "armBox_ok", 2));
        assertEquals(def + 5, Emu.game("CurDef"));
        assertEquals(maxHp + 20, Emu.game("CurMaxHp"));

        Play.press(Emu.UP, 3);               // into the equipment panel, up to the weapon
        assertEquals(Boolean.TRUE, Emu.get("CGame", "ui_isHeroEquipment"));
        Emu.press(Emu.FIRE);                 // unequip, describe
        Emu.waitState(8);
        assertEquals(10, Emu.game("dialog_hit_type"));
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);                 // confirm (23)
        Emu.waitState(10);
        assertEquals(-1, Play.at("CGame", "armBox_ok", 0));
        assertEquals(att, Emu.game("CurAtt"));
        assertEquals(used - 2, Play.slot(6));

        Play.press(Emu.DOWN, 3);             // back to the bag, to the sword in the last slot
        Play.press(Emu.RIGHT, used - 2);
        Emu.press(Emu.FIRE);
        Emu.waitState(8);
        Play.press(Emu.DOWN, 4);             // discard
        Emu.press(Emu.FIRE);
        assertEquals(23, Emu.game("dialog_hit_type"));
        Emu.press(Emu.FIRE);
        Emu.waitState(10);
        assertEquals(-1, Play.slot(6));
        assertEquals(used - 2, Emu.game("armGoodsNumber"));
    }
}
