package unnamed;

/**
 * Random bytes from one shared Prng, seeded again with the clock and free memory each time an
 * instance is made.
 */
public class SeededRandom {
    private static Prng prng;

    public SeededRandom() {
        synchronized (SeededRandom.class) {
            if (prng == null) {
                prng = new Prng(new Sha256Digest());
            }
            prng.writeLong(System.currentTimeMillis());
            prng.writeLong(Runtime.getRuntime().freeMemory() ^ hashCode());
        }
    }

    public void seedBytes(byte[] bytes) {
        prng.write(bytes);
    }
}
