import game.stats.Phone;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The splash ends in the main menu with the save record made, petals fall over the menu and its
 * cursor wraps; Exit ends the loop and destroys the MIDlet.
 */
public class StartTest {

    @Test
    public void splashEndsInMenuWhoseCursorWrapsAndExitDestroysTheMidlet() throws Exception {
        Phone phone = Phone.start(null);
        GameView view = GameMIDlet.instance.view;
        assertEquals(0, phone.world.phase);
        phone.ticks(20);
        assertTrue("the logo animation runs", view.fadeframe > 5);
        phone.toMenu();
        assertFalse("the first start makes the save record", phone.world.hasSave);

        int y = view.petalLayers[0].petals[0][1];
        phone.ticks(3);
        assertTrue("the petals fall", view.petalLayers[0].petals[0][1] != y);

        phone.tap(Phone.UP);
        assertEquals(5, cursor(phone));
        phone.tap(Phone.DOWN);
        assertEquals(0, cursor(phone));
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        phone.waitFor("the MIDlet to be destroyed", new Phone.Condition() {
            public boolean holds() {
                return GameMIDlet.instance == null;
            }
        }, 10);
        assertTrue(phone.world.exitRequested);
    }

    static int cursor(Phone phone) throws Exception {
        java.lang.reflect.Field f = phone.world.getClass().getDeclaredField("menuCursor");
        f.setAccessible(true);
        return f.getInt(phone.world);
    }
}
