package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs data through a feedback cipher, keyed with a zero initial vector. The cipher work is handed
 * on to javax.crypto.
 */
public class BlockCipherWrapper {
    private FeedbackCipher mode;
    private Cipher cipher;

    public BlockCipherWrapper(FeedbackCipher mode) {
        this.mode = mode;
    }

    public void init(boolean encrypt, ByteCopy key) {
        try {
            cipher = Cipher.getInstance(mode.getTransformation());
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getData(), mode.getAlgorithmName()),
                    new IvParameterSpec(new byte[16]));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public int processBlocks(byte[] in, int inOff, int len, byte[] out, int outOff) {
        try {
            return cipher.update(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
