package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class SecureRecord extends Record{

	protected String secret;

	public SecureRecord() {
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	/**
	 * Save all the private data to a byte array.
	 * @throws IOException
	 *
	 * @see Record#toBytes()
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.write(super.toBytes());
		if (secret != null) {
			dos.writeUTF(CipherUtil.encrypt(
					AppConfig.getEncodedKey(),
					secret));
		} else {
			dos.writeUTF("");
		}
		dos.flush();
		return baos.toByteArray();
	}

	/**
	 * Read all the private data from a byte array.
	 */
	public void fromBytes(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		super.readFrom(dis);
		try {
			String tmp = dis.readUTF();
			if (tmp == null || tmp.trim().equals("")) {
			} else {
				this.secret = CipherUtil.decrypt(AppConfig.getEncodedKey(), tmp);
			}
		} catch (EOFException e) {
			// no secret stored in the data
		}
	}
}
