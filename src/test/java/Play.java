import java.lang.reflect.Field;

/** Test helper for the in-game menu: the hero's fields, the bag, the menu hub and its shop. */
public class Play {
    /** Hub entries (state 11): attributes, bag, skills, missions, medals, system, world map, shop. */
    public static final int ATTRIBUTES = 0, BAG = 1, SKILLS = 2, MISSIONS = 3, MEDALS = 4, SYSTEM = 5, MAP = 6,
            SHOP = 7;

    static Field heroField(String name) throws Exception {
        return Emu.fieldOf(Emu.hero(), name);
    }

    /** An int field of the hero, e.g. "m_strength". */
    public static int hero(String name) throws Exception {
        return ((Number) heroField(name).get(Emu.hero())).intValue();
    }

    public static void setHero(String name, int value) throws Exception {
        heroField(name).set(Emu.hero(), value);
    }

    /** An element of a static int array, e.g. ("CGame", "armBox", 0). */
    public static int at(String cls, String name, int i) {
        return ((int[]) Emu.get(cls, name))[i];
    }

    /** The bag slot holding item `id`, or -1. */
    public static int slot(int id) {
        int[] box = (int[]) Emu.get("CGame", "armBox");
        for (int i = 0; i < box.length; i++) {
            if (box[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** How many of item `id` the bag holds. */
    public static int count(int id) {
        int i = slot(id);
        return i < 0 ? 0 : at("CGame", "armBoxNum", i);
    }

    /** From play (left soft key) or from the hub (state 11): the hub entry `entry`, confirmed: state 10. */
    public static void open(int entry) throws Exception {
        if (Emu.game("s_gameState") != 11) {
            Emu.press(Emu.LEFT_SOFT);
            Emu.waitState(11);
        }
        press(Emu.RIGHT, (entry - Emu.game("paintGameMenuPrologueIndex") + 8) % 8);
        Emu.press(Emu.FIRE);
        Emu.waitState(10);
    }

    /** In play with `money`: buys one of each of equipment cells `cells` in the menu shop, back in the hub (state 11). */
    public static void shopEquipment(int money, int... cells) throws Exception {
        shop(money, 0, cells);
    }

    /** As shopEquipment, with goods cells `goods` after the equipment. */
    public static void shop(int money, int[] equipment, int... goods) throws Exception {
        shop(money, 0, equipment);
        shop(money, 1, goods);
    }

    static void shop(int money, int page, int[] cells) throws Exception {
        setHero("m_money", money);
        open(SHOP);
        press(Emu.RIGHT, page);
        Emu.press(Emu.FIRE);
        int at = 0;
        for (int c : cells) {
            buy(at, c, 1);
            at = c;
        }
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitState(11);
    }

    /**
     * In the menu shop (page 19 equipment, 20 goods; the page's cell list must be open): moves from cell
     * `from` to cell `to` and buys one (goods: "up" is held on the count dialog until it shows `count`).
     */
    public static void buy(int from, int to, int count) throws Exception {
        press(to > from ? Emu.RIGHT : Emu.LEFT, Math.abs(to - from));
        Emu.press(Emu.FIRE);                 // count dialog (26 equipment, 25 goods)
        Emu.waitState(8);
        if (count > 1) {
            Emu.holdUntil(Emu.UP, () -> Emu.game("dialog_hit_number"), n -> n >= count);
        }
        Emu.press(Emu.FIRE);                 // → confirm dialog 23
        Emu.press(Emu.FIRE);                 // option 0: buy
        Emu.waitState(10);
        hintGone();
    }

    /** The text of the last hint box (setRectHit). */
    public static String hint() {
        String[] s = (String[]) Emu.get("CGame", "s_rectHit");
        return s == null ? null : s[0];
    }

    /** Waits until the hint box is gone (keys pressed while it shows are dropped). */
    public static void hintGone() throws Exception {
        Emu.waitFor("the hint to close", () -> !(Boolean) Emu.get("CGame", "drawHit"));
    }

    /** Presses `code` `n` times. */
    public static void press(int code, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Emu.press(code);
        }
    }
}
