package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import bankserver.BankServer;

/**
 * Test helper: runs the real MMOBILEMIDlet in MicroEmulator without a display (one per JVM, the
 * record stores in memory) and presses its keys as a user would.
 */
public final class Phone {
    private static boolean started;
    private static BankServer bank;

    private Phone() {
    }

    /** Starts the MIDlet, or starts it again after it ended, and waits for its first screen. */
    public static synchronized void start() throws Exception {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            Thread emulator = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            "ajf.muamalat.MMOBILEMIDlet"});
                }
            });
            emulator.setDaemon(true);
            emulator.start();
            started = true;
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() instanceof BaseMidlet && screen() != null;
            }
        });
    }

    /**
     * Starts the bank stand-in on a free port from stubs/bank-data.txt, points the phone's HTTPS
     * proxy at it and trusts its certificate; SMS go to a temporary file.
     */
    public static synchronized BankServer bank() throws Exception {
        if (bank == null) {
            FileInputStream data = new FileInputStream("stubs/bank-data.txt");
            bank = new BankServer(0, data);
            data.close();
            bank.start();
            proxy(bank.getPort());
            System.setProperty("javax.net.ssl.trustStore", BankServer.keyStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", BankServer.KEYSTORE_PASSWORD);
            File outbox = File.createTempFile("sms-outbox", ".txt");
            outbox.deleteOnExit();
            System.setProperty("sms.outbox", outbox.getPath());
        }
        return bank;
    }

    /** Sends the phone's HTTPS through 127.0.0.1 at port. */
    public static void proxy(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof BaseMidlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }

    /** The widget the canvas shows, or null while another displayable is current. */
    public static Widget screen() {
        Displayable current = current();
        return current instanceof AppStatus ? (Widget) get(current, "currentScreen") : null;
    }

    /** The message over the screen, or null. */
    public static String message() {
        return (String) get(null, AppStatus.class, "message");
    }

    public static void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(60);
    }

    /** The texts of a list screen's items, one per line. */
    public static String texts(Widget widget) {
        ItemListScreen list = (ItemListScreen) widget;
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < list.items.size(); i++) {
            FormItem item = list.getItem(i);
            if (item.getWrappedLines() != null) {
                for (int k = 0; k < item.getWrappedLines().length; k++) {
                    out.append(item.getWrappedLines()[k]).append(' ');
                }
            } else {
                out.append(item.getName()).append(' ').append(item.getText());
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** Moves the selection of the list screen shown to item index. */
    public static void select(int index) throws Exception {
        final ItemListScreen list = (ItemListScreen) screen();
        for (int i = 0; i < 30 && list.getSelectedIndex() != index; i++) {
            key(list.getSelectedIndex() < index ? -2 : -1);
        }
        if (list.getSelectedIndex() != index) {
            throw new AssertionError("item " + index + " not reached");
        }
    }

    /** Opens text item index of the list screen shown with fire, types text and confirms. */
    public static void type(int index, String text) throws Exception {
        select(index);
        key(-5);
        enter(text);
    }

    /** Types text into the native input form shown and presses its OK command. */
    public static void enter(String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof Form;
            }
        });
        final Form form = (Form) current();
        ((TextField) form.get(0)).setString(text);
        display().commandAction((Command) get(form, "okCommand"), form);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current() != form;
            }
        });
    }

    /** Picks option of picker item index of the list screen shown. */
    public static void choose(int index, int option) throws Exception {
        select(index);
        key(-5);
        ItemListScreen list = (ItemListScreen) screen();
        for (int i = list.getItem(index).getSelectedIndex(); i < option; i++) {
            key(-2);
        }
        key(-5);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; showing " + current());
            }
            Thread.sleep(50);
        }
    }

    /** Waits until a message shows and returns it. */
    public static String waitMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message() != null && !message().equals(AppConfig.msgPleaseWait);
            }
        });
        return message();
    }

    /** Waits until a widget of the given class shows with no message over it. */
    public static Widget waitScreen(final Class type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(screen()) && message() == null;
            }
        });
        return screen();
    }

    /** Waits until a widget of the given class shows text, with no message over it. */
    public static Widget waitFor(final Class type, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(screen()) && message() == null && texts(screen()).contains(text);
            }
        });
        return screen();
    }

    static Object get(Object target, String name) {
        return get(target, target.getClass(), name);
    }

    static Object get(Object target, Class type, String name) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
