package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Balance inquiry: card and PIN from the banking menu, the balance from the bank.
 */
public class BalanceTest {

    @Test
    public void showsTheCardsBalanceAfterThePinChecks() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(0);
        ItemListScreen form = (ItemListScreen) Flows.openItem(0);
        assertEquals("Kartu Utama", form.getItem(0).getText());

        Flows.enterPin("123");
        Phone.waitFor(() -> Phone.screen() != form && Phone.message() == null);
        String result = Phone.texts(Phone.screen());
        assertTrue(result, result.contains("IDR 5.000.000"));
    }
}
