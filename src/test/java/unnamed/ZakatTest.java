/*
 * Logs in, opens the banking menu and its item 3, and checks the form's header. Next must then
 * show the zakat service message, and dismissing it must bring back the very menu screen captured
 * before the form opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Zakat: the form's Next shows the service message and goes back to the banking menu.
 */
public class ZakatTest {

    @Test
    public void showsTheServiceMessageAndReturnsToTheBankingMenu() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(0);
        ItemListScreen menu = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        ItemListScreen form = (ItemListScreen) Flows.openItem(3);
        assertEquals(AppConfig.getLabelDefault("menu.zakat", false), Phone.get(form, "header"));
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.general.zakat_infaq_service", false), Phone.waitMessage());
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() == menu && Phone.message() == null);
    }
}
