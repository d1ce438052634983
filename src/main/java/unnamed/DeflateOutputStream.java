package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/*
 * DEFLATE (RFC 1951) compressor that writes a GZIP stream.
 * 
 * LZ77 matching uses a sliding window and hash chains keyed on three bytes;
 * matches are 3 to 258 bytes long.
 * With a token buffer the output is made of dynamic Huffman blocks,
 * without one a single fixed Huffman block is written directly.
 * Bits are packed starting with the least-significant bit of each byte.
 */
public class DeflateOutputStream extends OutputStream {	
	private OutputStream out;
	private int[] checksumTable = new int[256];
	private byte[] window;
	private byte[] inputDataBuffer;
	private int inputPos;
	private int consumed;
	private int[] bitState;
	private int inputCount;
	private int crc;
	int[] litCodes;
	byte[] litLens;
	int[] distCodes;
	byte[] distLens;
	private int[] litFreq;
	private int[] distFreq;
	
	private byte[] tokenBuf;
	private int tokenPos;
	
	HashChain[] hashChains = new HashChain[5]; //hash is indexed with three literals 
	private int windowPos;
	private boolean matchEnabled;
	private int headerRemaining; //nonzero once a block is open, so the next header first writes the end token
	
	private boolean lastBlock;
	private int blockType;
	
	public DeflateOutputStream(OutputStream out, int captureSize, int withHeader, int plainWindowSize, int tokenBufSize) throws IOException {
		this.out = out;		
		inputDataBuffer = new byte[captureSize + 300]; //padding the size to make sure we have enough space in input data where to look for match
		litFreq = new int[286]; 
		distFreq = new int[30];
		bitState = new int[2];
		
		if (plainWindowSize > 32768) {
			throw new IllegalArgumentException("plainWindowSize > 32768");
		}

		if (plainWindowSize >= 100) {
			window = new byte[(plainWindowSize / 4) * 4];
			matchEnabled = true;
		} else {
			window = null;
			matchEnabled = false;
		}
		
		if (tokenBufSize > 32768) {
			throw new IllegalArgumentException("plainWindowSize > 32768");
		}

		if (tokenBufSize < 1024 && tokenBufSize > 0) {
			tokenBufSize = 1024;
		}

		tokenBuf = new byte[tokenBufSize];
		
		if (tokenBufSize == 0) {
			lastBlock = true;
			blockType = 1;
			writeBlockHeader(); //single fixed Huffman block, codes are written directly
			headerRemaining = 4;
		} else {
			blockType = 2;
			headerRemaining = 0;
		}
		//one hash chain for each quarter of the window
		for (int i = 0; i < 4; i++) {
			hashChains[i] = new HashChain(0x800);		
		}
		
		if (withHeader == 1) {
			//write GZIP header
			//identification (2 bytes) = 0x1F, 0x8B
			//CM = 0x08 (compression method = deflate)
			//FLG (1 byte) = 0x00
			//MTIME (4 bytes)
			//Extra flags (1 byte) = 0 
			//OS (1 byte) = 255 (unknown)
			
			this.out.write(0x1F); 
			this.out.write(0x8B);
			this.out.write(0x08);
			this.out.write(new byte[6]);
			this.out.write(255);
		}
		
	}
	
	public void close() throws IOException {
		this.flush();
		
		if (blockType == 2) {
			//dynamic blocks
			//evaluate if tokens might not fit current block (worst case)
			if ((tokenPos + 8) + ((inputPos - consumed) * 8 / 3) > tokenBuf.length) {
				flushBlock();
			}
			
			this.compress(true); //flushes
			lastBlock = true;
			flushBlock();
		} else {
			//fixed block, codes are already written
			this.compress(true);
		}
		
		writeTrailer();
		this.out = null;
		this.tokenBuf = null;
		this.inputDataBuffer = null;
		this.litFreq = null;
	}

	public void flush() throws IOException {
		compress(false);
	}
	
	public void write(int b) throws IOException {
		while (inputDataBuffer.length == inputPos) { //compress when the input buffer is full, until it has room
			compress(false);
		}
		
		inputDataBuffer[inputPos++] = (byte)b;
		inputCount++;
		
		byte[] buffer = new byte[1];
		buffer[0] = (byte)b;
		crc = ZipUtil.updateCrc(checksumTable, crc, buffer, 0, 1);
	}
	
	public void write(byte[] buffer) throws IOException {
		this.write(buffer, 0, buffer.length);
	}
	
	public void write(byte[] buffer, int off, int len) throws IOException {
		int i = 0;
		
		crc = ZipUtil.updateCrc(checksumTable,  crc, buffer, off, len);
		inputCount += len;
		
		while (i != len) {
			if (inputDataBuffer.length - inputPos >= len - i) {		
				System.arraycopy(buffer, off + i, inputDataBuffer, inputPos, len - i);
				inputPos += len - i;
				i = len;
			} else {				
				System.arraycopy(buffer, off + i, inputDataBuffer, inputPos, inputDataBuffer.length - inputPos);	
				i += inputDataBuffer.length - inputPos;
				inputPos = inputDataBuffer.length;			
			}
			compress(false);
		}
	}

	//Looks up the three bytes at the given position in each of the four hash chains
	//and keeps the longest match (distance in match[0], length in match[1]).
	//Hash value is (inputBuf[i]+0x80) << 16 | (inputBuf[i+1]+0x80) << 8 | (inputBuf[i+2]+0x80)
	private boolean findMatch(int[] match, int indexOfDataInInputBuffer) {
		int[] matchData = new int[2];
		match[1] = 0;
		for (int i = 0; i < 4; i++) {
			Segment s = hashChains[i].get( //get matchable segment
						(inputDataBuffer[indexOfDataInInputBuffer] + 0x80) << 16 |   //get index as hash value of the three literals
						(inputDataBuffer[indexOfDataInInputBuffer + 1] + 0x80) << 8 |
						 inputDataBuffer[indexOfDataInInputBuffer + 2] + 0x80);
			
			if (s != null && s.count != 0) {
				measureMatch(s, matchData, indexOfDataInInputBuffer);
				
				if (matchData[1] > match[1]) {
					match[0] = matchData[0];
					match[1] = matchData[1];
				}
			}	
		}
		return match[1] != 0;
	}
	
	/*
	 * Compares the input at the given position with the window data at each
	 * position stored in the segment and stores the longest match
	 * (distance, length) in match. Lengths are 3 to 258 bytes;
	 * the search stops at a match of 258 bytes.
	 */
	private void measureMatch(Segment s, int[] match, int indexOfDataInInputBuffer) {
		int winStart = 0;
		int matchLen = 0;
		
		//Walks through history starting from the most recent
		for (int i = s.count - 1; i >= 0; i--) {
			int j = 3;
			int wp;
			
			while (j < 0x0102 && (indexOfDataInInputBuffer + j) < inputDataBuffer.length) {	
				if (s.values[i] < windowPos) {
					wp = (s.values[i] + (j % (windowPos - s.values[i]))) % window.length;
				} else {
					wp = (s.values[i] + (j % (windowPos + window.length - s.values[i]))) % window.length;
				}
				
				if (inputDataBuffer[indexOfDataInInputBuffer + j] != window[wp]) {	
					break;
				}
				j++;
			}
			//if matched length of data is more than previous longest match
			if (j > matchLen) {				
				winStart = i;
				matchLen = j;
				//if it equals to maximum length, stop looking for more
				if (j == 0x0102) {
					break;
				}					
			}
		}
		match[0] = (windowPos - s.values[winStart] + window.length) % window.length;
		match[1] = matchLen;
	}
	
	private void emitMatch(int distance, int len) throws IOException {
		int code = ZipUtil.findCode(ZipUtil.lengthBase, len);
		int c = 0x101 + code;
		byte lenBits = (byte)(len - ZipUtil.lengthBase[code * 2 + 1]);
		
		int distLen = ZipUtil.findCode(ZipUtil.distBase, distance);
		distance -= ZipUtil.distBase[distLen * 2 + 1];
		/*
		 * When tokens are buffered, a match is stored as seven bytes:
		 * 255, length code - 255, extra length bits, distance code
		 * and three bytes of extra distance bits.
		 * Otherwise the codes are written directly.
		 */
		if (tokenBuf.length != 0) {	
			tokenBuf[tokenPos] = -1;
						
			tokenBuf[tokenPos + 1] = (byte)(c - 255);
			tokenBuf[tokenPos + 2] = lenBits;
				
			tokenBuf[tokenPos + 3] = (byte)distLen;
			tokenBuf[tokenPos + 4] = (byte)(distance & 0xFF);
			tokenBuf[tokenPos + 5] = (byte)((distance >> 8) & 0xFF);
			tokenBuf[tokenPos + 6] = (byte)((distance >> 16) & 0xFF);
				
			tokenPos += 6;
			litFreq[c]++;
			distFreq[distLen]++;
		} else {
			writeBits(litCodes[c], litLens[c]);
			writeBits(lenBits, (byte)ZipUtil.lengthBase[2 * (c - 257)]);
			writeBits(distCodes[distLen], distLens[distLen]);
			writeBits(distance, (byte)ZipUtil.distBase[2 * distLen]);	
		}
	}
	
	private void emitLiteral(int indexOfDataInInputBuffer) throws IOException {
		int b = (inputDataBuffer[indexOfDataInInputBuffer] + 0x100) & 0xFF;
		
		if (tokenBuf.length != 0) { 
			litFreq[b]++;
			tokenBuf[tokenPos] = (byte)b;
			if (b == 255) {
				//escape
				tokenBuf[++tokenPos] = 0;
			}
		} else {
			writeBits(litCodes[b], litLens[b]);
		}
	}
	
	private void compress(boolean finish) throws IOException {
		int i, limit, j, dist, len;
		
		//consumed keeps record of how many bytes have been processed. 
		//In case of refill, copy rest of compress buffer to start, continue after rest.
		if (consumed != 0) {
			System.arraycopy(inputDataBuffer, consumed, inputDataBuffer, 0, inputPos - consumed);
			inputPos -= consumed;
			consumed = 0;
		}
		
		//ensure that there is enough bytes in input buffer data to look for last matches
		if (finish) {
			limit = inputPos;
		} else {
			limit = inputPos - 300;
		}
		
		int[] match = new int[2];
		int[] bestMatch = new int[2];
						
		for (i = 0; i < limit;) {
			len = 1;
			dist = 0;
			
			//Matching can't work when too little input data left for lookup
			if (matchEnabled && i < limit - 2) {
				if (findMatch(match, i)) {
					if (match[1] > bestMatch[1]) {
							bestMatch[0] = match[0];
							bestMatch[1] = match[1];		
					} else {
						dist = match[0];
						len = match[1];							
					}
				}		
			}
						
			if (finish && limit - i < len) {
				len = limit - i;
			}
			
			if (len > 2) {
				emitMatch(dist, len);
			} else {
				emitLiteral(i);
			}
			
			if (tokenBuf.length != 0) {
				tokenPos++;
				if (tokenPos + 8 > tokenBuf.length) {
					flushBlock();
				}
			}
			
			if (matchEnabled) {
				//update window and hash table
				for (j = 0; j < len; j++) {
					window[windowPos] = inputDataBuffer[i + j]; //add byte to window
					
					//update hashChain Object
					hashChains[windowPos / (window.length / 4)].put( //calculates which chain is relative to window position
							                              ((inputDataBuffer[i + j] + 0x80) << 16) |
							                              ((inputDataBuffer[i + j + 1] + 0x80) << 8) |
							                              ((inputDataBuffer[i + j + 2] + 0x80)),
							                              (short)windowPos);
					
					//When entering the next quarter of the window, reset its hash chain
					if (++windowPos % (this.window.length / 4) == 0) {
						if (windowPos == this.window.length) {
							windowPos = 0;
						}
						hashChains[(windowPos / (this.window.length / 4) % 4)].clear();
					}
				}
			}
			i += len;
		}
		
		consumed = i;
	}
	
	private void writeBlockHeader() throws IOException {
		if (headerRemaining == 0) {
			headerRemaining = 4;
		} else {
			writeBits(litCodes[256], litLens[256]);
		}
		
		if (lastBlock) {
			writeBits(1, (byte)1);
		} else {
			writeBits(0, (byte)1);
		}
		
		writeBits(blockType, (byte)2);
		
		litCodes = new int[286];
		litLens = new byte[286];
		distCodes = new int[30];
		distLens = new byte[30];
		
		if (blockType == 1) {
			ZipUtil.fixedTables(litCodes, litLens, distCodes, distLens);
		} else if (blockType == 2) {
			for (int i = 0; i < 2; i++) {
				if (distFreq[i] == 0) {
					distFreq[i] = 1;
				}
			}
			litFreq[256] = 1;
			
			ZipUtil.limitLengths(litFreq, litLens, 15);
			ZipUtil.buildCodes(litCodes, litLens);
			ZipUtil.reverseBits(litCodes, litLens);
			ZipUtil.limitLengths(distFreq, distLens, 15);
			ZipUtil.buildCodes(distCodes, distLens);
			ZipUtil.reverseBits(distCodes, distLens);
			writeDynamicTrees(litLens, distLens);
			
			for (int i = 0; i < 286; i++) {
				litFreq[i] = 0;
			}
			
			for (int i = 0; i < 30; i++) {
				distFreq[i] = 0;
			}
		}
	}
	
	private void flushBlock() throws IOException {
		writeBlockHeader();
		int c = 0;
		int dist, len;
		int distLen;
		byte lenBits;
		
		for (int t = 0; t < tokenPos; t++) {
			c = tokenBuf[t];
			
			if (c < 0) {
				c += 256;
			}
			
			if (c != 255) {
				writeBits(litCodes[c], litLens[c]);
			} else if (c == 255) {
				if (tokenBuf[++t] == 0) {
					//escape code
					writeBits(litCodes[255], litLens[255]);
				} else {
					//match
					if (tokenBuf[t] > 0) {
						c = 255 + tokenBuf[t++];
						lenBits = tokenBuf[t++];
						distLen = tokenBuf[t++];
						dist = (tokenBuf[t] + 0x100) & 0xFF 
						        | ((tokenBuf[t + 1] + 0x100) & 0xFF) << 8
						        | ((tokenBuf[t + 2] + 0x100) & 0xFF) << 16;
						t += 2;
						
						writeBits(litCodes[c], litLens[c]);
						writeBits(lenBits, (byte)ZipUtil.lengthBase[2 * (c - 257)]);
						writeBits(distCodes[distLen], distLens[distLen]);
						writeBits(dist, (byte)ZipUtil.distBase[2 * distLen]);
					} else {
						throw new IOException("illegal code decoded");
					}
				}
			}
		}
		tokenPos = 0;
	}
	
	private void writeTrailer() throws IOException {
		//deflated block has end token
		writeBits(litCodes[256], litLens[256]);	
				
		if ((bitState[1] & 7) != 0) {
			writeBits(0, (byte)(8 - (bitState[1] & 7))); //flush byte
		}
		
		// write CRC and update Trailer with input data size
		out.write(crc & 0xFF);
		out.write((crc >>> 8) & 0xFF);
		out.write((crc >>> 16) & 0xFF);
		out.write((crc >>> 24) & 0xFF);
		out.write(inputCount & 0xFF);
		out.write((inputCount >>> 8) & 0xFF);
		out.write((inputCount >>> 16) & 0xFF);
		out.write((inputCount >>> 24) & 0xFF);
		out.flush();
		out.close();
	}
	
	/*
	 * Collects literal/length and distance code lengths into
	 * a single array that is then run-length compressed with
	 * the codes 16, 17 and 18 and written with the code length Huffman code.
	 */
	private void writeDynamicTrees(byte[] litLens, byte[] distLens) throws IOException {
		int c, llen, dlen;
		int[] order = new int[] {16,17,18,0,8,7,9,6,10,5,
                11,4,12,3,13,2,14,1,15};
		int[] clHist;
		int[] clCodes;
		byte[] codeLength;
		int clen;
		int i, j;
		byte[] pseudoCodes;
		
		//Drop trailing zero code lengths (at least 257 literal/length and 1 distance code stay)
		llen = 285;
		dlen = 29;
		while (litLens[llen] == 0 && llen > 29) {
			llen--;
		}
		llen++;
		
		while (distLens[dlen] == 0 && dlen > 0) {
			dlen--;
		}
		dlen++;
		
		codeLength = new byte[llen + dlen];
		
		//llen and dlen code lengths stored in continuous array with dlen after llen.
		for (i = 0, j = 0; i < llen; i++) {
			codeLength[j++] = litLens[i];
		}
		
		for (i = 0; i < dlen; i++) {
			codeLength[j++] = distLens[i];
		}
		
		//Byte array for compressed codeLength and histogram
		pseudoCodes = new byte[llen + dlen];
		clen = 0;
	    clHist = new int[19];
		
		//Run-length compress the code lengths and count the code length symbols
		for (i = 0; i < codeLength.length; i++) { 
			if (i + 3 < codeLength.length &&
			    codeLength[i] == codeLength[i + 1] &&
				codeLength[i] == codeLength[i + 2] &&
				codeLength[i] == codeLength[i + 3]) { //from cur pos four adjacents
				if (codeLength[i] == 0) { //if code length is zero...
					pseudoCodes[clen] = 0;
					for (j = 4; (i + j) < codeLength.length &&
								codeLength[i] == codeLength[(i + j)] &&
								j < 139; j ++); //skip sequence of zero bit lengths
					
					if (j < 12) {
						pseudoCodes[clen + 1] = 17;
						pseudoCodes[clen + 2] = (byte)(j - 3 - 1);
					} else {
						pseudoCodes[clen + 1] = 18;
						pseudoCodes[clen + 2] = (byte)(j - 11 - 1);
					}
					i += j - 1;
				} else {
					pseudoCodes[clen] = codeLength[i]; //store length value to next pos
					pseudoCodes[clen + 1] = 16; 
					for (j = 4; (i + j) < codeLength.length && 
								codeLength[i] == codeLength[(i + j)] &&
								j < 7; j++); //skip sequence of same bit lengths after the first one
					pseudoCodes[clen + 2] = (byte)(j - 4);
					i += j - 1;
				}
				clHist[pseudoCodes[clen]]++; /*indicates current code length, or 0, */
				clHist[pseudoCodes[clen + 1]]++;
				clen += 2;
			} else {
				pseudoCodes[clen] = codeLength[i];
				clHist[pseudoCodes[clen]]++;
			}
			clen++;
		}
		
		/*Code lengths of the code length Huffman code are limited to 7 bits */
		byte[] clCodeLength = new byte[19];

		clCodes = new int[19]; //huffman codes for length codes
		
		ZipUtil.limitLengths(clHist, clCodeLength, 7);
		ZipUtil.buildCodes(clCodes, clCodeLength);
		ZipUtil.reverseBits(clCodes, clCodeLength);
		
		for (i = 18; clCodeLength[order[i]] == 0 && i > 0; i--);
		i+= 1;
		
		writeBits(llen - 257, (byte)5);
		writeBits(dlen - 1, (byte)5);
		writeBits(i - 4, (byte)4);
		
		for (j = 0; j < i; j++) {
			writeBits(clCodeLength[order[j]], (byte)3);
		}
		
		for (j = 0; j < clen; j++) {
			writeBits(clCodes[pseudoCodes[j]], clCodeLength[pseudoCodes[j]]);
			if (pseudoCodes[j] > 15) {
				switch (pseudoCodes[j]) {
				case 16:
					writeBits(pseudoCodes[j + 1], (byte)2);
					j++;
					break;
				case 17:
					writeBits(pseudoCodes[j + 1], (byte)3);
					j++;
					break;
				default:
					writeBits(pseudoCodes[j + 1], (byte)7);
					j++;
				}
			}	
		}
	}
	
	private void writeBits(int bits, byte numBits) throws IOException {
		int b = bitState[0];
		int nb = bitState[1];

		//b is the leftover waiting in accumulator for output
		//nb is the number of valid bits in b
		//append the new bits above the valid ones
		b = (b & ~(((1 << numBits) - 1) << nb)) | (bits << nb);
		nb += numBits;
		
		//write out complete bytes
		while (nb >= 8) {
			out.write(b & 0xFF);
			b >>>= 8;
			nb -= 8;
		}
		
		//return leftover bits in accumulator.
		bitState[0] = b;
		bitState[1] = nb;
	}
}
