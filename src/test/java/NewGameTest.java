import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game: var.s and start.s run, state 41 loads the first map, its entry script shows the name, play in 38. */
public class NewGameTest {
    @Test
    public void mainMenuNewGameLoadsTheFirstMapAndPlays() throws Exception {
        Emu.newGame();
        assertEquals("king_map_chihuangdian", Emu.get("CGame", "curMap"));
        assertEquals("scene01", Emu.get("CGame", "curScene"));
        assertEquals(0, Emu.game("curMapId"));
        // var.s added zhic, shi and quest; start.s gave two potions (item 20) and put skill 0 on key 0
        assertEquals(3, Emu.game("varSize"));
        assertEquals("zhic", ((String[]) Emu.get("CGame", "vVarName"))[0]);
        assertEquals(20, Play.at("CGame", "armBox", 0));
        assertEquals(2, Play.at("CGame", "armBoxNum", 0));
        assertEquals(0, Play.at("CSkill", "SCkillKuaiJieLan", 4));
        // the map's entry script showed the scene name; the scene's music was loaded
        assertEquals("赤煌殿", Play.hint());
        Object player = Emu.get("CGame", "s_player");
        assertEquals("scene.mid", ((String[]) Emu.of(player, "sceneSound"))[0]);
        assertNotNull(((Object[]) Emu.get("CGame", "m_sound"))[3]);
        // the hero (actor 0) and the NPC stand where the scene puts them
        Object[] actors = (Object[]) Emu.get("CPlayer", "s_actors");
        assertEquals(9, actors.length);
        assertTrue(actors[0] == Emu.hero());
        assertEquals(160 << 8, Emu.of(Emu.hero(), "m_posX"));
        assertEquals(96 << 8, Emu.of(actors[1], "m_posY"));
    }
}
