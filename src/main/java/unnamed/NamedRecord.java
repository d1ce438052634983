/*
 * Extends Record with a name, timestamp, note, balance and currency, which are written after the
 * parent's bytes and read back in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Record with a name, a timestamp and a note.
 */
public class NamedRecord extends Record {

    private String name;
    private String note;
    private long timestamp;
    private long balance;
    private String currency;

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNote() {
        return note;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getBalance() {
        return balance;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.write(super.toBytes());
        // Null strings are written as empty strings, so a null name, note or currency reads back
        // as "" rather than null.
        dos.writeUTF(name==null ? "" : name);
        dos.writeLong(timestamp);
        dos.writeUTF(note==null ? "" : note);
        dos.writeLong(balance);
        dos.writeUTF(currency==null ? "" : currency);
        dos.flush();
        return bos.toByteArray();
    }

    /**
     * fromBytes only wraps the array. readFrom does the parsing, so both paths follow the field
     * order of toBytes.
     */
    public void fromBytes(byte[] b) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(bis);
        readFrom(dis);
    }

    public void readFrom(DataInputStream dis) throws IOException {
        super.readFrom(dis);
        // Reaching the end of the data stops parsing quietly. A record that ends after the
        // timestamp leaves note, balance and currency as they were before the call.
        try {
            name = dis.readUTF();
            timestamp = dis.readLong();
            note = dis.readUTF();
            balance = dis.readLong();
            currency = dis.readUTF();
        } catch (EOFException e) {}
    }

}
