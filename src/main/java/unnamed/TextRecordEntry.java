/*
 * Carries an old and a new password after BaseRecord's fields: toBytes writes the base bytes and
 * then both strings as modified UTF-8, and readFrom reads the base fields and then the two strings
 * in that same order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Login password change: the old and the new password, both encoded.
 */
public class TextRecordEntry extends BaseRecord {
    private String oldPassword;
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.write(super.toBytes());
        // A null password is written as an empty string, so it reads back as "" rather than null.
        dos.writeUTF(oldPassword == null ? "" : oldPassword);
        dos.writeUTF(newPassword == null ? "" : newPassword);
        dos.flush();
        return bos.toByteArray();
    }

    public void readFrom(DataInputStream dis) throws IOException {
        super.readFrom(dis);
        // If the stream ends before either string, the EOFException is swallowed and any field not
        // yet read keeps its previous value.
        try {
            oldPassword = dis.readUTF();
            newPassword = dis.readUTF();
        } catch (EOFException e) {}
    }
}
