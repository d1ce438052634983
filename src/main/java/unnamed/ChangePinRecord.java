/*
 * Extends Record with one string, the new PIN, written after the base record bytes; readFrom reads
 * it back from the same place.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * PIN change of a card: the card and its current PIN, and the new PIN.
 */
public class ChangePinRecord extends Record {
    private String newPin;

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public String getNewPin() {
        return newPin;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.write(super.toBytes());
        dos.writeUTF(newPin == null ? "" : newPin);
        dos.flush();
        return bos.toByteArray();
    }

    public void readFrom(DataInputStream dis) throws IOException {
        super.readFrom(dis);
        // Input that stops after the base fields leaves newPin unchanged; a null newPin was
        // written as "" and reads back as "".
        try {
            newPin = dis.readUTF();
        } catch (EOFException e) {}
    }
}
