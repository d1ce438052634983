/*
 * Stores a login request and its reply in a byte form that extends the base record's. toBytes
 * writes the base bytes first, then five UTF strings in the fixed order key, value, storedKey,
 * customerName, accounts. readFrom reads them back in the same order, so the two methods must
 * change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Login request and its reply: key-value pair fields, the reply log, and the customer name and
 * cards the reply carries.
 */
public class LoginRecord extends BaseRecord {
	private String key;
	private String value;
	private String storedKey;
	private String customerName;
	private String accounts;

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setStoredKey(String storedKey) {
		this.storedKey = storedKey;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerName() {
		return customerName;
	}

	/**
	 * The user's card names, one per line.
	 */
	public void setAccounts(String accounts) {
		this.accounts = accounts;
	}

	public String getAccounts() {
		return accounts;
	}

	public byte[] toBytes() throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		final byte[] above=super.toBytes();
		dos.write(above);
		// A null field is written as an empty string, so after a round trip it reads back as ""
		// rather than null.
		dos.writeUTF(key == null ? "" : key);
		dos.writeUTF(value == null ? "" : value);
		dos.writeUTF(storedKey == null ? "" : storedKey);
		dos.writeUTF(customerName == null ? "" : customerName);
		dos.writeUTF(accounts == null ? "" : accounts);
		dos.flush();
		return baos.toByteArray();
	}

	public void fromBytes(final byte[] bytes) throws IOException {
		final ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
		final DataInputStream dis = new DataInputStream(bi);
		readFrom(dis);
	}

	public void readFrom(final DataInputStream dos) throws IOException {
		super.readFrom(dos);
		// If the data ends early, the fields not yet read keep their previous values and no error
		// is raised.
		try {
			key = dos.readUTF();
			value = dos.readUTF();
			storedKey = dos.readUTF();
			customerName = dos.readUTF();
			accounts = dos.readUTF();
		} catch (EOFException ignore) {
		}
	}
}
