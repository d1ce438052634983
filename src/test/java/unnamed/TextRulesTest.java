/*
 * Unit checks of the text rules that the screens rest on. They cover the two label files and
 * AppConfig's language fallback, and PropertyFile parsing across its read buffer with CRLF, long
 * lines, multibyte text, comments and blank lines. They also cover Ui's wrapping and number
 * formats and the parsing of response lines and lists. AppConfig's static label state is changed
 * in place here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * Rules the screens rest on: label files, text wrapping, number formats, key=value lines.
 */
public class TextRulesTest {

    @Test
    public void labelsLoadInBothLanguagesWithTheSameKeys() throws Exception {
        PropertyFile in = new PropertyFile("/application.conf");
        PropertyFile en = new PropertyFile("/application-en.conf");
        String[] keys = {"title.registrasi", "btn.quit", "menu.balance_inquiry", "msg.general.success",
                "title.login.exceeded", "msg.error.pin_too_short"};
        for (int i = 0; i < keys.length; i++) {
            // Every listed key must be present and non-empty in both files.
            assertTrue(keys[i], in.getString(keys[i]).length() > 0);
            assertTrue(keys[i], en.getString(keys[i]).length() > 0);
        }
        assertEquals("Registrasi", in.getString("title.registrasi"));
        assertNotEquals(in.getString("menu.balance_inquiry"), en.getString("menu.balance_inquiry"));

        // defaultLanguage is static, so this and the fallback below change the labels that
        // anything later in the same JVM reads.
        AppConfig.defaultLanguage = "en";
        AppConfig.loadLabels();
        assertEquals("en", AppConfig.getLanguage());
        assertEquals(en.getString("btn.back"), AppConfig.labelBack);
        assertEquals(en.getString("title.userid") + ":", AppConfig.getLabelWithColon("title.userid"));
        // A missing key yields the fixed text No Title, not null.
        assertEquals("No Title", AppConfig.getLabelDefault("no.such.key", false));
        // An unknown language code falls back to in, and its labels are loaded.
        AppConfig.defaultLanguage = "xx";
        AppConfig.loadLabels();
        assertEquals("in", AppConfig.getLanguage());
        assertEquals(in.getString("btn.back"), AppConfig.labelBack);
    }

    @Test
    public void propertyFileKeepsLinesAcrossItsReadBufferAndSkipsComments() throws Exception {
        // The comment line ends in CRLF while the rest end in LF. Each value holds a space and an
        // =, so only the first = on a line may split key from value.
        StringBuffer text = new StringBuffer("# comment=not a key\r\n");
        // 300 lines of about 20 bytes each span several reads, so some lines straddle a read
        // boundary.
        for (int i = 0; i < 300; i++) {
            text.append("key").append(i).append("=value ").append(i).append(" a=b\n");
        }
        PropertyFile file = new PropertyFile();
        file.load(new ByteArrayInputStream(text.toString().getBytes()), null, false);
        assertEquals("value 0 a=b", file.getString("key0"));
        assertEquals("value 299 a=b", file.getString("key299"));
        // The comment line defines no key, even though it contains an =.
        assertEquals(null, file.getString("# comment"));
    }

    private static PropertyFile load(String text, String encoding) throws Exception {
        PropertyFile file = new PropertyFile();
        file.load(new ByteArrayInputStream(text.getBytes("UTF-8")), encoding, false);
        return file;
    }

    /**
     * The 10-second limit turns a hang on these inputs into a failure.
     */
    @Test(timeout = 10000)
    public void propertyFileLoadsLongLinesSplitCrlfAndMultibyteText() throws Exception {
        StringBuffer value = new StringBuffer();
        // "k=" is 2 bytes and 2045 v's bring it to 2047, so the CR is byte 2048.
        for (int i = 0; i < 2045; i++) {
            value.append('v');
        }
        // the CR is the last byte of the first read, its LF the first of the next
        assertEquals("2", load("k=" + value + "\r\nb=2\r\n", null).getString("b"));
        // Doubling gives a 4090-character value, longer than one read, which must come back whole.
        value.append(value);
        assertEquals(value.toString(), load("k=" + value + "\nb=2\n", null).getString("k"));
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 300; i++) {
            // Each line ends in é and ü, two bytes each in UTF-8, so the loader must decode with
            // the encoding it is given rather than byte by byte.
            text.append("key").append(i).append("=nilai ").append(i).append(" \u00e9\u00fc\n");
        }
        assertEquals("nilai 299 \u00e9\u00fc", load(text.toString(), "UTF-8").getString("key299"));
    }

    @Test
    public void propertyFileRejectsABlankLine() throws Exception {
        try {
            // A blank line between entries makes load throw IOException; reaching the next line
            // fails the test.
            load("a=1\n\nb=2\n", null);
            assertFalse("blank line accepted", true);
        } catch (IOException expected) {
        }
    }

    @Test
    public void wrapTextBreaksAtSpacesWidthAndNewlines() throws Exception {
        // fonts need the emulator's device
        Phone.start();
        Font font = Font.getDefaultFont();
        // The width is exactly that of the first two words. So "Selamat datang" fills line one,
        // "di layanan" moves to line two, and the newline puts "Bank" on its own line. The last
        // argument is the text's length, 30 characters.
        int width = font.stringWidth("Selamat datang");
        String[] lines = Ui.wrapText(font, "Selamat datang di layanan\nBank", width, 30);
        assertEquals("Selamat datang", lines[0]);
        assertEquals("di layanan", lines[1]);
        assertEquals("Bank", lines[2]);
        assertEquals(3, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= width);
        }
        // A word wider than the width, 27 characters here, is cut into several pieces that rejoin
        // to the word with nothing lost or added.
        String[] cut = Ui.wrapText(font, "Nomorkartuyangpanjangsekali", font.stringWidth("Nomor"), 27);
        assertTrue(cut.length > 1);
        assertEquals("Nomorkartuyangpanjangsekali", join(cut));
    }

    private static String join(String[] lines) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            out.append(lines[i]);
        }
        return out.toString();
    }

    @Test
    public void amountsGroupByThousandsAndAccountsByFour() {
        // Dots group every three digits from the right. A leading minus stays outside the groups,
        // and three digits or fewer are unchanged.
        assertEquals("1.500.000", Ui.formatAmount("1500000"));
        assertEquals("-250.000", Ui.formatAmount("-250000"));
        assertEquals("999", Ui.formatAmount("999"));
        // Account numbers break into groups of four from the left, with the last group keeping the
        // rest: 1234567890 becomes 1234-5678-90.
        assertEquals("1234-5678-90", Ui.formatAccount("1234567890"));
    }

    @Test
    public void responseLinesAndListsParseAndRejectBadData() throws Exception {
        // Each line is one entry of field=value pairs split on ';'. A field the entry lacks reads
        // as an empty string.
        LogBuffer rows = new LogBuffer("field_1=Tanggal;field_2=Jumlah\nfield_1=17-12;field_2=1000\n");
        assertEquals(2, rows.size());
        assertEquals("1000", rows.getEntry(1).getField("field_2"));
        assertEquals("", rows.getEntry(1).getField("field_5"));
        // Lines without = are kept as plain strings, and a last line with no newline still counts
        // as an item.
        assertEquals("Kartu 2", new LogBuffer("Kartu 1\nKartu 2").get(1));
        try {
            // A line with no = throws DataFormatException, and a null list does the same.
            new ResponseMap("field_1");
            assertFalse("no separator accepted", true);
        } catch (DataFormatException expected) {
        }
        try {
            new LogBuffer(null);
            assertFalse("null list accepted", true);
        } catch (DataFormatException expected) {
        }
    }
}
