/*
 * Static helpers that compress a whole byte array, or expand one, through DeflateOutputStream and
 * InflatingStream. withHeader is passed straight through to those streams, and the one-argument
 * forms pass 0. Decompression reads 1024-byte chunks and stops once read returns 0 or less.
 * Compression writes the buffer in one call, then closes the deflater before taking the bytes from
 * the in-memory output.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BufferCompressor {
    public static byte[] decompress(byte[] buffer) throws IOException {
        return decompress(buffer, 0);
    }

    public static byte[] decompress(byte[] buffer, int withHeader) throws IOException {
        byte[] chunk = new byte[1024];
        InflatingStream inflater = new InflatingStream(new ByteArrayInputStream(buffer), 1024, withHeader, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

        int bytesRead;
        while ((bytesRead = inflater.read(chunk, 0, 1024)) > 0) {
            out.write(chunk, 0, bytesRead);
        }

        return out.toByteArray();
    }

    public static byte[] compress(byte[] buffer) throws IOException {
        return compress(buffer, 0);
    }

    public static byte[] compress(byte[] buffer, int withHeader) throws IOException {
        // Inputs over 32768 bytes are capped at a 32768 window and token buffer. Smaller ones use
        // their own length, so an empty buffer passes 0 for both.
        if (buffer.length > 32768) {
            // For example, a 50000-byte input gets window and token sizes of 32768, while a
            // 500-byte input gets 500 for both.
            return compressWindowed(buffer, withHeader, 32768, 32768);
        }
        return compressWindowed(buffer, withHeader, buffer.length, buffer.length);
    }

    public static byte[] compressWindowed(
        byte[] buffer, int withHeader,
        int windowSize, int tokenBufSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        DeflateOutputStream deflater = new DeflateOutputStream(out,
            1024, withHeader, windowSize, tokenBufSize);

        deflater.write(buffer);
        // close runs before toByteArray so that whatever the deflater still holds reaches out
        // before the result is copied.
        deflater.close();

        return out.toByteArray();
    }
}
