/*
 * Checks BufferCompressor and its streams against java.util.zip: its output must read back both
 * through decompress and through GZIPInputStream, GZIP written by GZIPOutputStream must
 * decompress, single-byte writes and skip must keep the data intact, and a header cut off inside
 * its name must not hang the read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The compressor: GZIP format both ways, with inputs past the 32768-byte window.
 */
public class BufferCompressorTest {

    /**
     * Builds length bytes that are mostly letters from a short word list with about one in eight
     * random bytes, so the data repeats enough to compress yet still has stray literals; seeding
     * Random with length gives the same bytes for a given size on every run.
     */
    private static byte[] sample(int length) {
        Random random = new Random(length);
        String words = "transfer saldo kartu rekening ";
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = random.nextInt(8) == 0 ? (byte) random.nextInt(256) : (byte) words.charAt(random.nextInt(words.length()));
        }
        return data;
    }

    @Test
    public void compressThenDecompressGivesBackTheBytesAndGzipReadsThem() throws Exception {
        // Lengths cover empty input, one byte, a short block and 70000 bytes, which is more than
        // twice the 32768-byte window.
        int[] lengths = {0, 1, 200, 70000};
        for (int i = 0; i < lengths.length; i++) {
            byte[] data = sample(lengths[i]);
            byte[] packed = BufferCompressor.compress(data, 1);
            assertArrayEquals(data, BufferCompressor.decompress(packed, 1));

            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(packed));
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int n;
            // The loop stops when read returns -1 at the end of the stream.
            while ((n = gzip.read(chunk)) > 0) {
                read.write(chunk, 0, n);
            }
            assertArrayEquals(data, read.toByteArray());
        }
    }

    @Test
    public void decompressReadsGzipWrittenElsewhere() throws Exception {
        byte[] data = sample(50000);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(packed);
        gzip.write(data);
        gzip.close();
        assertArrayEquals(data, BufferCompressor.decompress(packed.toByteArray(), 1));
    }

    @Test
    public void singleByteWritesPastTheInputBufferCompress() throws Exception {
        byte[] data = sample(3000);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // The 1024 is smaller than the 3000 bytes written one at a time, so the stream has to pass
        // that buffer's size twice.
        DeflateOutputStream deflater = new DeflateOutputStream(packed, 1024, 1, data.length, data.length);
        for (int i = 0; i < data.length; i++) {
            deflater.write(data[i]);
        }
        deflater.close();
        assertArrayEquals(data, BufferCompressor.decompress(packed.toByteArray(), 1));
    }

    @Test(timeout = 10000)
    public void inflaterSkipsOnlyWhatIsAskedAndEndsOnACutHeader() throws Exception {
        byte[] data = sample(3000);
        InflatingStream in = new InflatingStream(new ByteArrayInputStream(BufferCompressor.compress(data, 1)), 1024, 1, true);
        assertEquals(10, in.skip(10));
        // After skipping 10 bytes the next read must return data[10]; the & 0xff matters because
        // read gives 0 to 255 while a Java byte is signed.
        assertEquals(data[10] & 0xff, in.read());
        // the name flag is set but the name is cut off: the read ends
        byte[] cut = {0x1f, (byte) 0x8b, 8, 8, 0, 0, 0, 0, 0, (byte) 255, 'a'};
        // Under the timeout an IOException is allowed but not required, so the test only demands
        // that decompress returns or throws instead of spinning.
        try {
            BufferCompressor.decompress(cut, 1);
        } catch (IOException expected) {
        }
    }
}
