package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Fonts, text wrapping and number formatting shared by the screens.
 */
public class Ui {
	/**
	 * Title of the stored session, set once it is loaded.
	 */
	public static String title;

	public static void initFonts() {
		Ui.setTheme(0);
	}

	/**
	 * Theme 0 uses the small and medium system fonts, theme 1 (Large) the medium and large ones.
	 * The index is kept in AppConfig.theme, which the settings read as the font index.
	 */
	public static void setTheme(int theme) {
		int small = theme == 0 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
		int regular = theme == 0 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
		AppConfig.fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, small);
		AppConfig.fontRegular = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, regular);
		AppConfig.fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, regular);
		AppConfig.fontHint = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, small);
		AppConfig.fontError = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, small);
		AppConfig.theme = theme;
	}

	/**
	 * Splits the first length characters of text into lines no wider than width, breaking at
	 * spaces where it can and always at '\n'.
	 */
	public static String[] wrapText(Font font, String text, int width, int length) {
		Vector lines = new Vector();
		if (length > text.length())
			length = text.length();
		int start = 0;
		while (start < length) {
			int end = start;
			int lastSpace = -1;
			while (end < length && text.charAt(end) != '\n'
					&& font.substringWidth(text, start, end - start + 1) <= width) {
				if (text.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}
			if (end < length && text.charAt(end) != '\n' && text.charAt(end) != ' ' && lastSpace > start)
				end = lastSpace;
			if (end == start && text.charAt(end) != '\n')
				end++;
			lines.addElement(text.substring(start, end));
			start = end;
			if (start < length && (text.charAt(start) == '\n' || text.charAt(start) == ' '))
				start++;
		}
		if (lines.size() == 0)
			lines.addElement("");
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Groups the digits of an amount by thousands with '.', e.g. 1500000 becomes 1.500.000.
	 */
	public static String formatAmount(String amount) {
		StringBuffer out = new StringBuffer();
		int start = amount.startsWith("-") ? 1 : 0;
		for (int i = start; i < amount.length(); i++) {
			if (i > start && (amount.length() - i) % 3 == 0)
				out.append('.');
			out.append(amount.charAt(i));
		}
		return (start == 1 ? "-" : "") + out.toString();
	}

	/**
	 * Groups an account number by four digits with '-', e.g. 1234567890 becomes 1234-5678-90.
	 */
	public static String formatAccount(String account) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < account.length(); i++) {
			if (i > 0 && i % 4 == 0)
				out.append('-');
			out.append(account.charAt(i));
		}
		return out.toString();
	}
}
