/*
 * Posts one login request to a local server that accepts connections but never writes back, then
 * checks that the callback hears only the transport's default message within five seconds, and
 * that closing the held sockets afterwards brings no second answer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * The transport's timeout: a server that takes the request and never answers ends in the timeout
 * message, and nothing is delivered after it.
 */
public class HttpTransportTest {

    @Test
    public void aSilentServerEndsInTheTimeoutMessageOnly() throws Exception {
        final ServerSocket silent = new ServerSocket(0);
        // Accepted sockets are kept in held so they stay open; the accept loop ends when closing
        // silent makes accept throw.
        final Vector held = new Vector();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = silent.accept();
                    held.addElement(socket);
                }
            } catch (Exception e) {
                // closed at the end of the test
            }
        });
        accept.setDaemon(true);
        accept.start();
        Phone.start();
        Phone.proxy(silent.getLocalPort());

        final Vector answers = new Vector();
        HttpTransport transport = new HttpTransport(new Callback() {
            public void onData(String code, byte[] data) {
                answers.addElement("data " + code);
            }

            public void onError(String code, Throwable e) {
                answers.addElement("error " + code);
            }

            public void onMessage(String msg) {
                answers.addElement(msg);
            }
        });
        long start = System.currentTimeMillis();
        transport.post(AppConfig.urlLogin, AppConfig.codeLogin, new byte[] {1, 2, 3}, 1);
        // Each of the three callback methods adds one entry, so any size above zero means the
        // first answer of any kind has arrived.
        Phone.waitFor(() -> answers.size() > 0);
        // The server never answers, so an answer within five seconds has to come from the
        // transport's own timeout.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals(HttpTransport.defaultMessage, answers.elementAt(0));

        // the dropped request's connection fails later, silently
        for (int i = 0; i < held.size(); i++) {
            ((Socket) held.elementAt(i)).close();
        }
        silent.close();
        // The pause gives the dropped connection time to fail; a count still at 1 shows that its
        // failure reaches no callback.
        Thread.sleep(1000);
        assertEquals(1, answers.size());
    }
}
