import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts WuLin in MicroEmulator (headless, in-process, through the MIDlet class
 * loader, as the README's run does), presses keys through the emulator's display and reads the
 * game's statics through the MIDlet's class loader.
 */
public class Emu {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static ClassLoader loader;

    /** Starts the MIDlet; extra emulator options (e.g. "--rms", "file") go before the MIDlet name. */
    public static void start(String... extra) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList("--resizableDevice", "240", "320",
                "--appclasspath", new File("target/classes").getAbsolutePath()));
        args.addAll(Arrays.asList(extra));
        args.add("WuLin");
        Headless.main(args.toArray(new String[0]));
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Starts the MIDlet, answers the music prompt with the given key and waits for the game loop. */
    public static void startGame(int musicKey, String... extra) throws Exception {
        start(extra);
        waitFor("the music prompt", () -> (Boolean) get("SplashScreen", "waitingForInput"));
        press(musicKey);
        waitFor("the game canvas", () -> current() == get("WuLin", "s_cGame"));
    }

    /** Starts the game, skips the intro story and waits for the main menu on its entry `entry`. */
    public static void mainMenu(int musicKey, int entry, String... extra) throws Exception {
        startGame(musicKey, extra);
        waitState(50);
        press(RIGHT_SOFT);
        waitState(2);
        Play.press(RIGHT, entry);
    }

    public static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls, true, loader).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of a game class. */
    public static Object get(String cls, String name) {
        try {
            return field(cls, name).get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /** A static int of CGame. */
    public static int game(String name) {
        return ((Number) get("CGame", name)).intValue();
    }

    public static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    public static void down(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    public static void up(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** A key press as a player makes it: waits until the game takes keys, holds the key 150 ms. */
    public static void press(int code) throws Exception {
        hold(code, 150);
        Thread.sleep(150);
    }

    public static void hold(int code, long ms) throws Exception {
        waitKeys();
        down(code);
        Thread.sleep(ms);
        up(code);
    }

    static void waitKeys() throws Exception {
        if (loader.loadClass("CGame") != null && current() == get("WuLin", "s_cGame")) {
            waitFor("keys unlocked", () -> !(Boolean) get("CGame", "isKeyLock"));
        }
    }

    public interface Cond {
        boolean ok() throws Exception;
    }

    public interface Value {
        int get() throws Exception;
    }

    /**
     * Holds `code` until `value` meets `goal` or has stayed the same for 5 frames (the game takes keys once a
     * frame), within waitFor's time limit; a busy machine only makes it take longer.
     */
    public static void holdUntil(int code, Value value, IntPredicate goal) throws Exception {
        waitKeys();
        down(code);
        int[] last = {value.get(), game("s_tickGame"), 0};      // value, frame, frames unchanged
        try {
            waitFor("key " + code + " held", () -> {
                int v = value.get(), tick = game("s_tickGame");
                if (v != last[0]) {
                    last[2] = 0;
                } else if (tick != last[1]) {
                    last[2]++;
                }
                last[0] = v;
                last[1] = tick;
                return goal.test(v) || last[2] >= 5;
            });
        } finally {
            up(code);
        }
    }

    public static void waitFor(String what, Cond c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + game("s_gameState") + ")");
            }
            Thread.sleep(20);
        }
    }

    public static void waitState(int state) throws Exception {
        waitFor("state " + state, () -> game("s_gameState") == state);
    }

    /** A field of a game object, declared in its class or further up. */
    public static Field fieldOf(Object obj, String name) throws Exception {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The value of a field of a game object (e.g. the hero's "m_posX"). */
    public static Object of(Object obj, String name) throws Exception {
        return fieldOf(obj, name).get(obj);
    }

    /** Calls a no-argument method of a game object. */
    public static Object invoke(Object obj, String name) throws Exception {
        java.lang.reflect.Method m = obj.getClass().getMethod(name);
        m.setAccessible(true);
        return m.invoke(obj);
    }

    /** The hero (scene actor 0). */
    public static Object hero() {
        return get("CPlayer", "s_hero");
    }

    /** Scene actor i. */
    public static Object actor(int i) {
        return ((Object[]) get("CPlayer", "s_actors"))[i];
    }

    public static int px(Object actor, String field) throws Exception {
        return (Integer) of(actor, field) >> 8;
    }

    /** Walks the hero in short steps until he stands beside the actor, level with it, facing it, or a dialogue opens. */
    public static void approach(Object actor) throws Exception {
        Object hero = hero();
        boolean stuck = false;
        for (int i = 0; i < 80; i++) {
            if ((Boolean) get("CPlayer", "isDiaDraw")) {
                return;                 // touched an NPC on the way: his script talks
            }
            int dx = px(actor, "m_posX") - px(hero, "m_posX"), dy = px(actor, "m_posY") - px(hero, "m_posY");
            int toward = dx > 0 ? RIGHT : LEFT, x = px(hero, "m_posX"), y = px(hero, "m_posY");
            if (stuck) {    // blocked on the way: side-step
                hold(Math.abs(dy) > 10 ? toward : (dy > 0 ? DOWN : UP), 300);
            } else if (Math.abs(dy) > 10) {
                hold(dy > 0 ? DOWN : UP, 120);
            } else if (Math.abs(dx) > 26) {
                hold(toward, 120);
            } else if ((Integer) of(hero, "m_currDir") != (dx > 0 ? 3 : 2)) {
                hold(toward, 70);
            } else {
                return;
            }
            stuck = !stuck && x == px(hero, "m_posX") && y == px(hero, "m_posY");
        }
        throw new AssertionError("the hero did not reach the actor " + px(actor, "m_posX") + "," + px(actor, "m_posY") + " from " + px(hero, "m_posX") + "," + px(hero, "m_posY"));
    }

    /** Walks the hero into an NPC until its script starts, then confirms its dialogue away. */
    public static void talkTo(Object npc) throws Exception {
        approach(npc);
        down(px(npc, "m_posX") > px(hero(), "m_posX") ? RIGHT : LEFT);
        waitFor("the NPC's dialogue", () -> (Boolean) get("CPlayer", "isDiaDraw"));
        up(RIGHT);
        up(LEFT);
        while ((Boolean) get("CPlayer", "isDiaDraw")) {
            press(FIRE);
        }
    }

    /** From the start of the program: music off, intro skipped, main menu → new game, until play (state 38). */
    public static void newGame(String... extra) throws Exception {
        mainMenu(RIGHT_SOFT, 0, extra);
        press(FIRE);
        waitPlay();
    }

    /** Waits for play (state 38) after a map's entry and for its fade-in, which locks keys each frame until it ends. */
    public static void waitPlay() throws Exception {
        waitState(38);
        waitFor("the fade-in", () -> !(Boolean) get("CGame", "isDrawSplash") && !(Boolean) get("CGame", "isKeyLock"));
    }

    /** Writes the emulator's display to a PNG file. */
    public static void shot(String file) throws Exception {
        Field f = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
        f.setAccessible(true);
        Object common = f.get(null);
        Field ctx = Class.forName("org.microemu.app.Common").getDeclaredField("emulatorContext");
        ctx.setAccessible(true);
        org.microemu.EmulatorContext ec = (org.microemu.EmulatorContext) ctx.get(common);
        Object img = ec.getDisplayComponent().getClass().getMethod("getDisplayImage").invoke(ec.getDisplayComponent());
        java.awt.image.BufferedImage bi = (java.awt.image.BufferedImage) img.getClass().getMethod("getImage").invoke(img);
        ImageIO.write(bi, "png", new File(file));
    }
}
