package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ExtendedRecord extends BaseRecord {
	private String name, avatar, phone, email;

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public byte[] toBytes() throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.write(super.toBytes());
		dos.writeUTF(name == null ? "" : name);
		if (avatar != null)
			dos.writeUTF(CipherUtil.encrypt(AppConfig.getEncodedKey(), avatar));
		else
			dos.writeUTF("");
		dos.writeUTF(phone == null ? "" : phone);
		dos.writeUTF(email == null ? "" : email);
		dos.flush();
		return bos.toByteArray();
	}

	public void fromBytes(byte[] bytes) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);
		super.readFrom(dis);
		try {
			this.name = dis.readUTF();
			String s = dis.readUTF();
			if (s != null && !s.trim().equals(""))
				avatar = CipherUtil.decrypt(AppConfig.getEncodedKey(), s);

			this.phone = dis.readUTF();
			this.email = dis.readUTF();
		} catch (EOFException e) {
		}
	}

}
