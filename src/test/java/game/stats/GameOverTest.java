package game.stats;

import static org.junit.Assert.*;

import org.junit.Test;

/** The prince falls, "Game failed" follows, and left soft returns to the main menu. */
public class GameOverTest {

    @Test
    public void deathLeadsToGameFailedAndBackToMenu() throws Exception {
        Phone phone = Phone.playing(6);
        GameWorld world = phone.world;
        world.heroes[0].hp = 0;
        phone.ticks(3);
        assertEquals("he goes down", 12, world.heroes[0].role);
        phone.waitForPhase(16, 10);
        assertFalse(world.heroes[0].alive);
        phone.tap(Phone.FIRE);
        assertEquals("only left soft leaves", 16, world.phase);
        phone.tap(Phone.LEFT_SOFT);
        assertEquals(4, world.phase);
        assertEquals(0, world.subState);
    }
}
