package unnamed;

public final class CipherUtil {
  
  /**
   * Class should not be instantiated. 
   */
  private CipherUtil () {}
    
  /**
   * Encrypts a message after prefixing it with 16 random bytes.
   * 
   * Not verify the input
   * 
   * 
   * @param key   Key to perform the cipher with, at least 16 characters
   * @param msg   Message to be ciphered
   * @return      Ciphered String base 64 encoded
   */
  public static String encrypt (String key, String msg) {
    
    if (key == null || key.length() < 16) {
      throw new IllegalArgumentException("Key can't be null and must be minimal 16 of length");
    }
    
    // Initialize Ciphered
    ByteCopy cipherKey = new ByteCopy (key.getBytes());
    BlockCipher aes = new BlockCipher();
    FeedbackCipher fbc = new FeedbackCipher (aes, 8);
    BlockCipherWrapper pbc = new BlockCipherWrapper (fbc);
    
    byte[] seed = new byte[16];
    new SeededRandom ().seedBytes (seed);

    // random prefix followed by the message bytes
    byte[] msgBytes = msg.getBytes();
    byte[] src = new byte[msgBytes.length + seed.length];
    
    System.arraycopy(seed, 0, src, 0, seed.length);
    System.arraycopy(msgBytes, 0, src, seed.length, msgBytes.length);
    byte[] dist = new byte[src.length];

    pbc.init (true, cipherKey);
    pbc.processBlocks(src, 0, src.length, dist, 0);    
    return Base64Codec.encode(dist);
  }
  
  /**
   * Method use for reversing / decrypting.
   * 
   * Not verify the input
   * 
   * @param key   Key to perform the cipher with, at least 16 characters
   * @param msg   Message to be deciphered
   * @return      Result of deciphered String
   */
  public static String decrypt (String key, String msg){
    
    if (key == null || key.length() < 16) {
      throw new IllegalArgumentException("Key can't be null and must be minimal 16 of length");
    }
    
    // Initialize Ciphered
    ByteCopy cipherKey = new ByteCopy (key.getBytes());
    BlockCipher aes = new BlockCipher();
    FeedbackCipher fbc = new FeedbackCipher (aes, 8);
    BlockCipherWrapper pbc = new BlockCipherWrapper (fbc);

    byte[] dist = new byte[Base64Codec.decode (msg).length];

    pbc.init (false, cipherKey);
    pbc.processBlocks(Base64Codec.decode (msg), 0, Base64Codec.decode (msg).length, dist, 0);
    
    // Skip the 16-byte random prefix
    int startIdx = 16;    
    int len = dist.length - startIdx;
    
    return new String (dist, startIdx, len);
  }
  
}
