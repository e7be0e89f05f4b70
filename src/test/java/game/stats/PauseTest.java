/*
 * Plays into chapter 6 and waits until the chapter card's counter in state[16] runs out. It then
 * drives the pause menu, key 0's freeze toggle, and a display switch that hides the canvas.
 * Freezing is checked with plain sleeps rather than Phone.ticks, by seeing state[0] hold still
 * over half a second. Each step starts from where the previous one left the phase and cursor.
 */
package game.stats;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** The pause menu, key 0's freeze, and hiding the application. */
public class PauseTest {

    @Test
    public void pauseMenuFreezeAndHide() throws Exception {
        final Phone phone = Phone.playing(6);
        final GameWorld world = phone.world;
        phone.waitFor("the chapter card", new Phone.Condition() {
            public boolean holds() {
                return world.state[16] <= 0;
            }
        }, 5);

        phone.tap(Phone.LEFT_SOFT);
        assertEquals(8, world.phase);
        // The pause menu's cursor runs from 7 to 10, and UP from 7 wraps to 10.
        assertEquals(7, world.menuCursor);
        phone.tap(Phone.UP);
        assertEquals("the cursor wraps", 10, world.menuCursor);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        // From 10, the first DOWN wraps to 7 and the second goes to 8, which opens settings in
        // phase 4.
        phone.tap(Phone.FIRE);
        assertEquals("settings", 4, world.phase);
        assertEquals(1, world.subState);
        phone.tap(Phone.FIRE);
        // Leaving settings opened from the pause menu goes back to phase 8, not to the main menu.
        assertEquals("back to the pause menu", 8, world.phase);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals("help", 2, world.subState);
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(8, world.phase);
        phone.tap(Phone.FIRE);
        assertEquals("resume", 7, world.phase);

        phone.press(Phone.FREEZE);
        phone.release(Phone.FREEZE);
        Thread.sleep(200);
        int tick = world.state[0];
        Thread.sleep(500);
        assertEquals("frozen", tick, world.state[0]);
        phone.press(Phone.FREEZE);
        phone.release(Phone.FREEZE);
        phone.ticks(3);
        assertTrue(world.state[0] > tick);

        // Putting another Displayable on the screen hides the canvas; phase 9 then stays after the
        // canvas returns, until a key is pressed.
        Display display = Display.getDisplay((MIDlet) phone.midlet);
        display.setCurrent(new Form("other"));
        phone.waitForPhase(9, 5);
        display.setCurrent(phone.view);
        phone.ticks(3);
        assertEquals(9, world.phase);
        phone.tap(Phone.UP);
        assertEquals("any key returns to play", 7, world.phase);

        // A new pause menu opens at 7, UP wraps to 10, and item 10 leads back to the main menu.
        phone.tap(Phone.LEFT_SOFT);
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        assertEquals("back to the main menu", 4, world.phase);
        assertEquals(0, world.subState);
    }
}
