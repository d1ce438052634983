/*
 * Switches the font to large and the language to English in the settings list. It checks the
 * shared font fields, the list's line height and the stored settings record, and shows that
 * headers and menus come from the English label file. A 10-minute timeout is then set, and after a
 * restart the login screen, the fonts and the settings list still reflect all three choices. It
 * ends on the card screen, checking that the arrow image is tall enough for the large font.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * Settings: the large font and the English labels, kept in the settings store.
 */
public class SettingsTest {

    @Test
    public void largeFontAndEnglishRebuildTheScreens() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(5);
        // Each setting's row shows its current value in parentheses, so waiting for that text is
        // how the test knows a change took effect.
        Phone.waitFor(ItemListScreen.class, "(Normal)");
        Phone.key(-7);
        Phone.waitFor(ItemListScreen.class, "Large");
        Phone.select(1);
        Phone.key(-7);
        ItemListScreen settings = (ItemListScreen) Phone.waitFor(ItemListScreen.class, "(Large)");
        assertEquals(Font.SIZE_LARGE, AppConfig.fontRegular.getSize());
        assertTrue(AppStatus.mediumFont == AppConfig.fontRegular);
        // The list's line height must follow the new font: its height plus two pixels.
        assertEquals(AppConfig.fontRegular.getHeight() + 2, ((Integer) Phone.get(settings, "lineHeight")).intValue());
        // The settings record stores theme 1 for the large font, and it must still hold after the
        // language change below.
        assertEquals("1", SettingRecord.load().getTheme());

        Phone.select(2);
        Phone.key(-7);
        Phone.waitFor(ItemListScreen.class, "English (en)");
        Phone.select(1);
        Phone.key(-7);
        Phone.waitFor(ItemListScreen.class, "(en)");
        assertEquals("en", SettingRecord.load().getLanguage());
        assertEquals("1", SettingRecord.load().getTheme());
        // Labels are compared with the English file itself rather than fixed strings.
        PropertyFile english = new PropertyFile("/application-en.conf");
        assertEquals(english.getString("title.setting"), Phone.get(Phone.screen(), "header"));
        Phone.key(-6);
        Flows.open(0);
        ItemListScreen banking = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertEquals(english.getString("menu.banking"), Phone.get(banking, "header"));
        assertTrue(Phone.texts(banking).startsWith(english.getString("menu.balance_inquiry")));

        // the choices hold after a restart, with 10 minutes of timeout
        Phone.key(-6);
        Flows.open(5);
        Phone.waitFor(ItemListScreen.class, "(en)");
        Phone.select(1);
        Phone.key(-7);
        // The timeout picker opens with its choices; item 2 is the 10-minute one.
        Phone.waitFor(ItemListScreen.class, "15 mnt");
        Phone.select(2);
        Phone.key(-7);
        Phone.waitFor(ItemListScreen.class, "Timeout (10 mnt)");
        Phone.key(-6);
        Flows.restartFromHome();
        Phone.waitScreen(LoginScreen.class);
        // The login screen's left soft-key text is polled until it holds the English quit label,
        // which shows the language was loaded from the stored settings.
        Phone.waitFor(() -> english.getString("btn.quit").equals(AppStatus.leftText));
        assertEquals(Font.SIZE_LARGE, AppConfig.fontRegular.getSize());
        assertTrue(AppStatus.mediumFont == AppConfig.fontRegular);
        Flows.login("ahmad", "rahasia1");
        Phone.waitScreen(ItemListScreen.class);
        Phone.key(-7);
        Flows.open(5);
        assertTrue(Phone.texts(Phone.waitFor(ItemListScreen.class, "(Large)")).contains("Timeout (10 mnt)"));

        // the card name fits the card box of the large font
        Phone.key(-6);
        Flows.open(0);
        Phone.waitFor(ItemListScreen.class, english.getString("menu.balance_inquiry"));
        Phone.key(-5);
        Phone.waitFor(ItemListScreen.class, "Kartu Utama");
        // The arrow image must be at least four pixels taller than the regular font, so the card
        // name fits beside it.
        assertTrue(Assets.arrowImage.getHeight() >= AppConfig.fontRegular.getHeight() + 4);
    }
}
