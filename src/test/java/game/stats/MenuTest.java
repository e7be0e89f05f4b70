/*
 * Walks the main menu's settings, help and credits pages from a fresh start without a save, then
 * checks that New game goes straight to loading. The cursor is moved by counting DOWN taps from
 * item 0, so each block relies on the one before it leaving the cursor on New game. Settings is
 * item 2, help item 3 and credits item 4.
 */
package game.stats;

import static org.junit.Assert.*;

import game.data.StoryData;

import org.junit.Test;

/** The main menu's settings, help and about pages, and new game without a save. */
public class MenuTest {

    @Test
    public void settingsHelpAboutAndNewGameWithoutSave() throws Exception {
        Phone phone = Phone.start(null);
        GameWorld world = phone.world;
        phone.toMenu();
        phone.ticks(2);

        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals(1, world.subState);
        // Seven RIGHT taps overshoot on purpose, and the level is held at 5.
        for (int i = 0; i < 7; i++) phone.tap(Phone.RIGHT);
        assertEquals("the slider stops at 5", 5, world.volumeLevel);
        phone.tap(Phone.LEFT);
        phone.tap(Phone.DOWN);
        // From 5, LEFT gives 4 and DOWN gives 3, so both keys lower the slider.
        assertEquals(3, world.volumeLevel);
        phone.tap(Phone.FIRE);
        assertEquals("back in the main menu", 0, world.subState);
        assertEquals(4, world.phase);
        assertEquals("the cursor goes back to New game", 0, world.menuCursor);

        for (int i = 0; i < 3; i++) phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals(2, world.subState);
        assertEquals(0, world.helpPage);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        assertEquals("two pages of controls", 1, world.helpPage);
        // Two DOWN taps end on page 1, so the page stops at the last one, controlsHelp's line
        // count divided by pageLines.
        assertEquals(StoryData.controlsHelp.length / StoryData.pageLines, world.helpPage);
        phone.tap(Phone.UP);
        phone.tap(Phone.UP);
        assertEquals(0, world.helpPage);
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(0, world.subState);

        for (int i = 0; i < 4; i++) phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals(3, world.subState);
        phone.tap(Phone.FIRE);
        // FIRE does nothing on the credits page.
        assertEquals("only back leaves the credits", 3, world.subState);
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(0, world.subState);

        phone.tap(Phone.FIRE);
        assertEquals("without a save new game loads at once", 2, world.phase);
    }
}
