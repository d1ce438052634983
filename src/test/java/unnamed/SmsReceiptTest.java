/*
 * Sends a transfer receipt by SMS. After a transfer, the next screen asks for a number. An empty
 * number is refused, a failing send shows an error and keeps the screen, and a working send
 * returns to the banking menu. The phone's messaging writes to the file named by the sms.outbox
 * property, which the test reads back to check the single line sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Transfer receipt by SMS: from the transfer result, a number, the phone's messaging.
 */
public class SmsReceiptTest {

    @Test
    public void sendsTheReceiptToTheNumberGiven() throws Exception {
        // Called for its side effects: it starts the bank and sets sms.outbox, which is read on
        // the next line.
        Phone.bank();
        File outbox = new File(System.getProperty("sms.outbox"));
        Flows.home("ahmad", "rahasia1");
        Flows.open(0);
        ItemListScreen menu = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        TransferTest.transfer("1000000002", "250000", "Bayar kos");

        Phone.key(-6);
        ItemListScreen sms = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.dest_phonenum_not_filled", false), Phone.waitMessage());
        Phone.key(-7);

        // the phone's messaging fails: the outbox is a directory
        System.setProperty("sms.outbox", outbox.getParent());
        Phone.type(1, "628111222333");
        Phone.key(-7);
        Phone.waitFor(() -> "Gagal Mengirim SMS".equals(Phone.message()));
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() == sms && Phone.message() == null);
        System.setProperty("sms.outbox", outbox.getPath());

        Phone.key(-7);
        Phone.waitFor(() -> "SMS terkirim ...".equals(Phone.message()));
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() == menu && Phone.message() == null);
        // The outbox must hold exactly one line: the number, a tab, then the receipt ending in
        // Berhasil. So the failed attempt left nothing in the file.
        String sent = new String(Files.readAllBytes(outbox.toPath()), "UTF-8");
        assertTrue(sent, sent.startsWith("628111222333\t") && sent.contains("Ke rekening: 1000000002")
                && sent.contains("Siti Aminah") && sent.endsWith("Berhasil\n") && sent.indexOf('\n') == sent.length() - 1);
    }
}
