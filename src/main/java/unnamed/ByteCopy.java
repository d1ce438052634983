/*
 * Keeps its own copy of a byte array, or of a slice of one, made at construction.
 */
package unnamed;

public class ByteCopy {
	private byte[] data;

	public ByteCopy(byte[] source) {
		this(source, 0, source.length);
	}

	public ByteCopy(byte[] source, int start, int length) {
		data = new byte[length];
		System.arraycopy(source, start, data, 0, length);
	}

	public byte[] getData() {
		return data;
	}
}
