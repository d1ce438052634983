/*
 * Makes a transfer first so the history has a known entry, then opens the banking menu's third
 * item, passes the PIN checks and reads the first numbered row's date, description, amount and
 * balance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Transaction history: card and PIN, the card's transactions from the bank, numbered.
 */
public class HistoryTest {

    @Test
    public void listsTheCardsTransactionsWithTheTransferJustMade() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(0);
        ItemListScreen menu = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        TransferTest.transfer("1000000002", "250000", "Bayar kos");
        Phone.key(-7);
        // Waiting for the very same menu object makes the next openItem start from the banking
        // menu rather than a result screen.
        Phone.waitFor(() -> Phone.screen() == menu);

        ItemListScreen form = (ItemListScreen) Flows.openItem(2);
        Flows.enterPin("12345");
        Phone.waitFor(() -> Phone.screen() != form && Phone.message() == null);
        ItemListScreen result = (ItemListScreen) Phone.screen();
        String[] rows = Phone.texts(result).split("\n");
        assertEquals("1.", result.getItem(1).number);
        assertTrue(rows[1], rows[1].startsWith("Tanggal "));
        assertEquals("Keterangan Transfer ke 1000000002 Siti Aminah Bayar kos ", rows[2]);
        // The amount carries a minus sign and dots by thousands, and each row ends with a space.
        assertEquals("Jumlah -250.000 ", rows[3]);
        // 4.750.000 is the card's 5.000.000 starting balance less the 250.000 just transferred.
        assertEquals("Saldo 4.750.000 ", rows[4]);
    }
}
