/*
 * Produces pseudo-random bytes by chaining SHA-256: each output block is the digest of everything
 * fed since the previous block, including an 8-byte counter and that previous block, and seeds are
 * fed in the same way. Methods synchronize because counter and the pending digest input are
 * shared.
 */
package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * Pseudo-random byte generator built on a digest.
 */
public class Prng
{   
    private long counter;
    private SHA256Digest digest;
	private byte[] keyStream;
    
    public Prng(SHA256Digest digest)
    {
        this.digest = digest;
        this.keyStream = new byte[digest.getDigestSize()];
        this.counter = 1;
    }

    public void writeLong(long seed)
    {
        synchronized (this)
        {
            long val = seed;

	        for (int i = 0; i != 8; i++)
	        {
	            writeCounter((byte)val);
	            val >>>= 8;
	        }
        }
    }
    
    public void nextBytes(byte[] data)
    {
        nextBytes(data, 0, data.length);
    }
    
    public void nextBytes(byte[] buf, int off, int len)
    {
        synchronized (this)
        {
            int idx = 0;

			// Finalizing resets the digest, and unused bytes of a block are dropped; e.g. with
			// 32-byte blocks a 40-byte request uses one block plus 8 bytes of a second and
			// advances counter by 2.
			processBlock(keyStream);

			for (int i = off; i != off + len; i++)
			{
			    if (idx == keyStream.length)
			    {
			        writeCounter(counter++);
			        writeBlock(keyStream);
			        processBlock(keyStream);
			        idx = 0;
			    }

			    buf[i] = keyStream[idx++];
			}

			// Feeding the last block back makes the next call's first block differ.
			writeCounter(counter++);
            writeBlock(keyStream);

        }
    }
      
    private void writeCounter(long c)
    {
        long val = c;

        for (int i = 0; i != 8; i++)
        {
        	digest.update((byte)val);
            val >>>= 8;
        }
    }

	private void writeBlock(byte[] block)
	{
	    digest.update(block, 0, block.length);
	}
	
	private void processBlock(byte[] out)
	{
	    digest.doFinal(out, 0);
	}
}
