package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Transfer between accounts: the request carries the card, destination, amount, news and the
 * sender's phone number; the reply adds the source card and the detail text.
 */
public class ProfileRecord extends Record {
    private long amount;
    private String destAccount;
    private String news;
    private String phoneNumber;
    private String sourceCard;
    private String detail;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }

    public void setDestAccount(String destAccount) {
        this.destAccount = destAccount;
    }

    public String getDestAccount() {
        return destAccount;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getNews() {
        return news;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSourceCard(String sourceCard) {
        this.sourceCard = sourceCard;
    }

    public String getSourceCard() {
        return sourceCard;
    }

    /**
     * In the inquiry reply the receiver's name, optionally followed by "|" and a notice; in the
     * posting reply the transfer's receipt text.
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.write(super.toBytes());
        dos.writeLong(amount);
        dos.writeUTF(destAccount == null ? "" : destAccount);
        dos.writeUTF(news == null ? "" : news);
        dos.writeUTF(phoneNumber == null ? "" : phoneNumber);
        dos.writeUTF(sourceCard == null ? "" : sourceCard);
        dos.writeUTF(detail == null ? "" : detail);
        dos.flush();
        return bos.toByteArray();
    }

    public void readFrom(DataInputStream dis) throws IOException {
        super.readFrom(dis);
        try {
            amount = dis.readLong();
            destAccount = dis.readUTF();
            news = dis.readUTF();
            phoneNumber = dis.readUTF();
            sourceCard = dis.readUTF();
            detail = dis.readUTF();
        } catch (EOFException e) {}
    }
}
