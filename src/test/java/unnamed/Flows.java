package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user's paths that several tests walk first, through the MIDlet's own screens.
 */
public final class Flows {
    /** Card 123456789012345678 (PIN 123456) of the bank data, account 1000000001. */
    public static final String CARD = "123456789012345678";
    public static final String PIN = "123456";

    private Flows() {
    }

    /** On the list screen showing, selects item and presses the right soft key: the screen it opens. */
    public static Widget openItem(int item) throws Exception {
        ItemListScreen list = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        Phone.select(item);
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() != list && Phone.message() == null);
        return Phone.screen();
    }

    /** On a form whose item 1 is the PIN: a short PIN and a wrong one are refused, then the card's PIN is sent. */
    public static void enterPin(String tooShort) throws Exception {
        Phone.type(1, tooShort);
        Phone.key(-7);
        assertEquals(AppConfig.getLabelDefault("msg.error.pin_too_short", false), Phone.waitMessage());
        Phone.key(-7);
        Phone.type(1, "654321");
        Phone.key(-7);
        assertEquals("PIN salah", Phone.waitMessage());
        Phone.key(-7);
        Phone.type(1, PIN);
        Phone.key(-7);
    }

    /** Fills the form's fields in order, from item 0; a null value leaves its field as it is. */
    public static void fill(String[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                Phone.type(i, values[i]);
            }
        }
    }

    /** Registers user with password on the bank card, then goes on to the login screen. */
    public static void register(String user, String password) throws Exception {
        Phone.bank();
        Phone.start();
        openItem(0);
        fill(new String[] {user, password, password, CARD, "Kartu Utama", PIN, "628123456789"});
        Phone.key(-7);
        ItemListScreen done = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertTrue(Phone.texts(done), Phone.texts(done).contains("User ID anda: " + user));
        Phone.key(-7);
        Phone.waitScreen(LoginScreen.class);
    }

    /** Enters user id and password on the login screen and presses Login. */
    public static void login(String user, String password) throws Exception {
        LoginScreen login = (LoginScreen) Phone.waitScreen(LoginScreen.class);
        if (((Integer) Phone.get(login, "selected")).intValue() != 0) {
            Phone.key(-1);
        }
        Phone.key(-5);
        Phone.enter(user);
        Phone.key(-2);
        Phone.key(-5);
        Phone.enter(password);
        Phone.key(-7);
    }

    /** Registers, logs in and passes the welcome message: the home grid shows. */
    public static ButtonGrid home(String user, String password) throws Exception {
        register(user, password);
        login(user, password);
        Phone.waitScreen(ItemListScreen.class);
        Phone.key(-7);
        return (ButtonGrid) Phone.waitScreen(ButtonGrid.class);
    }

    /** From the home grid: quit with Yes, wait for the MIDlet to end, and start it again. */
    public static void restartFromHome() throws Exception {
        Phone.waitScreen(ButtonGrid.class);
        Phone.key(-6);
        Phone.key(-7);
        Phone.waitFor(() -> !Phone.running());
        Phone.start();
    }

    /** Opens grid button index (0 banking ... 5 settings) from the home grid. */
    public static void open(int index) throws Exception {
        ButtonGrid grid = (ButtonGrid) Phone.waitScreen(ButtonGrid.class);
        while (grid.getSelected() != index) {
            Phone.key(-4);
        }
        assertEquals(index, grid.getSelected());
        Phone.key(-5);
    }
}
