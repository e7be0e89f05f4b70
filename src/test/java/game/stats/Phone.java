package game.stats;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator headless, as a phone would, and presses its
 * keys through the canvas. The MIDlet and its canvas live in the default package, so they are
 * reached by reflection.
 */
public class Phone {

    public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, CAST = Canvas.KEY_NUM3, NEXT_SPELL = Canvas.KEY_NUM9,
            FREEZE = Canvas.KEY_NUM0, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public Object midlet;
    public Canvas view;
    public GameWorld world;

    /**
     * Starts the game; with a home folder the record stores are files under it, so a later start
     * with the same folder finds them.
     */
    public static Phone start(File home) throws Exception {
        if (home != null) System.setProperty("user.home", home.getAbsolutePath());
        Class midletClass = Class.forName("GameMIDlet");
        Field instance = midletClass.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        String[] args = home == null ? new String[] {"--appclassloader", "system", "GameMIDlet"}
                : new String[] {"--rms", "file", "--appclassloader", "system", "GameMIDlet"};
        Headless.main(args);
        Phone phone = new Phone();
        long end = System.currentTimeMillis() + 20000;
        while (instance.get(null) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        phone.midlet = instance.get(null);
        phone.view = (Canvas) field(phone.midlet, "view");
        phone.world = (GameWorld) field(phone.view, "world");
        return phone;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public void press(int key) throws Exception {
        Method m = this.view.getClass().getMethod("keyPressed", new Class[] {int.class});
        m.invoke(this.view, new Object[] {new Integer(key)});
    }

    public void release(int key) throws Exception {
        Method m = this.view.getClass().getMethod("keyReleased", new Class[] {int.class});
        m.invoke(this.view, new Object[] {new Integer(key)});
    }

    /** Presses and releases a key, leaving the game three ticks to take it. */
    public void tap(int key) throws Exception {
        this.press(key);
        this.ticks(2);
        this.release(key);
        this.ticks(1);
    }

    /** Waits for count turns of the canvas's frame loop, each of which starts by stamping startTime. */
    public void ticks(int count) throws Exception {
        Field stamp = this.view.getClass().getDeclaredField("startTime");
        stamp.setAccessible(true);
        long end = System.currentTimeMillis() + 20000 + count * 100L;
        long last = stamp.getLong(this.view);
        for (int seen = 0; seen < count && System.currentTimeMillis() < end; Thread.sleep(5)) {
            long now = stamp.getLong(this.view);
            if (now != last) {
                seen++;
                last = now;
            }
        }
    }

    /** Waits until the condition holds, failing after the given seconds. */
    public void waitFor(String what, Condition condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public void waitForPhase(int phase, int seconds) throws Exception {
        final int wanted = phase;
        this.waitFor("phase " + phase + " (now " + this.world.phase + ")", new Condition() {
            public boolean holds() {
                return Phone.this.world.phase == wanted;
            }
        }, seconds);
    }

    /** From the start to the main menu, past the 60-tick splash. */
    public void toMenu() throws Exception {
        this.waitForPhase(4, 30);
    }

    /** From the main menu through loading to the chapter select, with menu item 0 or 1. */
    public void toChapterSelect(int item) throws Exception {
        while (this.world.menuCursor != item) this.tap(DOWN);
        this.tap(FIRE);
        this.waitForPhase(3, 30);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
