/*
 * Holds the string and timestamp fields of a request or reply record and turns them into a byte
 * array and back with DataOutputStream and DataInputStream. toBytes and readFrom walk one fixed
 * field order, so a field added or moved must change both. Subclasses append their own fields
 * after the base encoding and read them after super.readFrom. fromBytes only wraps the array and
 * hands it to readFrom.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BaseRecord {
    private String code;
    private String label;
    private String kind;
    private String extra;
    /**
     * Private and assigned only by readFrom, from the first string of the encoding, which toBytes
     * fills with the runtime class name.
     */
    private String ownerName;
    private long createdAt;
    private long updatedAt;
    private String contact;
    private String reference;
    private String remark;
    private String note;
    /**
     * Written as the second string of every encoding; readFrom replaces it with the value in the
     * bytes, so a decoded record reports the writer's version rather than this default.
     */
    private String version = "1.01";
    private String userId;
    private String sessionTitle;
    private String deviceId;
    private String password;
    private String message;

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The code: the transaction code in a request, the response code in a reply.
     */
    public String getResponseCode() {
        return code;
    }

    /**
     * The session token: the one a request carries, and in a reply the one for the next request.
     */
    public void setSessionToken(String token) {
        this.note = token;
    }

    public String getToken() {
        return note;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getExtra() {
        return extra;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream encodedKey = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(encodedKey);
        // The runtime class name goes first, e.g. unnamed.Record for a Record instance; readFrom
        // stores it in ownerName and does not compare it with the reading class.
        out.writeUTF(getClass().getName());
        out.writeUTF(version == null ? "" : version);
        // Null fields are written as empty strings, so after a round trip they come back as ""
        // rather than null. writeUTF throws UTFDataFormatException when a string encodes to more
        // than 65535 bytes.
        out.writeUTF((code == null) ? "" : code);
        out.writeUTF((label == null) ? "" : label);
        // Timestamps are fixed 8-byte big-endian longs; updatedAt has no setter here, so it is 0
        // unless an earlier readFrom set it.
        out.writeLong(createdAt);
        out.writeLong(updatedAt);
        out.writeUTF((kind == null) ? "" : kind);
        out.writeUTF((extra == null) ? "" : extra);
        out.writeUTF((contact == null) ? "" : contact);
        out.writeUTF((reference == null) ? "" : reference);
        out.writeUTF((remark == null) ? "" : remark);
        out.writeUTF((note == null) ? "" : note);
        out.writeUTF((userId == null) ? "" : userId);
        out.writeUTF((sessionTitle == null) ? "" : sessionTitle);
        out.writeUTF((deviceId == null) ? "" : deviceId);
        out.writeUTF((password == null) ? "" : password);
        out.writeUTF((message == null) ? "" : message);
        out.flush();
        return encodedKey.toByteArray();
    }

    /**
     * Decodes into this object in place; an array shorter than the full encoding makes readFrom
     * throw EOFException partway, after the earlier fields have already been overwritten.
     */
    public void fromBytes(byte[] in) throws IOException {
        ByteArrayInputStream encodedKey = new ByteArrayInputStream(in);
        readFrom(new DataInputStream(encodedKey));
    }

    /**
     * Must read in exactly the order toBytes writes, and reads from the stream's current position,
     * so subclasses call this first and then read their trailing fields from the same stream.
     */
    public void readFrom(DataInputStream in) throws IOException {
        ownerName = in.readUTF();
        version = in.readUTF();
        code = in.readUTF();
        label = in.readUTF();
        createdAt = in.readLong();
        updatedAt = in.readLong();
        kind = in.readUTF();
        extra = in.readUTF();
        contact = in.readUTF();
        reference = in.readUTF();
        remark = in.readUTF();
        note = in.readUTF();
        userId = in.readUTF();
        sessionTitle = in.readUTF();
        deviceId = in.readUTF();
        password = in.readUTF();
        message = in.readUTF();
    }
}
