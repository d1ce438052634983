/*
 * Walks the registration form of a freshly started phone through each of its checks: empty fields,
 * the password repeat, the card number length and the PIN length. Then the bank refuses a wrong
 * PIN, and the right PIN registers the user. Each message is dismissed with the same soft key
 * before one field is retyped, and the bank is asked whether ahmad is registered after both bank
 * steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import bankserver.Bank;

/**
 * Registration from the start menu of a new phone, against the bank stand-in.
 */
public class RegistrationTest {

    @Test
    public void registersTheCardOwnerAfterTheFormAndBankChecks() throws Exception {
        Bank bank = Phone.bank().getBank();
        Phone.start();
        ItemListScreen form = (ItemListScreen) Flows.openItem(0);
        assertEquals("Registrasi", Phone.get(form, "header"));

        // an empty field, a repeated password that differs, a short card number
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.complete_all_field", false), Phone.waitMessage());
        Phone.key(-7);
        // The fields are user ID, password, repeated password, card number, card name, PIN and
        // phone number. Only one error shows per submit, in this order: the password mismatch
        // first, then the 17-digit card number, then the 3-digit PIN.
        Flows.fill(new String[] {"ahmad", "rahasia1", "rahasia2", "12345678901234567", "Kartu Utama", "123", "628123456789"});
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.repeat_password_no_match", false), Phone.waitMessage());
        Phone.key(-7);
        Phone.type(2, "rahasia1");
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.number_incorrect_less", false), Phone.waitMessage());
        Phone.key(-7);
        Phone.type(3, Flows.CARD);
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.pin_too_short", false), Phone.waitMessage());
        Phone.key(-7);

        // the bank refuses a wrong PIN and the form stays
        Phone.type(5, "654321");
        Phone.key(-7);
        // Only a non-empty message is required here, not its text; the form must stay current and
        // the user must remain unregistered.
        assertTrue(Phone.waitMessage().length() > 0);
        assertTrue(Phone.screen() == form);
        assertTrue(!bank.isRegistered("ahmad"));
        Phone.key(-7);

        Phone.type(5, Flows.PIN);
        Phone.key(-7);
        // Success replaces the form with a list that echoes the new user ID and password; its soft
        // key then leads to the login screen.
        ItemListScreen done = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertTrue(Phone.texts(done).contains("User ID anda: ahmad"));
        assertTrue(Phone.texts(done).contains("Password anda: rahasia1"));
        assertTrue(bank.isRegistered("ahmad"));
        Phone.key(-7);
        Phone.waitScreen(LoginScreen.class);
    }
}
