/*
 * Adds a card's text fields and a session triple to the base Record and turns them into and out of
 * a byte array. toBytes writes the base record first and then each field as a modified-UTF string.
 * The secret goes first and is encrypted with CipherUtil under AppConfig.getEncodedKey().
 * fromBytes must read the base record through super.readFrom and then the fields in exactly the
 * order toBytes wrote them. Setters and getters only hold values; nothing is checked or encrypted
 * until toBytes runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class CardRecord extends Record {
    private String title;
    private String subtitle;
    /**
     * Held in plain form in memory. Only the serialized copy is encrypted, and fromBytes stores it
     * decrypted again.
     */
    private String secret;
    /**
     * Read and written only through getPhoneNumber and setPhoneNumber.
     */
    private String extra;
    private String note;
    private String newPin;
    private String cardList;
    private String sessionName;
    private String sessionCode;
    private String sessionNumber;

    public CardRecord() {}

    /**
     * Stores the code in the base Record; every field of this class stays null until it is set or
     * read.
     */
    public CardRecord(String code) {
        super.setCode(code);
    }

    public void setTitle(String data) {
        this.title = data;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String data) {
        this.subtitle = data;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSecret(String data) {
        this.secret = data;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public String getPhoneNumber() {
        return this.extra;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.extra = phoneNumber;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public String getNewPin() {
        return this.newPin;
    }

    /**
     * The user's card names, one per line.
     */
    public void setCardList(String cardList) {
        this.cardList = cardList;
    }

    public String getCardList() {
        return this.cardList;
    }

    /**
     * The session a registration reply hands over: its name is the title, its code the url and
     * its number the token of the stored SaveData.
     */
    public void setSession(String name, String code, String number) {
        this.sessionName = name;
        this.sessionCode = code;
        this.sessionNumber = number;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    public String getSessionCode() {
        return this.sessionCode;
    }

    public String getSessionNumber() {
        return this.sessionNumber;
    }

    /**
     * Layout is the base record bytes, then the encrypted secret, title, subtitle, note and
     * extra, in the order fromBytes reads them. Null fields are written as empty strings, so they
     * come back as "" rather than null.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        // The base fields come first, so fromBytes can give the same stream to super.readFrom
        // before it reads the fields that follow.
        dataStream.write(super.toBytes());

        // An unset secret is written as an empty string, which fromBytes treats as no secret and
        // does not try to decrypt.
        if (this.secret != null) {
            dataStream.writeUTF(
                CipherUtil.encrypt(AppConfig.getEncodedKey(),
                this.secret));
        } else {
            dataStream.writeUTF("");
        }

        // Each writeUTF accepts at most 65535 encoded bytes; a longer string, such as a long
        // cardList, makes it throw UTFDataFormatException.
        dataStream.writeUTF(
            this.title == null ? "" : this.title);
        dataStream.writeUTF(
            this.subtitle == null ? "" : this.subtitle);
        dataStream.writeUTF(
            this.note == null ? "" : this.note);
        dataStream.writeUTF(
            this.extra == null ? "" : this.extra);
        // newPin, cardList and the three session strings follow the first five fields, in this
        // order.
        dataStream.writeUTF(
            this.newPin == null ? "" : this.newPin);
        dataStream.writeUTF(
            this.cardList == null ? "" : this.cardList);
        dataStream.writeUTF(
            this.sessionName == null ? "" : this.sessionName);
        dataStream.writeUTF(
            this.sessionCode == null ? "" : this.sessionCode);
        dataStream.writeUTF(
            this.sessionNumber == null ? "" : this.sessionNumber);
        
        dataStream.flush();

        return byteStream.toByteArray();
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream byteStream =
            new ByteArrayInputStream(data);
        DataInputStream dataStream =
            new DataInputStream(byteStream);

        // Reading the base record from this same stream leaves the position at the start of the
        // secret.
        super.readFrom(dataStream);

        // If the data ends early, the EOFException is swallowed. Fields read so far keep their new
        // values and the rest keep what they held before the call, so shorter records still load.
        try {
            String secret = dataStream.readUTF();
            if (secret != null) {
                // A blank or whitespace-only secret is skipped, which leaves this.secret as it was
                // before the call rather than clearing it.
                if (!secret.trim().equals("")) {
                    this.secret = CipherUtil.decrypt(
                        AppConfig.getEncodedKey(),
                        secret);
                }
            }

            this.title = dataStream.readUTF();
            this.subtitle = dataStream.readUTF();
            this.note = dataStream.readUTF();
            this.extra = dataStream.readUTF();
            this.newPin = dataStream.readUTF();
            this.cardList = dataStream.readUTF();
            this.sessionName = dataStream.readUTF();
            this.sessionCode = dataStream.readUTF();
            this.sessionNumber = dataStream.readUTF();

        } catch (EOFException e) {}
    }
}
