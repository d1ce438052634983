package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import bankserver.Bank;

/**
 * Customer care, unregister: confirm, password, the bank removes the user, the phone
 * wipes its storage, thanks and ends; started again it shows the start menu.
 */
public class UnregisterTest {

    @Test
    public void removesTheUserAndWipesThePhone() throws Exception {
        Bank bank = Phone.bank().getBank();
        Flows.home("ahmad", "rahasia1");
        Flows.open(2);
        Widget confirm = Flows.openItem(5);
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() != confirm);
        Phone.type(1, "salah99");
        Phone.key(-7);
        assertEquals("Password salah", Phone.waitMessage());
        Phone.key(-7);
        assertTrue(bank.isRegistered("ahmad"));

        Phone.type(1, "rahasia1");
        Phone.key(-7);
        Widget thanks = Phone.waitScreen(PeriodicWorker.class);
        assertEquals("Unregister MBanking, " + AppConfig.msgThankYou, Phone.get(thanks, "text"));
        Phone.waitFor(() -> !Phone.running());
        assertFalse(bank.isRegistered("ahmad"));

        Phone.start();
        assertEquals("Registrasi \nAktivasi Registrasi \n", Phone.texts(Phone.waitScreen(ItemListScreen.class)));
    }
}
