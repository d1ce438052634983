/*
 * Adds a card from customer care: a wrong PIN comes back from the bank as "PIN salah" and leaves
 * the same form showing, then the right PIN links the card and the care list shows both names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Customer care, add a card: card number, name and PIN; the bank checks the PIN.
 */
public class AddCardTest {

    @Test
    public void linksTheCardOnceThePinIsRight() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(2);
        ItemListScreen care = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        Flows.openItem(1);
        ItemListScreen form = (ItemListScreen) Phone.screen();
        Flows.fill(new String[] {"345678901234567890", "Kartu Budi", "999999"});
        Phone.key(-7);
        // 999999 does not match the card's PIN, so the bank refuses it.
        assertEquals("PIN salah", Phone.waitMessage());
        Phone.key(-7);
        assertTrue(Phone.screen() == form);

        // Only item 2 is retyped; the card number and name typed before stay in the same form
        // object.
        Phone.type(2, "345678");
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.success.add_card", false), Phone.waitMessage());
        Phone.key(-7);
        assertTrue(Phone.waitScreen(ItemListScreen.class) == care);
        String[] cards = (String[]) Phone.get(care.listener, "cardNames");
        assertEquals(Arrays.asList("Kartu Utama", "Kartu Budi"), Arrays.asList(cards));
    }
}
