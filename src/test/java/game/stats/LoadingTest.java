/*
 * Drives a fresh start, with no record-store folder, from the main menu through loading into the
 * chapter select and then into chapter 0's prologue. It checks the phase number and world state
 * after each key tap. Each tap leaves three frame ticks, so every assertion sees the game's
 * reaction to the tap before it.
 */
package game.stats;

import static org.junit.Assert.*;

import org.junit.Test;

/** Loading, the chapter select, and the prologue text. */
public class LoadingTest {

    @Test
    public void loadingLeadsToChapterSelectWhichStartsThePrologue() throws Exception {
        Phone phone = Phone.start(null);
        GameWorld world = phone.world;
        phone.toMenu();
        phone.ticks(2);
        phone.tap(Phone.FIRE);
        assertEquals(2, world.phase);
        // The tip picked for the loading screen must be one of indices 0 to 3.
        assertTrue("one of the four tips", world.state[62] >= 0 && world.state[62] < 4);
        phone.ticks(12);
        assertTrue("the bar fills", world.state[0] > 10);
        assertNotNull(world.heroes);
        assertNotNull(world.imageBanks[0]);
        assertNotNull(world.imageBanks[1]);
        assertNotNull(world.imageBanks[world.personBase]);
        phone.waitForPhase(3, 10);

        // On a first start state[58] is 0, so only chapter 0 can be picked; setting it to 2 below
        // opens chapters 1 and 2.
        assertEquals(0, world.state[58]);
        phone.tap(Phone.DOWN);
        assertEquals("only chapter 0 is open", 0, world.state[0]);
        world.state[58] = 2;
        phone.tap(Phone.DOWN);
        assertEquals(1, world.state[0]);
        assertTrue("the bar slides", world.state[1] > 0);
        // The seven-tick waits give the sliding bar time to stop, as Phone.play waits for state[1]
        // to reach 0, so each tap moves the cursor by one.
        phone.ticks(7);
        phone.tap(Phone.DOWN);
        phone.ticks(7);
        phone.tap(Phone.DOWN);
        // From 1, two DOWN taps end at 2, so the cursor holds at the highest open chapter;
        // likewise three UP taps from 2 end at 0.
        assertEquals(2, world.state[0]);
        phone.ticks(7);
        phone.tap(Phone.UP);
        phone.ticks(7);
        phone.tap(Phone.UP);
        phone.ticks(7);
        phone.tap(Phone.UP);
        assertEquals(0, world.state[0]);
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals("back goes to the main menu", 4, world.phase);

        phone.toChapterSelect(0);
        phone.tap(Phone.FIRE);
        assertEquals("chapter 0 opens with the prologue", 5, world.phase);
        assertEquals(0, world.storyIndex);
        // storyY is sampled so the scroll can be compared after five idle ticks, and again after
        // DOWN is held.
        int y = world.storyY;
        phone.ticks(5);
        assertTrue("it scrolls up", world.storyY < y);
        y = world.storyY;
        phone.hold(Phone.DOWN, 5);
        assertTrue("down moves it back", world.storyY > y);
        phone.tap(Phone.FIRE);
        assertEquals("fire skips it", 7, world.phase);
        // state[4] holds the group being played, the number Phone.clearLevel watches for a level
        // change.
        assertEquals(0, world.state[4]);
    }
}
