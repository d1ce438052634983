package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Balance inquiry (job 6): card and PIN from the banking menu, the balance from the bank.
 */
public class BalanceTest {

    @Test
    public void showsTheCardsBalanceAfterThePinChecks() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(0);
        Phone.waitScreen(ItemListScreen.class);
        Phone.select(0);
        Phone.key(-7);
        ItemListScreen form = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertEquals("Kartu Utama", form.getItem(0).getText());

        Phone.type(1, "123");
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.pin_too_short", false), Phone.waitMessage());
        Phone.key(-7);
        Phone.type(1, "654321");
        Phone.key(-7);
        assertEquals("PIN salah", Phone.waitMessage());
        Phone.key(-7);

        Phone.type(1, Flows.PIN);
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() != form && Phone.message() == null);
        String result = Phone.texts(Phone.screen());
        assertTrue(result, result.contains("IDR 5.000.000"));
    }
}
