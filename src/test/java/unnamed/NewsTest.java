/*
 * Opens news from the home grid's fourth button and its first item, checks the USD and SAR rates
 * from the bank, then stops the bank and loads the rates again to show they come from the kept
 * copy.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * News: exchange rates from the bank, kept after the first load.
 */
public class NewsTest {

    @Test
    public void showsTheBanksRatesAndKeepsThem() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(3);
        Phone.waitScreen(ItemListScreen.class);
        Phone.key(-7);
        ItemListScreen rates = (ItemListScreen) Phone.waitFor(ItemListScreen.class, "Currency: USD");
        String text = Phone.texts(rates);
        assertTrue(text, text.contains("Currency: USD \n" + AppConfig.getLabelDefault("item.kurs_sell", false) + ": 15800"));
        assertTrue(text, text.contains("Currency: SAR"));

        // With the bank stopped, the SGD rate can only appear again if the phone kept the rates it
        // loaded the first time.
        Phone.bank().stop();
        Phone.key(-6);
        Phone.waitFor(ItemListScreen.class, AppConfig.getLabelDefault("menu.kurs", false));
        Phone.key(-7);
        Phone.waitFor(ItemListScreen.class, "Currency: SGD");
    }
}
