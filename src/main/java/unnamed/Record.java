/*
 * Extends the base record with key, name, tag, token, card number and PIN, encoded after the base
 * fields. toBytes appends them to the bytes from super.toBytes, and readFrom consumes the base
 * fields first and then these in the same order. The token, and for CardRecord instances the key,
 * pass through CipherUtil with the key from AppConfig.getEncodedKey on the way out and back in.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class Record extends BaseRecord {
    private String key;
    private String name;
    private String tag;
    private String token;
    private String cardNumber;
    private String pin;

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The card's name, kept in the tag.
     */
    public void setCardName(String cardName) {
        this.tag = cardName;
    }

    public String getCardName() {
        return tag;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream encodedKey = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(encodedKey);
        // The base encoding comes first so that super.readFrom can consume it from the same stream
        // before this class reads its own fields.
        out.write(super.toBytes());
        // Only CardRecord instances store the key encrypted; any other record writes it as
        // plain text. readFrom must make the same choice.
        if (this instanceof CardRecord) {
            if (key != null) {
                out.writeUTF(CipherUtil.encrypt(AppConfig.getEncodedKey(), key));
            } else {
                out.writeUTF("");
            }
        } else {
            out.writeUTF(key == null ? "" : key);
        }
        out.writeUTF(name == null ? "" : name);
        out.writeUTF(tag == null ? "" : tag);
        // A null token is written as an empty string instead of being encrypted; readFrom treats
        // an empty or all-whitespace string as no token and does not assign the field.
        if (token != null) {
            out.writeUTF(CipherUtil.encrypt(AppConfig.getEncodedKey(), token));
        } else {
            out.writeUTF("");
        }
        out.writeUTF(cardNumber == null ? "" : cardNumber);
        out.writeUTF(pin == null ? "" : pin);
        out.flush();
        return encodedKey.toByteArray();
    }

    public void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        // An EOFException after the base fields is swallowed, so bytes holding only a base
        // encoding decode without error and the remaining fields keep their prior values.
        try {
            String encrypted;
            if (this instanceof CardRecord) {
                encrypted = in.readUTF();
                if (encrypted != null && !encrypted.trim().equals("")) {
                    key = CipherUtil.decrypt(AppConfig.getEncodedKey(), encrypted);
                }
            } else {
                // Non-card records read the key as written, matching the plain-text branch of
                // toBytes.
                key = in.readUTF();
            }
            name = in.readUTF();
            tag = in.readUTF();
            
            encrypted = in.readUTF();
            if (encrypted != null && !encrypted.trim().equals("")) {
                token = CipherUtil.decrypt(AppConfig.getEncodedKey(), encrypted);
            }
            cardNumber = in.readUTF();
            pin = in.readUTF();
        } catch (EOFException e) {
        }
    }
}
