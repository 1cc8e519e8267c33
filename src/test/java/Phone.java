import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BirdMidlet on MicroEmulator's headless phone, as the phone would, and reaches the game's
 * classes through the MIDlet's class loader. One game a JVM: the game keeps its state in statics.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;
    static ClassLoader loader;
    static Object world;

    /** Starts the game, or starts it again once it has quit; rms is "memory" or "file". */
    static void start(String rms) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Object quit = world;
        world = null;
        Headless.main(new String[] {"--rms", rms, "--appclasspath", "target/classes", "BirdMidlet"});
        for (int i = 0; i < 200 && world == null; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet.getClass().getName().equals("BirdMidlet")
                    && get(midlet, "world") != quit) {
                loader = midlet.getClass().getClassLoader();
                world = get("MainMidlet", "world");
            }
            Thread.sleep(50);
        }
    }

    /** Started, and the sound question answered Yes. */
    static void toTitle(String rms) throws Exception {
        start(rms);
        waitState(0);
        press(SELECT);
        waitState(1);
    }

    /** The sound question answered Yes, the title waited out, and a key pressed. */
    static void toMenu() throws Exception {
        toMenu("memory");
    }

    static void toMenu(String rms) throws Exception {
        toTitle(rms);
        waitUntil(world, "slideTicks", 28);
        press(SELECT);
        waitState(2);
    }

    /** From the main menu: the story paged through, the loading and the ready screen skipped. */
    static void play() throws Exception {
        press(SELECT);
        waitState(16);
        for (int i = 0; i < 60 && state() == 16; i++) {
            press(SELECT);
        }
        skipReady();
    }

    /** From the loading screen: the ready screen's wait skipped, on to play. */
    static void skipReady() throws Exception {
        waitState(4);
        waitState(11);
        press(RIGHT_SOFT);
        waitState(3);
    }

    /** The power-up turned on for good, so no obstacle ends the run, or off. */
    static void shield(boolean on) throws Exception {
        set(world, "hasPending", Boolean.valueOf(on));
        set("GameCanvas", "powerUpTicks", Integer.valueOf(on ? 100000 : 0));
    }

    /** The best scores in record 1 of record_dp: four ints, 16 bytes. */
    static int[] savedScores() throws Exception {
        byte[] record = RecordStore.openRecordStore("record_dp", false).getRecord(1);
        assertEquals(16, record.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }

    /** From the main menu: the item at index opened. */
    static void open(int index) throws Exception {
        set("GameCanvas", "menuIndex", Integer.valueOf(index));
        press(SELECT);
    }

    /** An obstacle set down just ahead of the bird, in its lane. */
    static Object obstacleAhead() throws Exception {
        Object bird = get("GameCanvas", "bird");
        Object obstacle = ((Object[]) get("GameCanvas", "obstacles"))[0];
        call(obstacle, "setup", getInt(bird, "x") + 4, getInt(bird, "y"), (byte) 0, (byte) 0, 16, 19);
        return obstacle;
    }

    static Object target(Object owner) throws Exception {
        return owner instanceof String ? Class.forName((String) owner, true, loader) : owner;
    }

    static Field field(Object owner, String name) throws Exception {
        Object t = target(owner);
        for (Class c = t instanceof Class ? (Class) t : t.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** owner is a class name for a static field, or an object. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof String ? null : owner);
    }

    static int getInt(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    static boolean is(Object owner, String name) throws Exception {
        return ((Boolean) get(owner, name)).booleanValue();
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof String ? null : owner, value);
    }

    static Object call(Object owner, String name, Object... args) throws Exception {
        Object t = target(owner);
        for (Class c = t instanceof Class ? (Class) t : t.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof String ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int state() throws Exception {
        return getInt("GameCanvas", "state");
    }

    /** A key pressed and released as the phone does, once the game loop has taken it. */
    static void press(int key) throws Exception {
        call(world, "keyPressed", key);
        for (int i = 0; i < 100 && ((int[]) get("GameCanvas", "keyStates"))[2] != 0; i++) {
            Thread.sleep(10);
        }
        call(world, "keyReleased", key);
        Thread.sleep(150);
    }

    static void waitState(int wanted) throws Exception {
        for (int i = 0; i < 300 && state() != wanted; i++) {
            Thread.sleep(50);
        }
        assertEquals("state", wanted, state());
    }

    /** The game loop has ended and the MIDlet is destroyed. */
    static void waitQuit() throws Exception {
        for (int i = 0; i < 100 && get("MainMidlet", "instance") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(get("MainMidlet", "instance"));
    }

    /** Waits up to 15 s for an int field to reach at least the value. */
    static void waitUntil(Object owner, String name, int value) throws Exception {
        for (int i = 0; i < 300 && getInt(owner, name) < value; i++) {
            Thread.sleep(50);
        }
        if (getInt(owner, name) < value) {
            fail(name + " stayed at " + get(owner, name));
        }
    }

    /** The state of one of SoundManager's players, as Player.getState gives it. */
    static int playerState(Object player) throws Exception {
        return ((Integer) call(player, "getState")).intValue();
    }
}
