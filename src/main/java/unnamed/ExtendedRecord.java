/*
 * Adds profile and card fields to BaseRecord and converts the record to and from bytes. toBytes
 * writes the base record's bytes first and then seven UTF strings, and fromBytes reads them back
 * in the same order, so the two methods must change together. Only avatar is encrypted, using the
 * key from AppConfig.getEncodedKey.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ExtendedRecord extends BaseRecord {
	private String name, avatar, phone, email;
	private String selectedCard, cardPin, cards;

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

	public void setSelectedCard(String selectedCard) {
		this.selectedCard = selectedCard;
	}

	public String getSelectedCard() {
		return selectedCard;
	}

	public void setCardPin(String cardPin) {
		this.cardPin = cardPin;
	}

	public String getCardPin() {
		return cardPin;
	}

	/**
	 * The user's card names, one per line.
	 */
	public void setCards(String cards) {
		this.cards = cards;
	}

	public String getCards() {
		return cards;
	}

	public byte[] toBytes() throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.write(super.toBytes());
		// Null fields are written as "", so after a round trip they read back as "" rather than
		// null.
		dos.writeUTF(name == null ? "" : name);
		if (avatar != null)
			dos.writeUTF(CipherUtil.encrypt(AppConfig.getEncodedKey(), avatar));
		else
			dos.writeUTF("");
		dos.writeUTF(phone == null ? "" : phone);
		dos.writeUTF(email == null ? "" : email);
		dos.writeUTF(selectedCard == null ? "" : selectedCard);
		dos.writeUTF(cardPin == null ? "" : cardPin);
		dos.writeUTF(cards == null ? "" : cards);
		dos.flush();
		return bos.toByteArray();
	}

	public void fromBytes(byte[] bytes) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);
		// readFrom consumes the base part of the stream and leaves it positioned at name.
		super.readFrom(dis);
		// A record that ends early stops at EOFException without an error, and fields not yet
		// reached keep their current values.
		try {
			this.name = dis.readUTF();
			String s = dis.readUTF();
			// Blank avatar text is not decrypted, so avatar keeps its current value.
			if (s != null && !s.trim().equals(""))
				avatar = CipherUtil.decrypt(AppConfig.getEncodedKey(), s);

			this.phone = dis.readUTF();
			this.email = dis.readUTF();
			this.selectedCard = dis.readUTF();
			this.cardPin = dis.readUTF();
			this.cards = dis.readUTF();
		} catch (EOFException e) {
		}
	}

}
