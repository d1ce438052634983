/*
 * Starts the MIDlet fresh and checks the start menu's two items and its selection moving down by
 * one. The quit key then asks for confirmation. Pressing the same key again declines and keeps the
 * start menu; the other soft key accepts, shows a PeriodicWorker screen, and the MIDlet stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Start-up and quit on a new phone, in MicroEmulator.
 */
public class StartupTest {

    @Test
    public void newPhoneOpensStartMenuAndQuitAsksFirst() throws Exception {
        Phone.start();
        Widget start = Phone.waitScreen(ItemListScreen.class);
        assertEquals("Registrasi \nAktivasi Registrasi \n", Phone.texts(start));
        assertEquals(0, ((ItemListScreen) start).getSelectedIndex());
        // This key moves the selection down one item, as Phone.select also relies on.
        Phone.key(-2);
        assertEquals(1, ((ItemListScreen) start).getSelectedIndex());

        // No keeps the start menu
        Phone.key(-6);
        // The message is read at once, with no wait, so the confirmation must show before key
        // returns.
        assertEquals(AppConfig.msgExitConfirm, Phone.message());
        Phone.key(-6);
        assertNull(Phone.message());
        assertTrue(Phone.screen() == start);

        // Yes shows the thank-you screen, then the MIDlet ends
        Phone.key(-6);
        Phone.key(-7);
        assertTrue(Phone.screen() instanceof PeriodicWorker);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Phone.running();
            }
        });
        assertFalse(Phone.running());
    }
}
