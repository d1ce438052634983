package unnamed;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 message digest, handed on to java.security.
 */
public class Sha256Digest {
    private MessageDigest digest;

    public Sha256Digest() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public int getDigestLength() {
        return digest.getDigestLength();
    }

    public void update(byte in) {
        digest.update(in);
    }

    public void update(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    /**
     * Writes the digest of everything updated so far at out[off] and resets the digest.
     */
    public int digest(byte[] out, int off) {
        try {
            return digest.digest(out, off, getDigestLength());
        } catch (DigestException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
