/*
 * Drives the phone number flow end to end through Phone and Flows. It logs in, opens customer care
 * and submits the setup form, first with a wrong login password and then with the right one, and
 * checks the bank's user record and the session token. It then restarts, logs in again and submits
 * the change form, first with a wrong old number and then with the right one. The bank, its user
 * and the care list's listener are read by reflection, so the field names users, phone and session
 * must match those classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import bankserver.Bank;

/**
 * Customer care, phone number: set up while the session holds none, then, once the menu
 * is rebuilt, change it; the login password is checked each time.
 */
public class PhoneNumberTest {

    /**
     * Checks that the fifth row of the care list and the header of the form opened from item 4
     * both read label, so one helper serves both the setup and the change form; the list is
     * returned for the identity check after success.
     */
    private static ItemListScreen openPhoneForm(String label) throws Exception {
        Flows.open(2);
        ItemListScreen care = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertEquals(label, Phone.texts(care).split("\n")[4].trim());
        assertEquals(label, Phone.get(Flows.openItem(4), "header"));
        return care;
    }

    @Test
    public void setsUpThenChangesTheNumber() throws Exception {
        Bank bank = Phone.bank().getBank();
        Flows.home("ahmad", "rahasia1");
        ItemListScreen care = openPhoneForm(AppConfig.getLabelDefault("menu.setup_phonenum", false));
        // The setup form's fields are the number and the login password; the wrong password must
        // be refused before anything reaches the user record.
        Flows.fill(new String[] {"628111222333", "salah99"});
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.general.incorrect_login_password", false), Phone.waitMessage());
        Phone.key(-7);
        Phone.type(1, "rahasia1");
        Phone.key(-7);
        assertTrue(Phone.waitMessage().endsWith(AppConfig.getLabelDefault("msg.general.success", false)));
        Phone.key(-7);
        assertTrue(Phone.waitScreen(ItemListScreen.class) == care);
        // The same user object is read again after the change, so its phone field must then show
        // the new number.
        Object user = ((Map) Phone.get(bank, "users")).get("ahmad");
        assertEquals("628111222333", Phone.get(user, "phone"));
        assertEquals("628111222333", ((SaveData) Phone.get(care.listener, "session")).getToken());

        // a new start rebuilds the menu: it offers the change, the old number must match
        Phone.key(-6);
        Flows.restartFromHome();
        Flows.login("ahmad", "rahasia1");
        Phone.waitScreen(ItemListScreen.class);
        Phone.key(-7);
        openPhoneForm(AppConfig.getLabelDefault("menu.change_phonenum", false));
        // The fields are old number, new number and login password; the old number given does not
        // match the stored one, so the incorrect_old_phonenum message shows.
        Flows.fill(new String[] {"628000000000", "628444555666", "rahasia1"});
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.register.incorrect_old_phonenum", false), Phone.waitMessage());
        Phone.key(-7);
        // Only the old number is retyped; the other two fields keep what was entered before the
        // message.
        Phone.type(0, "628111222333");
        Phone.key(-7);
        assertTrue(Phone.waitMessage().endsWith(AppConfig.getLabelDefault("msg.general.success", false)));
        assertEquals("628444555666", Phone.get(user, "phone"));
    }
}
