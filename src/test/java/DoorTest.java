import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Next level: the door's trigger runs command 78, state 42 loads the second map, the hero keeps his stats. */
public class DoorTest {
    @Test
    public void walkingIntoTheDoorLoadsTheSecondMap() throws Exception {
        Emu.newGame();
        Emu.down(Emu.DOWN);
        Emu.waitState(42);
        Emu.up(Emu.DOWN);
        Emu.waitState(38);
        assertEquals("king_map_shilianbingying1", Emu.get("CGame", "curMap"));
        assertEquals("scene02", Emu.get("CGame", "curScene"));
        assertEquals("试炼兵营", Emu.get("CGame", "s_sceneName"));
        // the map's entry script loads show_name.s with command 59 (LoadScript), which shows the name
        assertEquals("试炼兵营", Play.hint());
        // the second scene's hero record says level 3, money 7, hp 80: the first map's values are kept
        Object hero = Emu.hero();
        assertEquals(1, Emu.of(hero, "m_level"));
        assertEquals(100, Emu.of(hero, "m_money"));
        assertEquals(150, Emu.of(hero, "m_hp"));
        assertEquals(240, (Integer) Emu.of(hero, "m_posY") >> 8);
    }
}
