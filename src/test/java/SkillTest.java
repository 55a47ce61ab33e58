import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Skills: keys 1/3/7 cast the skills in shortcut slots 0..2 for MP, cooldown holds a slot, short MP refuses; key 0 needs full DP. */
public class SkillTest {
    static final int KEY1 = '1', KEY3 = '3', KEY7 = '7', KEY0 = '0';

    @Test
    public void skillKeysChargeMpHoldCooldownAndRefuseWhenShort() throws Exception {
        Emu.newGame();
        Object hero = Emu.hero();
        // skill 1 in shortcut slots 0..2, as the skill page of the menu puts it
        int[] slots = (int[]) Emu.get("CSkill", "SCkillKuaiJieLan");
        slots[0] = slots[1] = slots[2] = 1;
        int[] cooldown = (int[]) Emu.get("CSkill", "SCkillKuaiJieTime");
        Emu.waitFor("the slots ready", () -> cooldown[0] == 8 && cooldown[1] == 8 && cooldown[2] == 8);
        Emu.press(KEY1);                        // skill 1 costs 10 MP: 25 → 15
        assertEquals(15, Emu.of(hero, "m_mp"));
        assertTrue(cooldown[0] >= 0 && cooldown[0] <= 7);
        Emu.waitFor("the skill's end", () -> !(Boolean) Emu.of(hero, "isUseSkill"));
        Emu.press(KEY1);                        // slot 0 still cooling down
        assertEquals(15, Emu.of(hero, "m_mp"));
        Emu.press(KEY3);                        // slot 1: 15 → 5
        assertEquals(5, Emu.of(hero, "m_mp"));
        Emu.waitFor("the skill's end", () -> !(Boolean) Emu.of(hero, "isUseSkill"));
        Emu.press(KEY7);                        // 5 < 10
        assertEquals("法力不足!", Play.hint());
        assertEquals(5, Emu.of(hero, "m_mp"));
        assertEquals(8, cooldown[2]);
        // key 0: nothing at 90 DP; an imp's blow brings DP to 100, then key 0 spends it all
        Emu.waitFor("keys", () -> !(Boolean) Emu.get("CGame", "isKeyLock"));
        Emu.press(KEY0);
        assertEquals(90, Emu.of(hero, "m_dp"));
        Emu.approach(Emu.actor(2));
        Emu.waitFor("a blow", () -> (Integer) Emu.of(hero, "m_dp") == 100);
        Emu.waitFor("standing", () -> (Integer) Emu.of(Emu.of(hero, "m_anim"), "m_currActionID") < 4);
        Emu.press(KEY0);
        assertEquals(0, Emu.of(hero, "m_dp"));
    }
}
