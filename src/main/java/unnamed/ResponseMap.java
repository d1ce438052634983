package unnamed;

import java.util.Hashtable;

/**
 * The fields of one reply line in the form key=value;key=value, as AppState.appendLog writes them.
 */
public class ResponseMap {
	private Hashtable fields = new Hashtable();

	public ResponseMap(String text) throws DataFormatException {
		if (text == null)
			throw new DataFormatException("no data");
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(';', start);
			if (end < 0)
				end = text.length();
			String pair = text.substring(start, end);
			int sep = pair.indexOf('=');
			if (sep < 0) {
				if (pair.trim().length() > 0)
					throw new DataFormatException("no = separator: " + pair);
			} else {
				fields.put(pair.substring(0, sep).trim(), pair.substring(sep + 1));
			}
			start = end + 1;
		}
	}

	/**
	 * Returns "" for a field the line does not hold.
	 */
	public String getField(String name) {
		String value = (String) fields.get(name);
		return value == null ? "" : value;
	}
}
