package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.CFBModeCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;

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
    KeyParameter cipherKey = new KeyParameter (key.getBytes());
    BlockCipher aes = AESEngine.newInstance();
    CFBModeCipher fbc = CFBBlockCipher.newInstance (aes, 8);
    BufferedBlockCipher pbc = new DefaultBufferedBlockCipher (fbc);
    
    byte[] seed = new byte[16];
    new SecureRandom ().nextBytes (seed);

    // random prefix followed by the message bytes
    byte[] msgBytes = msg.getBytes();
    byte[] src = new byte[msgBytes.length + seed.length];
    
    System.arraycopy(seed, 0, src, 0, seed.length);
    System.arraycopy(msgBytes, 0, src, seed.length, msgBytes.length);
    byte[] dist = new byte[src.length];

    pbc.init (true, cipherKey);
    pbc.processBytes(src, 0, src.length, dist, 0);    
    return Base64.toBase64String(dist);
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
    KeyParameter cipherKey = new KeyParameter (key.getBytes());
    BlockCipher aes = AESEngine.newInstance();
    CFBModeCipher fbc = CFBBlockCipher.newInstance (aes, 8);
    BufferedBlockCipher pbc = new DefaultBufferedBlockCipher (fbc);

    byte[] dist = new byte[Base64.decode (msg).length];

    pbc.init (false, cipherKey);
    pbc.processBytes(Base64.decode (msg), 0, Base64.decode (msg).length, dist, 0);
    
    // Skip the 16-byte random prefix
    int startIdx = 16;    
    int len = dist.length - startIdx;
    
    return new String (dist, startIdx, len);
  }
  
}
