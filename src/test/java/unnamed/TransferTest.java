package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import bankserver.Bank;

/**
 * Transfer: form, the bank's checks, confirmation with the receiver's name, the posting.
 */
public class TransferTest {

    /**
     * From the banking menu, transfers amount to account with the news and confirms it; returns
     * the confirmation's texts and leaves the result screen showing.
     */
    static String transfer(String account, String amount, String news) throws Exception {
        ItemListScreen form = (ItemListScreen) Flows.openItem(1);
        Flows.fill(new String[] {null, account, amount, Flows.PIN, news});
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() != form && Phone.message() == null);
        Widget confirmation = Phone.screen();
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() != confirmation && Phone.screen() != form && Phone.message() == null);
        return Phone.texts(confirmation);
    }

    @Test
    public void movesTheMoneyAfterTheConfirmation() throws Exception {
        Bank bank = Phone.bank().getBank();
        Flows.home("ahmad", "rahasia1");
        Flows.open(0);
        Flows.openItem(1);

        // an unknown account, then more than the balance
        Flows.fill(new String[] {null, "1999999999", "250000", Flows.PIN});
        Phone.key(-7);
        assertEquals("Rekening tujuan tidak dikenal", Phone.waitMessage());
        Phone.key(-7);
        Phone.type(1, "1000000002");
        Phone.type(2, "9000000");
        Phone.key(-7);
        assertEquals("Saldo tidak cukup", Phone.waitMessage());
        Phone.key(-7);
        Phone.key(-6);

        String confirm = transfer("1000000002", "250000", "Bayar kos");
        assertTrue(confirm, confirm.contains("Siti Aminah") && confirm.contains("Rp. 250.000"));
        String result = Phone.texts(Phone.screen());
        assertTrue(result, result.startsWith(AppConfig.getLabelDefault("item.pinbuk_message", false))
                && result.contains("Ke rekening: 1000000002") && result.contains("Siti Aminah"));
        assertEquals(4750000, bank.balance("1000000001"));
        assertEquals(2750000, bank.balance("1000000002"));
    }
}
