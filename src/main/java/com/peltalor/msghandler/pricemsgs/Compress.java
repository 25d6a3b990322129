package com.peltalor.msghandler.pricemsgs;

import com.peltalor.util.pair.Pair;

/**
 * Decoder for blocks whose header byte selects one of six substitution tables. Literal bytes go
 * through that table, and back-references point into output already decoded.
 */
public class Compress {

	static final int[] shiftParams = {3, 5, 7, 11, 13, 0};
	
	static final int[][] swapParams = {{1, 64},
									   {1,  8},
									   {2,  4},
									   {2, 16},
									   {4, 32},
									   {0,  0}};

	static final int BUFFSIZE = 256;
	static final int MAXCODES = 6;
	static final int[] mv_dummy = new int[BUFFSIZE];	
	static final int[] mv_decode = new int[BUFFSIZE];
	
	static final int[][] vm_decode = new int[MAXCODES][BUFFSIZE];
	static final int[][] vm_encode = new int[MAXCODES][BUFFSIZE];
	static final byte[] CODEARRAY = {65, 66, 67, 68, 69, 90};
	
	static final byte[] mv_preset_1 = { 32, 32, 32, 32, 32, 32,
										32, 32, 32, 32, 32, 
										32, 32, 32, 32, 32, 32
										};	// Preset chars for compression
	static final byte[] mv_preset_2 = { 61, 61, 61, 61, 61, 61,
										61, 61, 61, 61, 61,
										61, 61, 61, 61, 61, 61,
										61, 61, 61
										};
	
	enum CodingType {
		Encode,
		Decode
	}
	
	static {
		// mv_dummy is reused for every table. buildShiftTable rewrites all 256 entries, so nothing
		// carries over from the previous j.
		for (int j = 0; j < MAXCODES; j++) {
			// Do a shift of all positions < 256
			buildShiftTable(mv_dummy, shiftParams[j]);
			
			// Then swap the two bits given by swapParams
			if (shiftParams[j] > 0) { 
				applySwapTable(mv_dummy, swapParams[j][0], swapParams[j][1]);
			}
	
			// Now set up the DeCode array as the inverse mapping
			for (int i = 0; i < BUFFSIZE; i++) {
				int pos = mv_dummy[i];
				// The mapping is not one-to-one. Where several i land on the same value the last i
				// wins, and values no i reaches stay 0. The (byte) cast makes i above 127
				// negative; unpack's byte cast restores it.
				vm_decode[j][pos] = (byte)i;
			}	
		}
		
		// The encode tables are the shift/swap mappings themselves
		for (int j = 0; j < MAXCODES; j++) {
			buildShiftTable(vm_encode[j], shiftParams[j]);
			// Then swap the two bits given by swapParams
			if (shiftParams[j] > 0) { 
				applySwapTable(vm_encode[j], swapParams[j][0], swapParams[j][1]);
			}
		}
	}

	/**
	 * Maps 0 to 0, i to i + shiftParam, and the top shiftParam indices all to shiftParam. With 3:
	 * 1→4, 252→255, and 253..255→3. With 0 the table is the identity.
	 */
	private static void buildShiftTable(int[] shiftTable, int shiftParam) {
		int nLimit = 256 - shiftParam;
		shiftTable[0] = 0;
		for (int i = 1; i < nLimit; i++) {
			shiftTable[i] = i + shiftParam;
		}
		
		for (int i = nLimit; i < 256; i++) {
			shiftTable[i] = 256 - nLimit;
		}
	}
	
	/**
	 * Swaps the two given bits in every value except index 0. With bits 1 and 64, 5 becomes 68,
	 * while 4 and 65 are unchanged.
	 */
	private static void applySwapTable(int[] shiftTable, int bit1, int bit2) {		
		for (int i = 1; i < 256; i++) {
			int val = shiftTable[i];
			boolean fBit1 = (val & bit1) != 0;
			boolean fBit2 = (val & bit2) != 0;
			
			if (fBit1) 
				val -= bit1;
			
			if (fBit2) 
				val -= bit2;
			
			if (fBit1) 
				val += bit2;
			
			if (fBit2) 
				val += bit1;
			
			shiftTable[i] = val;
		}
	}
	
	// curPosS: read position in compressed block
	// curPosD: write position in decompressed block 
	// Returns curPosD, the end of the decompressed block
	public static int unpack(byte[] compressedSource, byte[] decompressedTarget, int endIndexOfSource) {				
		int curPosS = 0;
		int curPosD = 0;

		// Loop counters
		long head = 0;	
		long flags = 0; 	
		
		Pair<Byte,int[]> codeTableResult;	
		int[] codeTable;		

		// Check header byte	
		byte headerByte = compressedSource[0];		
		// Lowercase header: the header is skipped and the next 4 bytes are copied, so reading
		// resumes at 5. Uppercase: 4 bytes including the header are copied, the header is replaced
		// by a space, and reading resumes at 4.
		if (headerByte >= 97 && headerByte <= 122) { // flag is lower case a-z			
			curPosS++;
			decompressedTarget[curPosD++] = compressedSource[curPosS++];
			decompressedTarget[curPosD++] = compressedSource[curPosS++];
			decompressedTarget[curPosD++] = compressedSource[curPosS++];
			decompressedTarget[curPosD++] = compressedSource[curPosS++];			
		} else if (headerByte >= 65 && headerByte <= 90) {
			decompressedTarget[curPosD++] = compressedSource[curPosS++];
			decompressedTarget[curPosD++] = compressedSource[curPosS++];
			decompressedTarget[curPosD++] = compressedSource[curPosS++];
			decompressedTarget[curPosD++] = compressedSource[curPosS++];
			decompressedTarget[0] = (byte) ' ';   			
		} else {
			return -1; // Unknown block type header			
		}		
		
		// A lowercase header matches no CODEARRAY entry, so it falls back to the last table. That
		// table is the identity, so literals pass through unchanged.
		codeTableResult = getCodeTable(CodingType.Decode, compressedSource[0]);		
		codeTable = codeTableResult.getSecond();
		
		while ((curPosS < endIndexOfSource-1) && (curPosD < decompressedTarget.length)) {
			if (head == 0) {
				// Two bytes, low byte first, give 16 flag bits consumed from bit 0. This pass
				// writes no output.
				flags = (long)(unsignedByteAt(curPosS++, compressedSource) | unsignedByteAt(curPosS++, compressedSource) << 8);
				head = 16;
			} else {
				if ((flags & 0x01) != 0) {				
					// Char is repeat of earlier sequence
					int offset0 = (unsignedByteAt(curPosS, compressedSource) & 0xF0) << 4; // offset0 is 0xf00 high octet
					int repeatLen = 1 + (unsignedByteAt(curPosS++, compressedSource) & 0x0F);	// length is 1 + low nibble 0x0f					
					int offset1 = unsignedByteAt(curPosS++, compressedSource) & 0xFF;
					if (offset1 < 0)
						offset1 += 256;

					// The offset is an absolute 12-bit position in the output. Bytes 0x3A 0x10
					// give 0x300 + 0x10 = 784, with length 11.
					offset0 += offset1;		// startAt position in decompressed block					
					// Offsets 0 to 2 are not positions; they select a fill byte. 1 picks the first
					// preset, 0 or 2 the second.
					if (offset0 > 2) {
						// The source must lie before the write position. Copying byte by byte then
						// lets a run reread bytes it has just written.
						if (offset0 >= curPosD) {
							return -1; // Repeat refers to data not yet decompressed
						}
						// Real repeat
						while (repeatLen-- > 0 && curPosD < decompressedTarget.length)
							decompressedTarget[curPosD++] = decompressedTarget[offset0++];					
					} else {						
						// row of preset 'repeat' bytes
						byte bstack = (offset0 == 1) ? mv_preset_1[0] : mv_preset_2[0];
						while (repeatLen-- > 0 && curPosD < decompressedTarget.length)
							decompressedTarget[curPosD++] = bstack;						
					}
				} else { 
					// Normal character at curPosS is encoded
					if (curPosS > compressedSource.length-1) break;
					decompressedTarget[curPosD++] = (byte)(codeTable[unsignedByteAt(curPosS++, compressedSource)]);                              
				}
				
				flags >>= 1;
				head--;
			}
		}
		// Returns the decompressed length. -1 comes only from an unknown header or a forward
		// reference.
		return curPosD;
	}

	/**
	 * Widens a signed byte to the range 0 to 255.
	 */
	private static int unsignedByteAt(int i, byte[] compressedSource) {
		int val = compressedSource[i];
		if (val < 0) {
			val += 256;
		}
		
		return val;
	}
	
	/**
	 * Returns the table and the header byte it belongs to. Unmatched headers get the last table
	 * and its CODEARRAY byte.
	 */
	private static Pair<Byte, int[]> getCodeTable(CodingType codeType, byte headerByte) {
		int[] codeTable = null;
		// Find the table matching the header byte
		for (int i = 0; i < MAXCODES; i++) {			
			if (CODEARRAY[i] == headerByte) {
				codeTable = codeType == CodingType.Encode ? vm_encode[i] : vm_decode[i]; 
				break;
			}
		}
		
		
		byte tableByte;
		if (codeTable == null) {
			// Fall back to the last table
			int tableIndex = MAXCODES - 1;
			codeTable = codeType == CodingType.Encode ? vm_encode[tableIndex] : vm_decode[tableIndex];			  
			tableByte = CODEARRAY[tableIndex];			
		} else {
			tableByte = headerByte;
		}
		
		return new Pair<Byte, int[]>(tableByte, codeTable);
	}
}
