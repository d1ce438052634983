/*
 * Builds the list screens for choosing a registration type, entering registration details, showing
 * a completed registration and entering an SMS recipient number. Each static method creates a
 * fresh ItemListScreen, adds FormItem rows whose labels mostly come from AppConfig, and attaches
 * commands. Code 101 always goes with the forward label (Next, Login or Send) and -101 with Back
 * or Quit.
 */
package unnamed;

import java.util.Hashtable;

public class ScreenFactory {
    private static Hashtable cache = new Hashtable();

    /**
     * The two rows use the label keys title.registrasi and title.aktivasi_registrasi, whose
     * suffixes are the type strings that createRegistrationScreen turns back into a title key.
     */
    public static ItemListScreen createTypeScreen() {
        ItemListScreen screen = new ItemListScreen(false);
        screen.setLabel("TypeScreen");
        screen.addItem(new FormItem(AppConfig.getLabelDefault("title.registrasi", false), true));
        screen.addItem(new FormItem(AppConfig.getLabelDefault("title.aktivasi_registrasi", false), true));
        screen.addCommand(AppConfig.labelQuit, -101);
        screen.addCommand(AppConfig.labelNext, 101);
        return screen;
    }

    public static ItemListScreen createRegistrationScreen(String type) {
        ItemListScreen screen = new ItemListScreen();
        screen.setLabel("RegistrationScreen");
        // The header key is built as "title." plus type, so type must be a suffix that has a label
        // entry; aktivasi_registrasi is the only value that also adds the two extra PIN rows
        // below.
        screen.setHeader(AppConfig.getLabelDefault("title." + type, false));

        screen.addItem(new FormItem(AppConfig.getLabelWithColon("title.userid"),
                "", 2,
                16,
                -1, true));

        // Password and repeat-password rows share the arguments 16 and -5, and every PIN row uses
        // 6 and -3, so a new row of the same kind should copy them.
        screen.addItem(new FormItem(AppConfig.getLabelWithColon("title.password"),
                "", 2,
                16,
                -5, true));

        screen.addItem(new FormItem(AppConfig.getLabelWithColon("title.ulangipassword"),
                "", 2,
                16,
                -5, true));

        screen.addItem(new FormItem(AppConfig.getLabelWithColon("title.nokartu_seqnum"),
                "", 2,
                18,
                -2, true));
        screen.addItem(new FormItem(AppConfig.getLabelWithColon("title.namakartu"),
                "", 2,
                20,
                -1, true));
        screen.addItem(new FormItem(AppConfig.getLabelWithColon("title.nopin"),
                "", 2,
                6,
                -3, true));
        // Only the activation type adds these two rows, so every later row shifts by two: the
        // phone-number row is the seventh item for registration and the ninth for activation.
        if ("aktivasi_registrasi".equals(type)) {
            screen.addItem(new FormItem("No PIN baru:",
                    "", 2,
                    6,
                    -3, true));
            screen.addItem(new FormItem("Ulangi No PIN baru:",
                    "", 2,
                    6,
                    -3, true));
        }
        screen.addItem(new FormItem(AppConfig.getLabelWithColon("title.nohp"),
                "", 2,
                16,
                -4, true));
        screen.addItem(new FormItem("(Format Internasional)", AppConfig.colorBlack, 0, false));
        screen.addCommand(AppConfig.labelNext, 101);
        screen.addCommand(AppConfig.labelBack, -101);
        return screen;
    }

    /**
     * The given user ID and password are shown verbatim in text rows, and Login with code 101 is
     * the only command.
     */
    public static ItemListScreen createSuccessScreen(String userId, String password) {
        ItemListScreen screen = new ItemListScreen();
        screen.setLabel("RegistrationSuccedScreen");
        screen.addItem(new FormItem(
                "Selamat anda sudah terdaftar sebagai pengguna M-Banking NUSABANK.",
                AppConfig.colorBlack, 6, false));
        screen.addItem(new FormItem(" ", AppConfig.colorBlack, 6, false));
        screen.addItem(new FormItem("User ID anda: " + userId, AppConfig.colorBlack, 6, false));
        screen.addItem(new FormItem("Password anda: " + password, AppConfig.colorBlack, 6, false));
        screen.addItem(new FormItem(" ", AppConfig.colorBlack, 6, false));
        screen.addItem(new FormItem(
                "Pilih menu Login untuk memulai aplikasi.",
                AppConfig.colorBlack,
                6, false));
        screen.addItem(new FormItem(" ", AppConfig.colorBlack, 6, false));
        screen.addCommand(AppConfig.labelLogin, 101);
        return screen;
    }
    
    /**
     * Unlike the other screens no label is set; Send takes the forward code 101 and Back takes
     * -101.
     */
    public static ItemListScreen createSmsScreen(String text) {
        ItemListScreen screen = new ItemListScreen();
        screen.addItem(new FormItem("SMS Bukti Pinbuk", AppConfig.colorRed, 6, false));
        screen.addItem(new FormItem("No.HP Tujuan:",
                "", 2,
                16,
                -4, false));
        screen.addCommand(AppConfig.labelBack, -101);
        screen.addCommand("Send", 101);
        return screen;
    }
}
