/*
 * Changes the PIN and then the login password from the security menu, each first with a wrong old
 * value whose message is checked, then with the right one. The new PIN is read back from the bank
 * by card number. After a restart, the old password is refused and the new one reaches the welcome
 * screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Security: PIN and login password change, each with a wrong old value once.
 */
public class SecurityTest {

    @Test
    public void changesPinAndPasswordAndTheNewPasswordLogsIn() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(4);
        ItemListScreen security = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        // Opens the PIN form, whose fields 1 to 3 take the old PIN, the new PIN and its repeat.
        Phone.key(-7);
        Phone.waitScreen(ItemListScreen.class);
        Phone.type(1, "654321");
        Phone.type(2, "112233");
        Phone.type(3, "112233");
        Phone.key(-7);
        assertEquals("PIN salah", Phone.waitMessage());
        Phone.key(-7);
        Phone.type(1, Flows.PIN);
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("menu.change_pin", false) + " "
                + AppConfig.getLabelDefault("msg.general.success", false), Phone.waitMessage());
        assertEquals("112233", Phone.bank().getBank().pin(Flows.CARD));
        Phone.key(-7);
        Phone.waitScreen(ItemListScreen.class);
        // Item 1 of the security list opens the password form; fields 0 to 2 take the old, the new
        // and the repeated password.
        Flows.openItem(1);
        Phone.type(0, "rahasia9");
        Phone.type(1, "rahasia2");
        Phone.type(2, "rahasia2");
        Phone.key(-7);
        assertEquals("Password lama salah", Phone.waitMessage());
        Phone.key(-7);
        Phone.type(0, "rahasia1");
        Phone.key(-7);
        // The success text is not checked; only the return to the very same security list is.
        Phone.waitMessage();
        Phone.key(-7);
        assertEquals(security, Phone.waitScreen(ItemListScreen.class));

        // the next login takes the new password only
        Phone.key(-6);
        Flows.restartFromHome();
        Flows.login("ahmad", "rahasia1");
        assertEquals("Password salah", Phone.waitMessage());
        Phone.key(-7);
        Flows.login("ahmad", "rahasia2");
        Phone.waitFor(ItemListScreen.class, "Selamat datang");
    }
}
