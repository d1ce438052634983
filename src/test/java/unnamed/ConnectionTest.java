package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * A request that is cancelled while "please wait" shows, and one to a server that is
 * not there.
 */
public class ConnectionTest {

    @Test
    public void cancelStopsTheRequestAndAMissingServerEndsInAnError() throws Exception {
        // a server that takes the connection and never answers
        final ServerSocket silent = new ServerSocket(0);
        Thread holder = new Thread(() -> {
            try {
                Socket held = silent.accept();
                Thread.sleep(60000);
                held.close();
            } catch (Exception e) {
                // the test is over
            }
        });
        holder.setDaemon(true);
        holder.start();
        Phone.proxy(silent.getLocalPort());
        Phone.start();
        ItemListScreen start = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        Phone.key(-7);
        assertEquals(AppConfig.msgPleaseWait, Phone.message());
        Thread.sleep(300);
        Phone.key(-6);
        assertNull(Phone.message());
        assertTrue(Phone.screen() == start);
        Thread.sleep(500);
        assertNull(Phone.message());

        // nothing listens on the closed port
        int closed = silent.getLocalPort();
        silent.close();
        Phone.proxy(closed);
        Phone.key(-7);
        String error = Phone.waitMessage();
        assertTrue(error, error.equals(HttpTransport.ERR_GENERIC) || error.equals(HttpTransport.ERR_CONNECTION));
        Phone.key(-7);
        assertTrue(Phone.screen() == start);
    }
}
