package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Information request: the text names what is asked for (a product category or product id), the
 * reply's data holds the answer as key=value;key=value lines.
 */
public class TextRecord extends BaseRecord {
    private String text;
    private String data;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.write(super.toBytes());
        dos.writeUTF(text == null ? "" : text);
        dos.writeUTF(data == null ? "" : data);
        dos.flush();
        return bos.toByteArray();
    }

    public void readFrom(DataInputStream dis) throws IOException {
        super.readFrom(dis);
        try {
            text = dis.readUTF();
            data = dis.readUTF();
        } catch (EOFException e) {}
    }
}
