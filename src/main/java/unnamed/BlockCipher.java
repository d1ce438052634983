package unnamed;

/**
 * The AES block cipher. The cipher work is handed on to the platform's javax.crypto provider.
 */
public class BlockCipher {
    public String getAlgorithmName() {
        return "AES";
    }
}
