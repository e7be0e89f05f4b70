package game.stats;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * Progress saved on finishing a chapter stays in record store Level across a restart, Continue
 * loads it, and New game asks before overwriting.
 */
public class SaveTest {

    @Test
    public void progressSurvivesRestartContinueLoadsItAndNewGameAsksFirst() throws Exception {
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdirs();
        Phone phone = Phone.start(home);
        phone.play(1);
        GameWorld world = phone.world;
        world.heroes[0].stage = 2;
        world.heroes[0].progress = 1234;
        world.state[57] = 2;
        world.comboLimit = 3;
        world.state[52] = 2;
        // On to the chapter's last level, as its triggers would go, and through it: finishing
        // the chapter opens the next and saves.
        world.state[5] = 3;
        world.state[8] = 0;
        phone.ticks(3);
        phone.clearLevel();
        assertEquals(2, world.state[4]);
        int progress = world.heroes[0].progress;
        phone.quit();

        phone = Phone.start(home);
        world = phone.world;
        phone.toMenu();
        assertTrue(world.hasSave);
        assertEquals("the cursor is on Continue", 1, world.menuCursor);
        phone.tap(Phone.FIRE);
        phone.waitForPhase(3, 30);
        assertEquals(2, world.state[58]);
        assertEquals(progress, world.heroes[0].progress);
        assertEquals(2, world.state[57]);
        assertEquals(3, world.comboLimit);
        assertEquals(2, world.heroes[0].stage);

        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(4, world.phase);
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        assertEquals("new game asks first", 4, world.subState);
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(0, world.subState);
        assertEquals(2, world.state[58]);
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        phone.tap(Phone.FIRE);
        assertEquals("confirmed, it loads", 2, world.phase);
        phone.waitForPhase(3, 30);
        assertEquals("the save holds the defaults again", 0, world.state[58]);
        assertEquals(0, world.heroes[0].progress);
    }
}
