/*
 * Supplies the table work for a deflate decoder. buildCodes turns code lengths into canonical
 * Huffman codes, and reverseBits flips each code so it can be matched against bits taken
 * least-significant first. buildTree turns the flipped codes into a flat array tree, and
 * decodeSymbol walks that tree over a caller-held bit buffer; fixedTables produces ready-flipped
 * fixed tables in one call. findCode maps a length or distance to its lengthBase or distBase
 * index, limitLengths derives code lengths from symbol counts, skipGzipHeader moves a stream to
 * the deflate data and updateCrc keeps a running CRC-32.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for inflating deflate/gzip data: Huffman tables, gzip header and CRC32.
 *
 */
public final class ZipUtil {

    /**
     * pairs of (extra bits, base length)
     */
    public static final int [] lengthBase = {
            0, 3,
            0, 4,
            0, 5,
            0, 6,
            0, 7,
            0, 8,
            0, 9,
            0, 10,
            1, 11,
            1, 13,
            1, 15,
            1, 17,
            2, 19,
            2, 23,
            2, 27,
            2, 31,
            3, 35,
            3, 43,
            3, 51,
            3, 59,
            4, 67,
            4, 83,
            4, 99,
            4, 115,
            5, 131,
            5, 163,
            5, 195,
            5, 227,
            0, 258
    };

    /**
     * pairs of (extra bits, base distance)
     */
    public static final int [] distBase = {
            0, 1,
            0, 2,
            0, 3,
            0, 4,
            1, 5,
            1, 7,
            2, 9,
            2, 13,
            3, 17,
            3, 25,
            4, 33,
            4, 49,
            5, 65,
            5, 97,
            6, 129,
            6, 193,
            7, 257,
            7, 385,
            8, 513,
            8, 769,
            9, 1025,
            9, 1537,
            10, 2049,
            10, 3073,
            11, 4097,
            11, 6145,
            12, 8193,
            12, 12289,
            13, 16385,
            13, 24577
    };

    /**
     * Returns the index of the last (extra bits, base) pair whose base is at most value. With
     * lengthBase, length 20 gives index 12 (base 19, 2 extra bits), i.e. symbol 269, extra value
     * 1. A value below the first base gives -1.
     */
    public static final int findCode(int [] bases, int value) {
        int i=0;
	    // The loop stops at the first base above value or at the end of the table, so a value at
	    // or past the last base gives the last index: length 258 gives index 28.
	    while(i<bases.length>>1 && value>=bases[(i<<1)+1]) {
            i++;
	    }
        return i-1;
    }

    public static final void buildCodes(int [] codeLengthCodes, byte [] codeLengthCodeLengths){
        int bitLengthCount=0;
        // The longest code length sets the size of the per-length count arrays.
        for(int i=0;i<codeLengthCodeLengths.length;i++) {
            byte bitLength = codeLengthCodeLengths[i];
            bitLengthCount = bitLengthCount > bitLength ? bitLengthCount : bitLength;
        }
        bitLengthCount++;
        short numCodes [] = new  short[bitLengthCount];
        for(int i=0;i<codeLengthCodeLengths.length;i++)
            numCodes[codeLengthCodeLengths[i]]++;
        int code = 0;
        int nextCode [] = new int[bitLengthCount];
        // Zero-length symbols are removed from the count so they do not push up the first code of
        // length 1.
        numCodes[0]=0;
        // nextCode[bits] = (nextCode[bits-1] + number of codes of length bits-1) << 1. For lengths
        // {2,1,3,3} this gives nextCode[1]=0, [2]=2 and [3]=6, so symbol 1 gets 0, symbol 0 gets
        // 10, and symbols 2 and 3 get 110 and 111.
        for (int bits=1;bits<bitLengthCount;bits++) {
            code += numCodes[bits-1];
            code <<=1;
            nextCode[bits]=code;
        }
        // Symbols of equal length receive consecutive codes in symbol order. Zero-length symbols
        // keep whatever codeLengthCodes already held.
        for(int i=0;i<codeLengthCodes.length;i++) {
            byte len=codeLengthCodeLengths[i];
            if (len != 0) {
                codeLengthCodes[i] = nextCode[len];
                nextCode[len]++;
            }
        }
    }

    public static final void reverseBits(int [] codeLengthCodes, byte [] codeLengthCodeLengths){
        for(int i=0;i<codeLengthCodes.length;i++) {
            int x=codeLengthCodes[i];
            int y=0;
            // Bits are taken from the low end of x and shifted in at the low end of y, which ends
            // one shift too far; the final >>>1 undoes that. Code 6 (110) of length 3 becomes 3
            // (011), and a length of 0 gives 0.
            for (int j=0;j<codeLengthCodeLengths[i];j++) {
                y = (y | (x >>> j & 1 ));
                y <<=1;
            }
            codeLengthCodes[i] = y>>>1;
        }
    }

    public static final void fixedTables(int [] literalLengthCodes, byte [] literalLengthCodeLengths,int [] distanceCodes, byte [] distanceCodeLengths) {
        //fixed literal/length codes
        for (int literal=0;literal<=143;literal++) {
            literalLengthCodes[literal] = 0x30 + literal;
            literalLengthCodeLengths[literal]=8;
        }
        for (int literal=144;literal<=255;literal++) {
            literalLengthCodes[literal] = 0x190 + literal-144;
            literalLengthCodeLengths[literal]=9;
        }
        for (int literal=256;literal<=279;literal++) {
            literalLengthCodes[literal] = 0x00 + literal-256;
            literalLengthCodeLengths[literal]=7;
        }
        for (int literal=280;literal<286;literal++) {
            literalLengthCodes[literal] = 0xC0 + literal-280;
            literalLengthCodeLengths[literal]=8;
        }
        //The Huffman codes are assigned ascending order , starting with zero, for codes of equal bit length, so the reverse bits
        reverseBits(literalLengthCodes,  literalLengthCodeLengths);
        //now distances all with length =5
        for (int distance=0;distance<distanceCodes.length;distance++) {
            distanceCodes[distance] =  distance ;
            distanceCodeLengths[distance]=5;
        }
        reverseBits(distanceCodes,  distanceCodeLengths);
    }

    /**
     * Builds Huffman lengths from the counts in bl_count by repeatedly merging the two smallest
     * weights, then pulls down any length over max_length. lengths must start at zero, because
     * each merge adds to it, and bl_count needs at least two entries.
     */
    public static final void limitLengths(int [] bl_count, byte [] lengths, int max_length) {
        int [] heap = new int[bl_count.length];
        int [] h_cnt = new int[bl_count.length];
        for (short i=0;i<bl_count.length;i++){
            if (bl_count[i]!=0)
                heap[i] = bl_count[i];
            else
                heap[i] = Integer.MAX_VALUE;
            // Zero counts are parked at Integer.MAX_VALUE so they are never merged and keep length
            // 0. h_cnt holds a group id per symbol, starting as its own index.
            h_cnt[i]=i;
        }
        int n1=0;
        int n2=0;
        int min1;
        int min2;
        while(true) {
            //find minimum 2 nodes from set
            if (heap[0]<heap[1]) {
                min1=0;
                min2=1;
            }
            else {
                min1=1;
                min2=0;
            }
            for(int i=2;i<bl_count.length;i++) {
                if (heap[i]<heap[min1]){
                    min2=min1;
                    min1=i;
                }
                else if (heap[i]<heap[min2]) {
                    min2=i;
                }
            }
            // Merging stops once fewer than two live weights remain.
            if (heap[min2]==Integer.MAX_VALUE)
                break;
            // Both merged groups sink one level and take min1's group id, and min2's slot is
            // retired. For counts {1,1,2}, symbols 0 and 1 merge to weight 2 with lengths 1 and 1.
            // That group then merges with symbol 2, giving lengths {2,2,1}.
            heap[min1] += heap[min2];
            int ncnt = h_cnt[min2];
            heap[min2]=Integer.MAX_VALUE;
            for(int i=0;i<bl_count.length;i++) {
                if (h_cnt[i]==ncnt){
                    h_cnt[i]=h_cnt[min1];
                    lengths[i]++;
                }
                else if (h_cnt[i]==h_cnt[min1]) {
                    lengths[i]++;
                }
            }
        }
        int over_cnt=0;
        for(int length=0;length<lengths.length;length++) {
            if (lengths[length]> max_length)
                over_cnt++;
        }
        if (over_cnt!=0) {
            short [] over = new short[over_cnt];
            int ovpos=0;
            for(short length=0;length<lengths.length;length++) {
                if (lengths[length]> max_length)
                    over[ovpos++] = length;
            }
            int min_len=0;
            for(int length=0;length<lengths.length;length++) {
                if (lengths[length]!=0 && lengths[min_len] > lengths[length])
                    min_len = (length);
            }
            // Each pass lengthens the longest entry still below max_length by one, gives the
            // deepest over-limit entry that same length and shortens its same-depth partner by
            // one. ovpos drops once per pass, and again when the partner reaches max_length.
            while(ovpos!=0) {
                int max_len= min_len;
                for(int length=0;length<lengths.length;length++) {
                    if (lengths[length] < max_length && lengths[max_len] < lengths[length])
                        max_len = (length);
                }
                short prev1=0;
                short prev2=0;
                for(int i=0;i<over.length;i++) {
                    if (lengths[over[i]] > lengths[prev1])
                        prev1 = over[i];
                    else if (lengths[over[i]] == lengths[prev1])
                        prev2 = over[i];
                }
                lengths[max_len]++;
                lengths[prev1] = lengths[max_len];
                lengths[prev2]--;
                ovpos--;
                if (lengths[prev2]== max_length)
                    ovpos--;
            }
        }
    }

    /**
     * Node n keeps its children at tree[2n] and tree[2n+1]. The root is node 0, and new nodes are
     * handed out in pairs from position 1, so the array needs two slots per node. Codes must
     * already be bit-reversed, because each step follows the next lowest bit.
     */
    public static final void buildTree(int [] codeLengthCodes, byte [] codeLengthCodeLengths, int [] codeLengthSymbols, short [] tree) {
        for(int i=0;i<tree.length;i++)
            tree[i] =0;
        short treePosition=1;
        for(short h=0;h<codeLengthCodes.length;h++) {
            if (codeLengthCodeLengths[h]!=0) {
                short oldTreePosition=0;
                for(short bitLengthPosition=0;bitLengthPosition<codeLengthCodeLengths[h];bitLengthPosition++) {
                    // A 0 in the left slot means the node has no children yet, since node 0 is the
                    // root and is never a child.
                    if (tree [oldTreePosition*2]==0){
                        tree[oldTreePosition*2]=treePosition;
                        tree[oldTreePosition*2+1]=(short)(treePosition+1);
                        treePosition+=2;
                    }
                    //go through the tree until the bittLenghtPosition
                    oldTreePosition = tree[oldTreePosition*2 + (codeLengthCodes[h] >>> bitLengthPosition & 1 )];
                }
                // The node reached after all the code bits becomes a leaf, with -1 on the left and
                // the symbol from codeLengthSymbols on the right.
                tree[oldTreePosition*2]=-1;
                tree[oldTreePosition*2+1]=(short)codeLengthSymbols[h];
            }
        }
    }

    /**
     * decode a symbol from the waiting bits using the tree and decrease the count of held bits. A leaf is marked by -1 in its left slot, its right slot holds the symbol.
     * @param waitingbitsAndNumbits The waiting bits and their count.
     * @param tree The Huffman tree.
     * @throws java.io.IOException If the bits lead to an invalid tree node.
     * @return Symbol from tree.
     */
    public static final int decodeSymbol(long [] waitingbitsAndNumbits,short [] tree) throws IOException{
        if (waitingbitsAndNumbits[1] <15) {
        }
        short pos=0;
        while(tree[pos*2] !=-1) {
            //go through the tree until the pos
            pos = tree[pos*2 + (int)(waitingbitsAndNumbits[0] & 1 )];
            waitingbitsAndNumbits[0]>>>=1;
            waitingbitsAndNumbits[1]--;
            // Landing on 0 means the bit path reached a slot that buildTree never filled, so the
            // data does not match the tree.
            if (pos==0) throw new IOException("5");
        }
        //the right subtree equals the symbol position
        return tree[pos*2+1];
    }

    public static final void skipGzipHeader (InputStream stream) throws IOException {
        // The && chain reads the three id bytes in order and stops at the first mismatch. A
        // non-gzip stream may therefore have lost only one or two bytes when IOException "0" is
        // thrown.
        if (// idByte1
                stream.read() == 0x1f
                        // idByte2
                        && stream.read() == 0x8b
                        // compressionMethod  is checked now to deflate
                        && stream.read() == 8
            ) {
            // Flag bits 0x04, 0x08, 0x10 and 0x02 select the extra field, file name, comment and
            // header CRC, which are skipped in that order. The name and comment end at a zero
            // byte, or at end of stream, where read returns -1.
            int flg = stream.read();
            // skip mtime[4],extraFlags, operatingSystem
            stream.skip(6);
            //extra field
            if ( (flg & 0x4)== 0x4 ) {
                // The extra-field length is two bytes, low byte first.
                stream.skip( stream.read() | (stream.read() << 8));

            }
            //file name
            if ( (flg & 0x08) == 0x08 ) {
                while(stream.read()>0);
            }
            //comment
            if ((flg & 0x10)== 0x10) {
                while(stream.read()>0);
            }
            //header crc
            if ((flg & 0x02) == 0x02)  {
                stream.skip(2);
            }
        } else {
            throw  new IOException("0");
        }
    }

    private static final void initCrcTable(int [] crc_table) {
        int c;//crc
        // Each of the 256 byte values is shifted eight times, folding in the reflected CRC-32
        // polynomial 0xedb88320 whenever a set low bit drops out.
        for(int n=0;n<256;n++){
            c=n;
            for(int k=0;k<8;k++){
               if((c&1)==1){c=0xedb88320^(c>>>1);}else{c=c>>>1;}
            }
            crc_table[n]=c;
        }
    }
    public static final int updateCrc(int [] crc_table,int crc, byte [] buf, int offset, int len) {
        // The incoming crc is a finished value that is complemented here and again on return.
        // Start with 0 and pass each result into the next call to cover consecutive buffers.
        int c=~crc;
        // The caller owns the 256-entry table, which is filled on first use. Use is detected by
        // entry 2 being 0, because entry 0 is 0 even in a filled table.
        if (crc_table[2] ==0) {
           initCrcTable(crc_table);
        }
        for(int n=0;n<len;n++) {
            // The low 8 bits of c xor the byte select a table entry, which is xored with c shifted
            // right by 8.
            c =crc_table[   (c^buf[n+offset]) &0xff]^ (c>>>8);
        }
        return c^0xffffffff;
    }


}
