package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Customer care, delete a card: refused on the phone while one card is listed, then a
 * second card is added and the first one deleted with its PIN.
 */
public class DeleteCardTest {

    @Test
    public void deletesACardOnlyWhileAnotherRemains() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(2);
        ItemListScreen care = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        Phone.select(2);
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.only_one_card", false), Phone.waitMessage());
        Phone.key(-7);

        Flows.openItem(1);
        Flows.fill(new String[] {"567890123456789012", "Kartu Kedua", "567890"});
        Phone.key(-7);
        Phone.waitMessage();
        Phone.key(-7);
        Phone.waitScreen(ItemListScreen.class);

        Flows.openItem(2);
        Phone.type(1, Flows.PIN);
        Phone.key(-7);
        assertEquals("Hapus Kartu Berhasil", Phone.waitMessage());
        Phone.key(-7);
        assertTrue(Phone.waitScreen(ItemListScreen.class) == care);
        String[] cards = (String[]) Phone.get(care.listener, "cardNames");
        assertEquals(Arrays.asList("Kartu Kedua"), Arrays.asList(cards));
    }
}
