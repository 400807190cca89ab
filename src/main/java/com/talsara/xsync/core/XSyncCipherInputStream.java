/*
 * Decrypts a wrapped byte stream in fixed 512-byte blocks. makeBuffer fills `data` from the
 * buffered source and runs XSyncCipher.cipher over it with the key-derived state table, then
 * restores that table, so every block is deciphered from the same starting state. Both read
 * methods serve bytes out of that buffer and refill it whenever dataIdx falls back to 0. `pos`
 * counts bytes delivered or skipped, and the array read and skip stop at totalCipherSize. skip
 * reads up to a block boundary, jumps over whole blocks in the raw stream without deciphering
 * them, then reads the rest, which keeps the buffer aligned to blocks.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class XSyncCipherInputStream extends InputStream {

	private final int       CIPHER_BLOCK_SIZE = 512;
	private byte[]          data          = new byte[CIPHER_BLOCK_SIZE];
	private int             cipherRunningMode = 0;
	private BufferedInputStream bis         = null;
	/**
	 * Byte count returned by the last bis.read; -1 once the source is exhausted. Only this many
	 * bytes of `data` are ever served.
	 */
	private int             readNum       = 0;
	private XSyncCipherState rc4sd        = null;
	/**
	 * Blocks still to pass without ciphering. makeBuffer post-decrements it, so at 0 or below
	 * every block is ciphered.
	 */
	private int             cipherSkipBlock = 0;
	private int             cipherStartPosition   = 0;
	private long            totalCipherSize = 0;
	/**
	 * Number of bytes per block handed to the cipher: 64 for mode 0, 512 for mode 1, set by
	 * setCipherMode.
	 */
	private int             cipherSize      = 64;
	private long            pos             = 0;
	/**
	 * Index of the next unread byte in `data`; 0 means the next read must call makeBuffer first.
	 */
	private int             dataIdx         = 0;
	
	
	
	
	/**
	 * runningMode is passed on to XSyncCipher.cipher. cipherLength is the total decipherable
	 * length that the array read and skip clamp against.
	 */
	public XSyncCipherInputStream(int runningMode , InputStream is, byte[] cipherKey, byte cipherMode, long cipherLength) 
			throws XSyncException {
		
		
		cipherRunningMode = runningMode;
		bis               = new BufferedInputStream(is);
		rc4sd             = new XSyncCipherState(cipherKey);
		cipherSkipBlock   = 0;
		cipherStartPosition     = 0;
		totalCipherSize   = cipherLength;
		cipherRunningMode = runningMode;
		
		setCipherMode(cipherMode);

	}
	
	/**
	 * Uses the file length as the total length and mode 1, so all 512 bytes of each block go to
	 * the cipher. cipherRunningMode keeps its default of 0.
	 */
	public XSyncCipherInputStream(File f, byte[] cipherKey) 
			throws XSyncException , FileNotFoundException {		
		
		
		bis               = new BufferedInputStream(new FileInputStream(f));
		rc4sd             = new XSyncCipherState(cipherKey);
		cipherSkipBlock   = 0;
		cipherStartPosition     = 0;
		totalCipherSize   = f.length();
		
		setCipherMode((byte)1);

	}
	
	private void makeBuffer() throws XSyncException {
		try {
			
			readNum = bis.read(data);

			if(cipherSkipBlock -- <= 0) {			
				
				XSyncCipher.cipher(rc4sd.getState(), cipherSize, cipherStartPosition, data, cipherRunningMode);
				// Restoring the table after each block makes blocks independent of one another,
				// which is what lets skip pass whole blocks over without deciphering them.
				rc4sd.reset();	
			}
			
		} catch(Exception e) {
			throw new XSyncException(2147795969L, "xsync content decryption error.", e);
		}
	}
	
	/**
	 * Loops because InputStream.skip may skip fewer bytes than asked. It stops early when skip
	 * returns 0 and returns how many bytes were actually skipped.
	 */
	private long skipInputStream(InputStream is, long offset) throws IOException { 
		long put = offset; 

		while (put != 0) { 
			long amt = is.skip(put); 

			if (amt == 0) { // EOF 
				break; 
			} 
			put -= amt; 
		} 

		return offset - put; 
	} 

	@Override
	public int available() throws IOException {
		return bis.available();
	}
	
	@Override
	public void close() {
		if(bis == null) return;
		try {
			bis.close();
		} catch (IOException e) {
			SimpleLogger.getInstance().error(this, "cannot close inputstream. " + e.getMessage());
		}		
	}
	
	@Override
	public int read() throws IOException {
		
		int result = 0;
		
		if(dataIdx == 0) {	
			try {
				makeBuffer();
			} catch (XSyncException e) {
				throw new IOException(e.getMessage());
			}
		}

		if(readNum == -1) result = -1; 

		else if(dataIdx == readNum-1){
			dataIdx = 0;
			pos++;
			return (toUnsigned(data[readNum-1]));									
		}else {
			pos++;
			return toUnsigned(data[dataIdx++]);
		}
			
		return result;
	}
	
	@Override
	public int read(byte[] dst, int dstOffset, int dstLen) throws IOException {
		
		int numRead = 0;
		int numOffset = 0;
		int result = 0;
		
		if(dst == null) {
			throw new NullPointerException();
		} else if((dstOffset < 0) || (dstLen < 0) || (dstLen > dst.length-dstOffset)) {
			throw new IndexOutOfBoundsException();
		} else if(dstLen == 0) {	
			return 0; 
		} 
		else {
			// Clamps the request to what is left. For example, with pos 1000, totalCipherSize 1200
			// and dstLen 500, result is 200.
			if(dstLen > totalCipherSize - pos){
				result = (int) (totalCipherSize - pos); 
			} else
				result = dstLen;
		}

		// nothing left of the cipher data
		if(result == 0) {
			return -1;
		}

		while(numRead != result) {

			if(dataIdx == 0) {
				try {
					makeBuffer();
				} catch (XSyncException e) {
					throw new IOException(e.getMessage());
				}
			}

			if(readNum == -1) {
				return -1;
			} 

			else if(dataIdx == readNum-1){
				dataIdx = 0;						
				pos ++;
				numRead++;									
				dst[dstOffset] = data[readNum-1];
				dstOffset++;

			}
			else{
				// Copies whichever is smaller: what is left in the buffer or what is still wanted.
				// For example, readNum 512, dataIdx 100 and 300 still wanted copies 300 bytes and
				// leaves dataIdx at 400.
				if( (readNum-dataIdx)<(result-numRead)){
					numOffset = readNum-dataIdx;
				}else{
					numOffset = result-numRead;
				}
				System.arraycopy(data, dataIdx, dst, dstOffset, numOffset);
				pos = pos + numOffset;

				dstOffset += numOffset;
				numRead   += numOffset;
				dataIdx += numOffset;
				// Once the buffer is fully consumed, wrapping to 0 forces a refill on the next
				// pass of the loop.
				dataIdx = (dataIdx==readNum?0:dataIdx);

			}
		}
		return result;
	}

	protected void setCipherMode(byte mode) throws XSyncException {

		if(mode == 0){
			cipherSize = 64;
		} else if(mode == 1){
			cipherSize = 512;
		} else{
			throw new XSyncException(2147795969L, "invalid cipher mode");
		}
	}
	
	@Override
	public long skip(long n) throws IOException {

		long result = 0;
		long bLen = n;
		int skipCnt = 0;
		int remainCnt = 0;
		long ro = 0;

		// Never skips past totalCipherSize; at the end bLen is 0 and 0 is returned.
		if(n > totalCipherSize - pos)
			bLen = totalCipherSize - pos;

		if(bLen == 0) result = 0;
		else {

			// read up to the next block boundary, skip whole blocks, then read the rest
			skipCnt = (int)pos%CIPHER_BLOCK_SIZE;
			if(skipCnt != 0)skipCnt = CIPHER_BLOCK_SIZE - skipCnt;

			if(skipCnt > bLen)skipCnt = (int)bLen;
			if(skipCnt > n)skipCnt = (int)n;
			// Counts the whole blocks to jump; `<< 9` multiplies by 512. For example, pos 100 and
			// n 2000 give skipCnt 412, ro 3 and remainCnt 52. That reads 412 bytes to reach pos
			// 512, skips 1536 raw bytes to reach pos 2048, then reads 52 bytes to end at pos 2100.
			ro =(bLen - skipCnt)/CIPHER_BLOCK_SIZE; 
			remainCnt = (int)(bLen - skipCnt - (ro<<9));
			read(new byte[skipCnt], 0, skipCnt);			
			// The skipped blocks bypass makeBuffer, so they are neither read into `data` nor
			// deciphered; pos is advanced by hand just below.
			skipInputStream(bis, ro << 9);
			pos += ro<<9;
			cipherSkipBlock -= ro;

			read(new byte[remainCnt], 0, remainCnt); 

			result = bLen;
		}

		return result;
	}
	
	/**
	 * Maps a signed byte to the 0..255 range that InputStream.read returns; for example, -1
	 * becomes 255.
	 */
	private int toUnsigned(byte sByte) {
		int signedByte = sByte ;
		if(!(signedByte >= 0))
			signedByte = 256 + (int)sByte;
		return signedByte;
	}
}
