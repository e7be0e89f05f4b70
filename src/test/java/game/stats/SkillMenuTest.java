/*
 * Opens the skill menu in a chapter-6 game with stage 3 and 7 points, spends points on the stats
 * page and on a spell, then runs the reset. No keeps every value; confirmed Yes lowers the stage
 * by one and restores the earlier defaults.
 */
package game.stats;

import static org.junit.Assert.*;

import org.junit.Test;

/** The skill menu's stats page, spending points, and the reset that costs a stage. */
public class SkillMenuTest {

    @Test
    public void spendPointsThenResetThemForAStage() throws Exception {
        Phone phone = Phone.playing(6);
        GameWorld world = phone.world;
        GameView hero = world.heroes[0];
        hero.stage = 3;
        world.state[57] = 7;
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(13, world.phase);
        assertEquals(5, world.subState);
        phone.tap(Phone.FIRE);
        assertEquals("the stats page", 6, world.subState);

        phone.tap(Phone.FIRE);
        assertEquals(3, world.comboLimit);
        assertEquals(2, world.state[52]);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        // Points go 7, then 6 after the tap above, then 1 after five spell levels; the sixth tap
        // finds the spell at its cap of 5.
        for (int i = 0; i < 6; i++) phone.tap(Phone.FIRE);
        assertEquals("a spell goes up to level 5", 5, world.slots[1][2]);
        assertEquals(5, world.state[54]);
        assertEquals(1, world.state[57]);
        assertTrue(world.slots[1][4] < 1000);
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(5, world.subState);

        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals(7, world.subState);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals("no keeps everything", 3, hero.stage);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        phone.tap(Phone.FIRE);
        // The refund sets state[57] to the new stage minus one: 2 - 1 = 1.
        assertEquals("yes costs a stage", 2, hero.stage);
        assertEquals("and gives back stage - 1 points", 1, world.state[57]);
        assertEquals(2, world.comboLimit);
        assertEquals(1, world.slots[0][2]);
        assertEquals(0, world.slots[1][2]);
        assertEquals(5, world.subState);
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(7, world.phase);
    }
}
