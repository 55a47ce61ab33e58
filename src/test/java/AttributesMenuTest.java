import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Attributes page (hub entry 0 → page 8): right spends a point on the selected attribute, left takes it
 * back, confirm commits ("加点成功"), the right soft key undoes what was not committed.
 */
public class AttributesMenuTest {
    @Test
    public void spendTakeBackCommitAndUndo() throws Exception {
        Emu.newGame();
        Play.setHero("m_attributePoints", 5); // as after a level-up
        int str = Play.hero("m_strength"), dex = Play.hero("m_dexterity"), vit = Play.hero("m_vitality");
        int att = Emu.game("CurAtt"), def = Emu.game("CurDef"), cri = Emu.game("CurCri");
        Play.open(Play.ATTRIBUTES);
        assertEquals(8, Emu.game("paintGameMenuIndex"));

        Play.press(Emu.RIGHT, 2);            // strength +2
        Emu.press(Emu.LEFT);                 // take one back
        Emu.press(Emu.DOWN);
        Play.press(Emu.RIGHT, 2);            // dexterity +2
        Emu.shot("target/attributes.png");
        assertEquals(str + 1, Play.hero("m_strength"));
        assertEquals(dex + 2, Play.hero("m_dexterity"));
        assertEquals(2, Play.hero("m_attributePoints"));
        Emu.press(Emu.FIRE);                 // confirm dialog (23), option 0
        Emu.waitState(8);
        assertEquals(23, Emu.game("dialog_hit_type"));
        Emu.press(Emu.FIRE);
        Emu.waitState(10);
        assertEquals("加点成功", Play.hint());
        assertEquals(att - str / 2 + (str + 1) / 2, Emu.game("CurAtt"));
        assertEquals(def + 1, Emu.game("CurDef"));
        Play.hintGone();

        Emu.press(Emu.LEFT);                 // committed points cannot be taken back
        assertEquals(dex + 2, Play.hero("m_dexterity"));
        Emu.press(Emu.DOWN);
        Play.press(Emu.RIGHT, 2);            // vitality +2, then undone by the right soft key
        assertEquals(0, Play.hero("m_attributePoints"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(11);
        assertEquals(vit, Play.hero("m_vitality"));
        assertEquals(cri, Emu.game("CurCri"));
        assertEquals(2, Play.hero("m_attributePoints"));
        assertEquals(str + 1, Play.hero("m_strength"));
    }
}
