/*
 * Drives the scripted story through the Phone test harness from chapter 0 with no home directory,
 * asserting on GameWorld's indexed state slots as dialogues, the tutorial, waves and levels
 * advance. The first test walks the opening step by step. The second clears levels while a watch
 * condition on the phone records every chapter-level pair, wave bar, dialogue, spawner mode and
 * boss mode it sees, then checks the whole run and the epilogue.
 */
package game.stats;

import static org.junit.Assert.*;

import org.junit.Test;

/** The level scripts drive dialogues, the tutorial, waves, levels and chapters. */
public class SceneTest {

    @Test
    public void chapterZeroTalksTeachesAndMovesOn() throws Exception {
        final Phone phone = Phone.start(null);
        final GameWorld world = phone.world;
        phone.play(0);
        GameView hero = world.heroes[0];
        // The test reads state[22] == 1 as a dialogue showing and state[18] as that dialogue's
        // index.
        phone.waitFor("the first dialogue", new Phone.Condition() {
            public boolean holds() {
                return world.state[22] == 1;
            }
        }, 10);
        assertEquals(1, world.state[18]);
        int x = hero.posX;
        // While the dialogue runs, holding RIGHT for four ticks must leave posX unchanged.
        phone.hold(Phone.RIGHT, 4);
        assertEquals("the cutscene holds the prince", x, hero.posX);
        phone.tap(Phone.FIRE);
        assertEquals("fire pages", 1, world.state[20]);
        phone.pageDialogue();
        assertEquals(-1, world.state[18]);

        assertEquals("the tutorial", 1, world.state[38]);
        // LEFT is not the first prompted key (RIGHT is), so step 1 must stay put.
        phone.tap(Phone.LEFT);
        assertEquals("it waits for its own key", 1, world.state[38]);
        // Key i moves state[38] to i + 2, so NEXT_SPELL at i = 6 leaves it at 8; ticks(12) give
        // each prompt time to appear.
        int[] keys = {Phone.RIGHT, Phone.LEFT, Phone.UP, Phone.DOWN, Phone.FIRE, Phone.CAST, Phone.NEXT_SPELL};
        for (int i = 0; i < keys.length; i++) {
            phone.tap(keys[i]);
            assertEquals(i + 2, world.state[38]);
            phone.ticks(12);
        }
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(-1, world.state[38]);
        assertEquals("its last key opens the skill menu", 13, world.phase);
        phone.tap(Phone.RIGHT_SOFT);
        phone.ticks(2);
        GameView dwarf = world.enemies[0];
        // The tests treat posY at or above 10000 as off the field.
        assertTrue("then the enemy comes in", dwarf.alive && dwarf.posY < 10000);

        dwarf.hp = 0;
        phone.waitFor("the next wave", new Phone.Condition() {
            public boolean holds() {
                return world.state[6] == 1 && world.cameraPanning;
            }
        }, 10);
        assertEquals("the arrow points right", 20, world.state[25]);
        // Each check holds RIGHT for three ticks, walking the prince on until the pan stops.
        phone.waitFor("the pan to end", new Phone.Condition() {
            public boolean holds() throws Exception {
                phone.hold(Phone.RIGHT, 3);
                return !world.cameraPanning;
            }
        }, 20);
        assertEquals(300, world.camera.leftLimit);
        assertEquals(2, world.state[42]);

        phone.clearLevel();
        assertEquals(1, world.state[5]);
        phone.clearLevel();
        assertEquals(2, world.state[5]);
        phone.clearLevel();
        assertEquals("chapter 1 follows", 1, world.state[4]);
        assertEquals("and is open in the save", 1, world.state[58]);
    }

    @Test
    public void everyChapterPlaysThroughToTheEnding() throws Exception {
        final Phone phone = Phone.start(null);
        final GameWorld world = phone.world;
        phone.play(0);
        // Sizes bound the recorded values: dialogues 0 to 16, spawner modes 0 to 6, boss modes 0
        // to 3.
        final boolean[] dialogues = new boolean[17], spawners = new boolean[7], bosses = new boolean[4];
        final StringBuffer levels = new StringBuffer(), bars = new StringBuffer();
        phone.watch = new Phone.Condition() {
            public boolean holds() {
                // Chapter digit then level digit, added only when it differs from the last entry;
                // chapter 2 level 1 gives "21 ".
                String level = world.state[4] + "" + world.state[5] + " ";
                if (!levels.toString().endsWith(level)) levels.append(level);
                String bar = world.state[4] + "" + world.state[5] + "" + world.state[6] + " ";
                // Adds the wave digit and records each key once while state[33] > 0; "632 " is
                // chapter 6, level 3, wave 2.
                if (world.state[33] > 0 && bars.toString().indexOf(bar) < 0) bars.append(bar);
                if (world.state[18] >= 0 && world.state[22] == 1) dialogues[world.state[18]] = true;
                spawners[world.state[39]] = true;
                if (world.state[41] > 0 || world.state[40] != 2) bosses[world.state[40]] = true;
                return true;
            }
        };
        while (world.phase == 7) phone.clearLevel();
        assertEquals("00 01 02 10 11 12 13 20 21 30 31 32 40 41 42 50 51 60 61 62 63 70 71 72 ", levels.toString());
        for (int i = 0; i < 17; i++) assertTrue("dialogue " + i, dialogues[i]);
        for (int i = 1; i < 7; i++) assertTrue("spawner mode " + i, spawners[i]);
        for (int i = 1; i < 4; i++) assertTrue("boss mode " + i, bosses[i]);
        assertEquals("210 320 421 632 720 ", bars.toString());
        assertEquals(7, world.state[58]);

        assertEquals("the epilogue", 5, world.phase);
        assertEquals(1, world.storyIndex);
        phone.waitForPhase(14, 40);
        phone.waitForPhase(4, 10);
    }
}
