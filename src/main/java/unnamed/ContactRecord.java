/*
 * Extends BaseRecord with an address string, written as modified UTF-8 after the base record bytes
 * and read back by readFrom from the same place.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Phone number set-up or change: the new number and the login password.
 */
public class ContactRecord extends BaseRecord {
    private String address;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.write(super.toBytes());
        dos.writeUTF(address == null ? "" : address);
        dos.flush();
        return bos.toByteArray();
    }

    public void readFrom(DataInputStream dis) throws IOException {
        super.readFrom(dis);
        // Input that ends right after the base fields is accepted and keeps the current address; a
        // null address comes back as "".
        try {
            address = dis.readUTF();
        } catch (EOFException e) {}
    }
}
