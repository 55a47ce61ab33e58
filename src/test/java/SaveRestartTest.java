import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Save and load across a restart (file-backed RecordStore in a temp home): a hero with a sword equipped,
 * a skill level, a medal and a main mission is saved to slot 2; the game is left, the MIDlet exits and
 * starts again; the Load list shows slot 2's map name and play time; loading it restores all of it.
 */
public class SaveRestartTest {
    @Test
    public void savedGameSurvivesARestart() throws Exception {
        File home = Files.createTempDirectory("wulin-rms").toFile();
        System.setProperty("user.home", home.getPath()); // the file RecordStore lives in ~/.microemulator
        Emu.newGame("--rms", "file");
        Emu.talkTo(Emu.actor(7));             // the quest giver: a main mission
        Emu.waitState(38);
        Play.shopEquipment(1000, 3);          // item 6, a sword
        Play.open(Play.BAG);
        Play.press(Emu.RIGHT, Play.slot(6));
        Emu.press(Emu.FIRE);
        Play.press(Emu.DOWN, 3);
        Emu.press(Emu.FIRE);                  // equip
        Play.hintGone();
        Emu.press(Emu.RIGHT_SOFT);
        Play.setHero("m_skillPoints", 1);     // as after a level-up
        Play.open(Play.SKILLS);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);                  // skill 1 to level 1
        Play.hintGone();
        Emu.press(Emu.RIGHT_SOFT);
        ((boolean[]) Emu.get("CCredit", "credit_ok"))[3] = true;     // medal 3 won in a fight
        Play.open(Play.MEDALS);
        Play.press(Emu.RIGHT, 3);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);                  // equip medal 3
        Play.hintGone();
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(38);
        Emu.hold(Emu.LEFT, 600);
        int x = Play.hero("m_posX"), y = Play.hero("m_posY"), money = Play.hero("m_money");
        int att = Emu.game("CurAtt"), cri = Emu.game("CurCri"), bag = Emu.game("armGoodsNumber");

        Play.open(Play.SYSTEM);
        Emu.press(Emu.FIRE);                  // save page (21), slot 2
        Play.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        assertEquals("保存成功", Play.hint());
        Play.hintGone();
        int time = Play.at("CGame", "timeTotal", 2);
        assertTrue(time > 0);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.UP);                    // back to the main menu (17), yes
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT_SOFT);
        Emu.waitState(2);
        Emu.press(Emu.LEFT);                  // exit, yes, last page
        Emu.press(Emu.FIRE);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(103);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Class<?> game = Emu.loader.loadClass("CGame");
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);

        Emu.mainMenu(Emu.RIGHT_SOFT, 1, "--rms", "file");
        assertNotSame(game, Emu.loader.loadClass("CGame"));
        Emu.press(Emu.FIRE);
        Emu.waitState(3);
        assertArrayEquals(new String[] {"<记录空>", "<记录空>", "赤煌殿"}, (String[]) Emu.get("CGame", "recordMap"));
        assertEquals(time, Play.at("CGame", "timeTotal", 2));
        Emu.shot("target/load-after-restart.png");
        Play.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.waitState(38);
        assertEquals("king_map_chihuangdian", Emu.get("CGame", "curMap"));
        assertEquals(x, Play.hero("m_posX"));
        assertEquals(y, Play.hero("m_posY"));
        assertEquals(money, Play.hero("m_money"));
        assertEquals(att, Emu.game("CurAtt"));
        assertEquals(cri, Emu.game("CurCri"));
        assertEquals(bag, Emu.game("armGoodsNumber"));
        assertEquals(2, Play.count(20));
        assertEquals(6, Play.at("CGame", "armBox_ok", 0));
        assertEquals(1, Play.at("CSkill", "skillCurrentLevel", 1));
        assertTrue(((boolean[]) Emu.get("CCredit", "credit_ok"))[3]);
        assertEquals(3, Emu.game("shengwangImageIndex"));
        assertEquals("击败两只小妖", ((String[]) Emu.get("CGame", "mMission"))[1]);
        assertEquals("射手", ((String[][]) Emu.get("CGame", "zMission"))[0][0]);
        assertTrue(Emu.game("recordTime") >= time);
    }
}
