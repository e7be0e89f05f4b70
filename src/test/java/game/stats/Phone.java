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

    /** Called on every round of clearLevel, for a test that records what it sees. */
    public Condition watch;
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
        // The constructor sets instance before it makes the view, and the view makes its world.
        while (System.currentTimeMillis() < end) {
            phone.midlet = instance.get(null);
            phone.view = phone.midlet == null ? null : (Canvas) field(phone.midlet, "view");
            phone.world = phone.view == null ? null : (GameWorld) field(phone.view, "world");
            if (phone.world != null) break;
            Thread.sleep(20);
        }
        return phone;
    }

    /** Ends the game loop, as Exit does, and waits until the MIDlet is destroyed. */
    public void quit() throws Exception {
        this.world.exitRequested = true;
        final Field instance = this.midlet.getClass().getDeclaredField("instance");
        instance.setAccessible(true);
        this.waitFor("the MIDlet to be destroyed", new Condition() {
            public boolean holds() throws Exception {
                return instance.get(null) == null;
            }
        }, 10);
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
        // The tick that enters the menu goes on to find or make the save; let it end.
        this.ticks(1);
    }

    /** From the main menu through loading to the chapter select, with menu item 0 or 1. */
    public void toChapterSelect(int item) throws Exception {
        while (this.world.menuCursor != item) this.tap(DOWN);
        this.tap(FIRE);
        this.waitForPhase(3, 30);
    }

    /**
     * A new game from the first start's main menu, on to chapter, which the chapter select
     * offers because state[58] holds it, as a save reaching it would. Returns once the level is
     * set up, past the prologue of chapter 0.
     */
    public void play(int chapter) throws Exception {
        this.toMenu();
        this.ticks(2);
        this.toChapterSelect(0);
        this.world.state[58] = chapter;
        while (this.world.state[0] < chapter) {
            this.tap(DOWN);
            this.waitFor("the bar to stop", new Condition() {
                public boolean holds() {
                    return Phone.this.world.state[1] == 0;
                }
            }, 5);
        }
        this.tap(FIRE);
        if (chapter == 0) {
            this.waitForPhase(5, 5);
            this.tap(FIRE);
        }
        this.waitForPhase(7, 10);
        this.waitFor("the level", new Condition() {
            public boolean holds() {
                return Phone.this.world.state[8] > 3 && Phone.this.world.enemies != null;
            }
        }, 10);
    }

    /** Starts the game and plays into chapter, past its opening dialogue. */
    public static Phone playing(int chapter) throws Exception {
        Phone phone = start(null);
        phone.play(chapter);
        phone.pageDialogue();
        return phone;
    }

    /** Pages the running dialogue to its end and waits until play resumes. */
    public void pageDialogue() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (this.world.state[3] == 1 && System.currentTimeMillis() < end) {
            if (this.world.state[22] == 1) this.tap(FIRE);
            else this.ticks(1);
        }
        if (this.world.state[3] != 0) throw new AssertionError("the dialogue did not end");
    }

    /**
     * Plays on until the level changes: pages dialogues, ends the tutorial, walks right while
     * the view pans to a new wave, aims boss mode 2's lightning at the first enemy, and fells
     * every enemy on the field by taking its hp, keeping the prince's hp full.
     */
    public void clearLevel() throws Exception {
        GameWorld w = this.world;
        int group = w.state[4], level = w.state[5];
        long end = System.currentTimeMillis() + 120000;
        while (w.phase == 7 && w.state[4] == group && w.state[5] == level) {
            if (System.currentTimeMillis() > end) throw new AssertionError("level " + group + "/" + level + " did not end");
            w.heroes[0].hp = w.heroes[0].maxHp;
            if (this.watch != null) this.watch.holds();
            if (w.state[22] == 1) {
                this.tap(FIRE);
            } else if (w.cameraPanning) {
                this.hold(RIGHT, 5);
            } else {
                if (w.state[38] > 0) w.state[38] = -1;
                if (w.state[40] == 2) {
                    w.state[59] = w.enemies[0].posX;
                    w.state[60] = w.enemies[0].posY;
                } else if (w.state[3] == 0) {
                    for (int i = 0; i < w.enemies.length; i++) {
                        if (w.enemies[i].alive && w.enemies[i].hp > 0) w.enemies[i].hp = 0;
                    }
                }
                this.ticks(3);
            }
        }
    }

    /**
     * Learns spell slot from the skill menu with a point the prince is given, as a level up
     * would, and returns to play.
     */
    public void learn(int slot) throws Exception {
        this.world.state[57]++;
        this.tap(RIGHT_SOFT);
        this.tap(FIRE);
        for (int i = 0; i < slot + 1; i++) this.tap(DOWN);
        this.tap(FIRE);
        for (int i = 0; i < 4; i++) this.tap(UP);
        this.tap(RIGHT_SOFT);
        this.tap(RIGHT_SOFT);
    }

    /** Holds a key for the given ticks. */
    public void hold(int key, int count) throws Exception {
        this.press(key);
        this.ticks(count);
        this.release(key);
        this.ticks(1);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
