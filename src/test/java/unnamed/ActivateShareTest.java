/*
 * Activates a shared card from customer care's first item as a logged-in user: a PIN confirmation
 * that does not match is refused, and once it matches, the bank holds the new PIN and the care
 * screen's card list gains the new card's name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import bankserver.Bank;

/**
 * Customer care, activate a shared card: the bank sets the new PIN and links the card.
 */
public class ActivateShareTest {

    @Test
    public void linksTheSharedCardWithItsNewPin() throws Exception {
        Bank bank = Phone.bank().getBank();
        Flows.home("ahmad", "rahasia1");
        Flows.open(2);
        ItemListScreen care = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        Flows.openItem(0);
        // Items 3 and 4 get different values, 111222 and 111333, so the first submit brings the
        // no-match message.
        Flows.fill(new String[] {"567890123456789012", "Kartu Kedua", "567890", "111222", "111333"});
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.new_pin_no_match", false), Phone.waitMessage());
        Phone.key(-7);
        // Retyping item 4 to match item 3 lets the second submit reach the bank.
        Phone.type(4, "111222");
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.success.activate_share", false), Phone.waitMessage());
        Phone.key(-7);
        assertTrue(Phone.waitScreen(ItemListScreen.class) == care);
        assertEquals("111222", bank.pin("567890123456789012"));
        // The card names are read from the listener of the same care screen the test opened, so
        // the list must have been refreshed in place.
        String[] cards = (String[]) Phone.get(care.listener, "cardNames");
        assertEquals(Arrays.asList("Kartu Utama", "Kartu Kedua"), Arrays.asList(cards));
    }
}
