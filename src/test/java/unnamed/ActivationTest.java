/*
 * Runs activation registration from the start menu's second item without logging in: after a
 * refused PIN confirmation, the bank holds the new PIN and registers the user id, and the done
 * screen names that user.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import bankserver.Bank;

/**
 * Activation registration: the start menu's second choice changes the card's PIN.
 */
public class ActivationTest {

    @Test
    public void activatesTheCardWithANewPin() throws Exception {
        Bank bank = Phone.bank().getBank();
        Phone.start();
        ItemListScreen form = (ItemListScreen) Flows.openItem(1);
        assertEquals("Aktivasi Registrasi", Phone.get(form, "header"));
        Flows.fill(new String[] {"siti", "rahasia1", "rahasia1", "234567890123456789", "Kartu Siti",
                "234567", "111222", "111333", "628987654321"});
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.new_pin_no_match", false), Phone.waitMessage());
        Phone.key(-7);
        // Retyping item 7 to match item 6 lets the second submit go through.
        Phone.type(7, "111222");
        Phone.key(-7);
        ItemListScreen done = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertTrue(Phone.texts(done).contains("User ID anda: siti"));
        assertEquals("111222", bank.pin("234567890123456789"));
        assertTrue(bank.isRegistered("siti"));
    }
}
