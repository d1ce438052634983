/*
 * Counts wrong logins against a registered phone: five wrong passwords each show "Password salah"
 * while the data store remains, and the sixth shows the exceeded screen and deletes the store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The login failure count: five wrong passwords are shown, the sixth wipes the session.
 */
public class LoginExceededTest {

    @Test
    public void theSixthCountedFailureWipesTheSession() throws Exception {
        Flows.register("budi", "rahasia1");
        for (int i = 0; i < 5; i++) {
            Flows.login("budi", "salah99");
            assertEquals("Password salah", Phone.waitMessage());
            Phone.key(-7);
        }
        // The store still exists after five failures, so the wipe happens on the sixth and not
        // earlier.
        assertTrue(RecordStoreUtil.exists(AppConfig.dataStoreName));
        Flows.login("budi", "salah99");
        ItemListScreen exceeded = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertEquals(AppConfig.getLabelDefault("title.login.exceeded", false) + " \n", Phone.texts(exceeded));
        assertTrue(!RecordStoreUtil.exists(AppConfig.dataStoreName));
    }
}
