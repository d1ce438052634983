package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Login of a registered phone, and the server's refusals it shows.
 */
public class LoginTest {

    @Test
    public void logsInWithTheRegisteredPasswordAndOpensOnLoginAfterARestart() throws Exception {
        Flows.register("ahmad", "rahasia1");

        Flows.login("siapa", "rahasia1");
        assertEquals("User ID tidak terdaftar", Phone.waitMessage());
        Phone.key(-7);
        Flows.login("ahmad", "salah99");
        assertEquals("Password salah", Phone.waitMessage());
        Phone.key(-7);

        Flows.login("ahmad", "rahasia1");
        ItemListScreen welcome = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertTrue(Phone.texts(welcome).startsWith("Selamat datang, Ahmad Fauzi"));
        Phone.key(-7);

        // the home grid: two rows of three, the arrows move
        ButtonGrid grid = (ButtonGrid) Phone.waitScreen(ButtonGrid.class);
        int[] keys = {-2, -4, -1, -3, -3, -2, -4};
        int[] selected = {3, 4, 1, 0, 5, 5, 0};
        for (int i = 0; i < keys.length; i++) {
            Phone.key(keys[i]);
            assertEquals(selected[i], grid.getSelected());
        }

        // quit from home, then a new start of the MIDlet opens on the login screen
        Flows.restartFromHome();
        Phone.waitScreen(LoginScreen.class);
        Flows.login("ahmad", "rahasia1");
        Phone.waitScreen(ItemListScreen.class);
    }
}
