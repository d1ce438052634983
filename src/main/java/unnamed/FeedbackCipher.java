package unnamed;

/**
 * Cipher feedback (CFB) mode over a block cipher, feeding back the given number of bits.
 */
public class FeedbackCipher {
    private BlockCipher cipher;
    private int bits;

    public FeedbackCipher(BlockCipher cipher, int bits) {
        this.cipher = cipher;
        this.bits = bits;
    }

    public String getAlgorithmName() {
        return cipher.getAlgorithmName();
    }

    public String getTransformation() {
        return cipher.getAlgorithmName() + "/CFB" + bits + "/NoPadding";
    }
}
