package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** 
 * Input stream that inflates DEFLATE-compressed data read from
 * another stream, optionally preceded by a GZIP header. After the
 * last block the trailing checksum and length are verified.
 */
public class InflatingStream extends InputStream {

	/** The input stream from which to inflate */
	private InputStream input;

	/** Tells the end of the compressed input */
	private boolean endOfInput;

	/** State of the inflater */
	private byte state;

	/** Tells if the checksum is to be verified */
	private boolean verifyChecksum;

	/** Tells whether an inflating operation was valid */
	private boolean checksumValid;

	/** The checksum calculated so far */
	private int checksum;

	/** Table used in the checksumming algorithm */
	private int[] crcTable = new int[256];

	/** Input format; 1 means a GZIP header precedes the data */
	private int withHeader;

	/** Whether last block was reached */
	private boolean lastBlock;

	/** Type of the current block */
	private int blockType;

	/** Bytes left to copy from the current stored block */
	private int storedRemaining;

	/** The sliding window buffer */
	private byte[] window = new byte[32768];

	/** Current position in the sliding window */
	private int windowPos = 0;

	/** Total number of bytes inflated */
	private long totalOut = 0L;

	/** Buffer from which the reader reads */
	byte[] buffer;

	/** 
	 * Buffer size used for reading from the <code>InputStream</code> 
	 * to <code>buffer</code>
	 */
	private int bufferSize;

	/** Current end position of buffer */
	int bufferEnd = 0;

	/** Starting position of the current block */
	int blockStart = 0;

	/** Current read position in buffer */
	int readPos = 0;

	/** 
	 * Bit buffer: the first element holds the bits, the second
	 * element the number of bits it holds.
	 */
	long[] bitBuffer = new long[2];

	/** Huffman decoding tables for literal/length and distance codes */
	short[] litLenTable, distTable;

	/** Temporary byte storage when calling reads */
	byte[] byteScratch = new byte[8];

	/**
	 * @param bufferSize 
	 * 			buffer size to be used
	 * @param withHeader
	 * 			1 reads and skips a GZIP header first
	 * @param verifyChecksum 
	 * 			<code>true</code> means to verify the checksum
	 * 			<code>false</code> otherwise 
	 * @throws IOException
	 */
	public InflatingStream(InputStream input, int bufferSize, int withHeader, boolean verifyChecksum) throws IOException {
		this.input = input;
		endOfInput = false;
		state = 0x00;
		this.verifyChecksum = verifyChecksum;

		this.withHeader = withHeader;
		bitBuffer = new long[2];
		litLenTable = new short[288*4];
		distTable = new short[32*4];
		this.bufferSize = bufferSize;
		buffer = new byte[bufferSize+300];
		if (this.withHeader == 1)
			// skip the GZIP header for GZIP format
			ZipUtil.skipGzipHeader(input);
		checksum = 0;
	}

	/**
	 * Close the streams used by the inflater. 
	 * @throws IOException
	 * 			Error occurred while closing the <code>InputStream</code>
	 */
	public void close() throws IOException {
		input.close();

		bitBuffer = null;
		litLenTable = null;
		distTable = null;
	}

	/**
	 * A copy function that copies from the window buffer to a temporary buffer
	 *  
	 * @param pos
	 * @param len
	 * @param buf
	 * @param bufPos
	 */
	private void copyFromWindow(int pos, int len, byte[] buf, int bufPos) {
		// copy from the window to the buffer here
		if (pos + len < window.length)
			System.arraycopy(window, pos, buf, bufPos, len);
		else {
			System.arraycopy(window, pos, buf, bufPos, window.length-pos);
			System.arraycopy(window, 0, buf, window.length-pos+bufPos, len-(window.length-pos));
		}
	}

	/** 
	 * A copy function that copies from the temporary buffer to the window buffer
	 *  
	 * @param pos
	 * @param len
	 * @param buf
	 * @param bufPos
	 */
	private void copyToWindow(int pos, int len, byte[] buf, int bufPos) {
		// copy from the buffer to the window here
		if (len + pos < window.length)
			System.arraycopy(buf, bufPos, window, pos, len);
		else {
			System.arraycopy(buf, bufPos, window, pos, window.length-pos);
			System.arraycopy(buf, bufPos + (window.length-pos), window, 0, len-(window.length-pos));
		}
	}

	/** 
	 * Reads more bytes into buffer as much as possible
	 * @throws IOException 
	 * 			the input contains invalid instructions. 
	 */
	private void fillBuffer() throws IOException {
		int len = 0, symbol = 0;		

		// move the unread data to the start of the buffer
		byte[] window = this.window;
		byte[] buffer = this.buffer;
		System.arraycopy(buffer, readPos, buffer, 0, bufferEnd-readPos);
		bufferEnd -= readPos;
		readPos = 0;
		blockStart = bufferEnd; 

		if (storedRemaining ==  0 && bitBuffer[1] < 15)
			refillBits(); 
		while (buffer.length-bufferEnd > 300 && (bitBuffer[1] > 0 || storedRemaining > 0) && state != 0x03) {
			if (state == 0x00)
				// read the next block header
				readBlockHeader();
			if (state == 0x01) {	

				if ( blockType == 0) {
					// stored block: copy raw bytes from the input
					if (storedRemaining > 0) {
						int amtToRead = buffer.length-bufferEnd > storedRemaining ? storedRemaining : buffer.length-bufferEnd;
						int amountRead = input.read(buffer, bufferEnd, amtToRead);
						if (amountRead == -1) throw new IOException("4");

						copyToWindow(windowPos,amountRead,buffer,bufferEnd);
						bufferEnd += amountRead;
						windowPos += amountRead;
						windowPos &= 0x7fff;
						storedRemaining -= amountRead;
					}
					else {
						if (lastBlock)
							state = 0x02;
						else
							state = 0x00;

						if (bitBuffer[1] < 15)
							refillBits();
					}
				}
				else {
					// decode the input continuously
					if (bitBuffer[1] < 15)
						refillBits(); 
					symbol = ZipUtil.decodeSymbol(bitBuffer,litLenTable);
					if (symbol < 256) {
						// literal byte
						window[windowPos] = (byte)symbol;
						windowPos++;
						windowPos &= 0x7fff;
						buffer[bufferEnd] = (byte)symbol;
						bufferEnd++;
					} else if (symbol == 256){
						// end of block encountered here
						if (lastBlock)
							state = 0x02;
						else
							// request a new block header
							state = 0x00;
					} else {
						// length/distance pair; invalid length symbol above 285
						if (symbol > 285) throw new IOException("1");

						len = readBits(ZipUtil.lengthBase[(symbol-257)*2]) + ZipUtil.lengthBase[(symbol-257)*2+1];
						if (bitBuffer[1] < 15)
							refillBits(); 
						symbol = ZipUtil.decodeSymbol(bitBuffer, distTable);
						int dist = readBits(ZipUtil.distBase[symbol*2]) + ZipUtil.distBase[symbol*2+1];
						int pos = windowPos-dist; 
						pos = pos+(pos<0?window.length:0);

						// copy in chunks of dist bytes, since len may be longer than dist
						int lenAMT = len/dist; 
						int ring = len-(dist*lenAMT);

						// copy and shove
						for (int i = 0; i < lenAMT; i++) {
							copyFromWindow(pos, dist,buffer,bufferEnd);
							copyToWindow(windowPos,dist,buffer,bufferEnd);
							bufferEnd += dist; 

							windowPos += dist;
							windowPos &= 0x7fff;
						}
						copyFromWindow(pos,ring,buffer,bufferEnd);	
						copyToWindow(windowPos,ring,buffer,bufferEnd);
						bufferEnd += ring;

						windowPos += ring;
						windowPos &= 0x7fff;
					}
					if (bitBuffer[1] < 15)
						refillBits();
				}
			}
			if (state == 0x02) {
				// last block done: re-sync with the byte stream and verify the trailer
				state = 0x03;
				totalOut = (totalOut + bufferEnd - blockStart) & 0xffffffffL;
				if (verifyChecksum)
					checksum = ZipUtil.updateCrc(crcTable,checksum,buffer, blockStart, bufferEnd-blockStart);
				readBits(bitBuffer[1] & 7); // for byte-alignment
				// stored checksum followed by the stored length
				int v1 = readBits(8) | (readBits(8) << 8)
				| (readBits(8) << 16) | (readBits(8) << 24);
				int v2 = (readBits(8)) | (readBits(8) << 8)
				| (readBits(8) << 16) | (readBits(8) << 24);
				checksumValid = ((v2 & 0xffffffffL) == totalOut);
				if (verifyChecksum)
					checksumValid &= (checksum == v1);
				if (!checksumValid) throw new IOException("2");
			}
		}
		if (state != 0x03) {
			// update the length and checksum for the bytes inflated so far
			totalOut = (totalOut + bufferEnd - blockStart) & 0xffffffffL; // conversion to unsigned int 
			if (verifyChecksum)
				checksum = ZipUtil.updateCrc(crcTable,checksum,buffer, blockStart, bufferEnd-blockStart);
		}
	}

	/**
	 * Reads a block header and builds its decoding tables, or reads a
	 * stored block; then sets the state to 0x01.
	 * @throws IOException
	 */
	private void readBlockHeader() throws IOException {
		int[] distCodes = new int[30];
		int[] distIndices = new int[30];
		byte[] distLen = new byte[30];
		int[] litCodes = new int[286];
		int[] litIndices = new int[286];
		byte[] litLen = new byte[286];

		lastBlock = (readBits(1) == 1);

		blockType = readBits(2);

		if (blockType == 3)
			// reserved block type
			throw new IllegalArgumentException();
		if (blockType == 1) {
			// fixed Huffman codes
			ZipUtil.fixedTables(litCodes, litLen, distCodes, distLen);
			for (int x = 0; x < 286; x++)
				litIndices[x] = x;
			for (int x = 0; x < 30; x++)
				distIndices[x] = x;
			ZipUtil.buildTree(litCodes, litLen, litIndices, litLenTable);
			ZipUtil.buildTree(distCodes, distLen, distIndices, distTable);
		} else if (blockType == 2) {
			int numLitCodes = readBits(5);
			int numDistCodes = readBits(5);
			// number of code length codes
			int numCodeLenCodes = readBits(4);
			int[] codeOrder = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 
			12, 3, 13, 2, 14, 1, 15};
			int[] codeIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
			13, 14, 15, 16, 17, 18};
			byte[] codeLen = new byte[19];
			int[] codeCodes = new int[19];
			// read in order into code lengths
			for (int x = 0; x < numCodeLenCodes+4; x++)
				codeLen[codeOrder[x]] = (byte)readBits(3);
		
			ZipUtil.buildCodes(codeCodes, codeLen);
			ZipUtil.reverseBits(codeCodes, codeLen);
			short[] codeLenDecode = new short[19*4];
			ZipUtil.buildTree(codeCodes, codeLen, codeIndices, codeLenDecode);
			// set entire code length tables to 0 here
			for (int x = 0; x < litLen.length; x++)
				litLen[x] = 0;
			for (int x = 0; x < distLen.length; x++)
				distLen[x] = 0;

			byte val = 0;
			int buffPos = 0;

			while (buffPos < numLitCodes+257+numDistCodes+1) {
				if (bitBuffer[1] < 15)
					refillBits();
				int number = ZipUtil.decodeSymbol(bitBuffer, codeLenDecode);
				if (number < 16) {
					val = (byte)number;
					number = 1;
				} else if (number == 16) {
					// repeat the previous length
					number = readBits(2) + 3;
				} else if (number == 17) {
					val = 0;
					number = readBits(3) + 3;
				} else if (number == 18) {
					val = 0;
					number = readBits(7) + 11;
				}

				for (int k = 0; k < number; k++) {
					if (buffPos < numLitCodes+257)
						litLen[buffPos] = val;
					else {
						distLen[buffPos-(numLitCodes+257)] = val;
					}
					buffPos++;
				}
			}
			ZipUtil.buildCodes(litCodes, litLen);
			for (int x = 0; x < litIndices.length; x++)
				litIndices[x] = x;
			ZipUtil.reverseBits(litCodes, litLen);
			ZipUtil.buildTree(litCodes, litLen, litIndices, litLenTable);
			for (int x = 0; x < distCodes.length; x++)
				distIndices[x] = x;
			ZipUtil.buildCodes(distCodes, distLen);
			ZipUtil.reverseBits(distCodes, distLen);
			ZipUtil.buildTree(distCodes, distLen, distIndices, distTable);
		} else {
			// stored block here
			// discard the rest of the byte
			readBits(bitBuffer[1] & 7);
			// read the length of the stored data and its negation
			storedRemaining = readBits(8) | (readBits(8) << 8); 
			if (bitBuffer[1] < 15)
				refillBits();
			if ( storedRemaining + (readBits(8) | (readBits(8) << 8)) != 65535)
				// length and its negation don't match
				throw new IOException("3");
			while (bitBuffer[1] != 0 && storedRemaining > 0) {
				int value = readBits(8);
				window[windowPos] = (byte)value;
				windowPos++;
				windowPos &= 0x7fff;
				buffer[bufferEnd] = (byte)value;
				bufferEnd++;
				storedRemaining--;
			}
		} 

		// the header has been read, continue with the block body
		state = 0x01;
		// release the temporary tables
		litCodes = null;
		litIndices = null;
		litLen = null;
		distCodes = null;
		distIndices = null;
		distLen = null;
	}

	/** Reads x number of bits from the <code>InputStream</code>
	 * @param bits 
	 * 			number of bits to be read (max. 32)
	 * @return <code>int</code> containing the bits that was read 
	 * @throws IOException
	 */
	private int readBits(long bits) throws IOException {
		// grab the bits from the bitBuffer
		int value = 0;
		if (bits == 0) return 0;
		if (bitBuffer[1] < bits)
			refillBits(); 
		value = (int)(bitBuffer[0] & ((1 << (int)bits) - 1));

		bitBuffer[0] >>>= (int)bits;
		bitBuffer[1] -= bits;
		return value;
	}

	/** Refills the bits in the bit buffer. Can fill up to 56 bits.
	 * @throws IOException
	 */
	private void refillBits() throws IOException {
		if (!endOfInput) {
			long val; 
			int amt = (int)(8-(bitBuffer[1]/8)-1); // to avoid filling up 64 bits
			int amountRead = input.read(byteScratch, 0, amt);
			if (amountRead == -1) {
				// if there's nothing left to read, means we're done with it already
				endOfInput = true;
			}
			for (int x = 0; x < amountRead; x++) {
				bitBuffer[0] &= ~(0xffL << (int)bitBuffer[1]); // clear the target byte before OR
				// fill up the other bits here
				if (byteScratch[x] < 0) {
					val = byteScratch[x] + 256;
					bitBuffer[0] |= val << (int)bitBuffer[1];
				}
				else
					bitBuffer[0] |= ((long)byteScratch[x]) << ((int)bitBuffer[1]);
				bitBuffer[1] += 8;
			}
		}
	}

	/**
	 * Returns the number of bytes available in the stream.
	 * Currently returns the number of bytes currently available 
	 * in the inflating buffer, and refills if the amount is less 
	 * than the full buffer size. 
	 * 
	 * @return the number of bytes ready for reading from this stream
	 */
	public int available() throws IOException {
		if (bufferEnd - readPos < buffer.length - 300) fillBuffer();
		return bufferEnd - readPos;
	}

	/**
	 * Skips a specified number of bytes in the inflating stream
	 * by reading them until the end of the data is reached.
	 * @param n
	 * 			number of bytes to skip
	 * @return actual number of bytes skipped 
	 * @throws IOException
	 */
	public long skip(long n) throws IOException {
		long skip = 0;
		byte[] b = new byte[bufferSize];
		int got;
		while (skip < n && (got = read(b, 0, (int)Math.min(bufferSize, n - skip))) > 0)
			skip += got;
		return skip;
	}

	/** 
	 * Reads a single byte from the stream.
	 * @return the <code>byte</code> read as an <code>int</code>. 
	 * 			<code>-1</code> is EOF is reached;
	 * @throws IOException
	 */
	public int read() throws IOException {
		if (bufferEnd - readPos == 0) fillBuffer();
		if (bufferEnd - readPos == 0 && (endOfInput || state == 0x03)) return -1;
		return (buffer[readPos++] + 256) & 0xff;
	}

	/** Reads from the buffer as many bytes as possible.
	 * @param b byte array to input 
	 * @return the number of copied bytes. If the end of the stream is reached, 
	 *            <code>-1</code> is returned.
	 */
	public int read(byte[] b) throws IOException { return read(b, 0, b.length); }

	/** Reads from the buffer as many bytes as possible. The buffer is kept full at 
	 * all times so that the number of bytes available/supplied to 
	 * the caller can be determined. This version of read reads length number 
	 * of bytes into b starting from offset. 
	 * @param b
	 * 			byte array to put inflated bytes
	 * @param offset
	 * 			offset for b
	 * @param length
	 * 			number of bytes to read
	 * @return 
	 * 			The number of copied bytes. If the end of the stream is reached, 
	 *          <code>-1</code> is returned.
	 * @throws IOException 
	 * 			Input has invalid instructions.
	 */
	public int read(byte[] b, int offset, int length) throws IOException {
		// fill up the buffer again. 
		if (bufferEnd - readPos < buffer.length - 300) fillBuffer();
		int av = available();
		int min = length > av ? av : length;

		System.arraycopy(buffer, readPos, b, offset, min);		
		readPos += min;
		if (min != 0) return min;
		return -1;
	}
}
