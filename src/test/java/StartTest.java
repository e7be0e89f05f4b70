import game.stats.Phone;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Jobs 1, 3 and 9: the splash ends in the main menu with the save record made; the menu cursor
 * wraps; Exit ends the loop and destroys the MIDlet.
 */
public class StartTest {

    @Test
    public void splashEndsInMainMenuWithSaveCreatedAndExitDestroysTheMidlet() throws Exception {
        Phone phone = Phone.start(null);
        assertEquals(0, phone.world.phase);
        phone.toMenu();
        assertFalse("the first start makes the save record", phone.world.hasSave);
        assertEquals(0, phone.world.state[58]);
        // six items, wrapping both ways
        phone.tap(Phone.UP);
        assertEquals(5, ((Integer) field(phone.world, "menuCursor")).intValue());
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        assertEquals(1, ((Integer) field(phone.world, "menuCursor")).intValue());
        phone.tap(Phone.UP);
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        phone.waitFor("the MIDlet to be destroyed", new Phone.Condition() {
            public boolean holds() {
                return GameMIDlet.instance == null;
            }
        }, 10);
        assertTrue(phone.world.exitRequested);
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
