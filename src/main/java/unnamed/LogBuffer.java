package unnamed;

import java.util.Vector;

/**
 * A list sent as text, one entry per line; an entry may be a key=value;key=value line that
 * getEntry reads as a ResponseMap.
 */
public class LogBuffer {
	private Vector lines = new Vector();

	public LogBuffer(String text) throws DataFormatException {
		if (text == null)
			throw new DataFormatException("no data");
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			if (end > start)
				lines.addElement(text.substring(start, end));
			start = end + 1;
		}
	}

	public int size() {
		return lines.size();
	}

	public Object get(int i) {
		return lines.elementAt(i);
	}

	public ResponseMap getEntry(int i) throws DataFormatException {
		return new ResponseMap((String) lines.elementAt(i));
	}
}
