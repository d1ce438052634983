package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Timeout: after the idle time the next key shows the timeout message, whose Login goes
 * back to the login screen and whose Quit ends the MIDlet.
 */
public class TimeoutTest {

    /** Makes the canvas's last activity minutes old. */
    private static void idle(int minutes) throws Exception {
        Object canvas = Phone.current();
        java.lang.reflect.Field last = AppStatus.class.getDeclaredField("lastActivityTime");
        last.setAccessible(true);
        last.setLong(canvas, System.currentTimeMillis() - minutes * 60000L - 1000);
    }

    @Test
    public void timeoutAsksToQuitOrLogInAgain() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(5);
        Phone.waitFor(ItemListScreen.class, "Timeout (None)");
        Phone.select(1);
        Phone.key(-7);
        Phone.waitFor(ItemListScreen.class, "15 mnt");
        Phone.select(1);
        Phone.key(-7);
        Phone.waitFor(ItemListScreen.class, "Timeout (5 mnt)");
        assertEquals("5", SettingRecord.load().getTimeout());

        // four idle minutes are not enough
        idle(4);
        Phone.key(-1);
        Thread.sleep(200);
        assertEquals(null, Phone.message());

        idle(5);
        Phone.key(-1);
        Phone.waitFor(() -> Phone.message() != null);
        assertTrue(Phone.message().startsWith("Application Timeout"));
        Phone.key(-7);
        Phone.waitScreen(LoginScreen.class);

        Flows.login("ahmad", "rahasia1");
        Phone.waitFor(ItemListScreen.class, "Selamat datang");
        idle(5);
        Phone.key(-1);
        Phone.waitFor(() -> Phone.message() != null);
        Phone.key(-6);
        Phone.waitFor(() -> !Phone.running());
    }
}
