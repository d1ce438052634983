/*
 * Renames the registered card from customer care's fourth item and checks the success message, the
 * return to the same care screen and that the only card name is now the new one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Customer care, edit a card: card number and new name; the card list shows the name.
 */
public class EditCardTest {

    @Test
    public void renamesTheCard() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(2);
        ItemListScreen care = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        Flows.openItem(3);
        // Item 0 takes the registered card's number and item 1 the new name.
        Flows.fill(new String[] {Flows.CARD, "Kartu Gaji"});
        Phone.key(-7);
        assertEquals("Ubah Kartu Berhasil", Phone.waitMessage());
        Phone.key(-7);
        assertTrue(Phone.waitScreen(ItemListScreen.class) == care);
        String[] cards = (String[]) Phone.get(care.listener, "cardNames");
        assertEquals(Arrays.asList("Kartu Gaji"), Arrays.asList(cards));
    }
}
