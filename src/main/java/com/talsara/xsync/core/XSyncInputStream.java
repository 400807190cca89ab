/*
 * Provides a sequential decrypting byte stream over a DRM content file, in one of two modes chosen
 * by cipherRunningMode. In mode 1 it reads the file past cipherOffset through a
 * BufferedInputStream in 512-byte blocks. makeBuffer deciphers each block in place with
 * XSyncCipher and the XSyncCipherState built from the cek, and leaves the first cipherSkipBlock
 * blocks as read. The read and skip methods hand bytes out of that block, and pos tracks the
 * position in the content. Otherwise, reads, length queries, seeks and closes go to XSync20API
 * through the supplied XDRM_CTRL_CONTEXT.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XSync20API;
import com.talsara.xsync20.android.api.enXdrmEncryptMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XSyncInputStream extends InputStream
{
	/**
	 * Count of whole 512-byte blocks still to be passed through without deciphering. makeBuffer
	 * decrements it on every block, and skip subtracts the blocks it jumps over.
	 */
	private       int     cipherSkipBlock     = 0;
	/**
	 * Start position inside each block passed to XSyncCipher.cipher: the remainder of
	 * cipherSkipOffset after whole blocks.
	 */
	private       int     cipherStartPosition = 0;

	/**
	 * Bytes the last bis.read put into data, or -1 at end of file, which the read methods report
	 * as end of stream.
	 */
	private       int     readNum             = 0;
	private final int     CIPHER_BLOCK_SIZE   = 512;
	private       byte[]  data                = new byte[CIPHER_BLOCK_SIZE];
	/**
	 * Next unread index in data; 0 means the next read must first refill the block through
	 * makeBuffer.
	 */
	private       int     dataIdx             = 0;
	private       FileInputStream fis         = null;
	private       BufferedInputStream bis     = null;
	private       XSyncCipherState rc4sd      = null;
	/**
	 * Deciphered bytes handed out or skipped so far, counted from cipherOffset. Reads and skips
	 * compare it with totalCipherSize to clamp their length.
	 */
	private       long    pos                 = 0;
	private       long    totalCipherSize     = 0;
	/**
	 * Length passed to XSyncCipher.cipher; setCipherMode sets it to 64 or 512.
	 */
	private       int     cipherSize          = 64;
	private       int     cipherRunningMode   = 0;
	/**
	 * Milliseconds spent in the loops of read(byte[],int,int), including file reads;
	 * getDecryptionTime subtracts readTime from it.
	 */
	private       long    decryptionTime      = 0;
	private       long    readTime            = 0;
	private       long    beginTime           = 0;
	private       long    readBeginTime       = 0;
	private       XDRM_CTRL_CONTEXT crrContext = null;

	private void init( File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode ) throws XSyncException {
		this.cipherRunningMode = cipherRunningMode;

		setCipherMode( cipherMode );

		// Worked example: cipherSkipOffset 1300 gives cipherSkipBlock 2 (1300 / 512) and
		// cipherStartPosition 276 (1300 - 1024).
		cipherSkipBlock  = cipherSkipOffset / CIPHER_BLOCK_SIZE;
		cipherStartPosition = cipherSkipOffset % CIPHER_BLOCK_SIZE;
		// Content length after the cipherOffset-byte header; this is the upper bound for pos.
		totalCipherSize  = drmFile.length() - cipherOffset;
		// Only mode 1 opens the file itself; the other modes work through crrContext.
		if( 1 == cipherRunningMode ) {
			rc4sd = new XSyncCipherState(cek);
			try {
				fis = new FileInputStream(drmFile);
				bis = new BufferedInputStream(fis);
				// Positions the buffered stream at the first content byte, so block boundaries are
				// counted from cipherOffset.
				bis.skip( cipherOffset );
            } catch( Exception e ) {
            	XSyncException xe = new XSyncException(2147795969L, "xsync content decryption initialize error.", e);
				throw xe;
			}
		}
	}
		
	/**
	 * Refills data with up to 512 bytes from bis and, once the skip count is used up, deciphers
	 * them in place. The cipher state is reset after each deciphered block, so every block starts
	 * from the state that reset() restores.
	 */
	private void makeBuffer() throws XSyncException {
		try {
			readBeginTime = System.currentTimeMillis();
			
			readNum = bis.read( data );
			
			readTime += System.currentTimeMillis() - readBeginTime;
			// The post-decrement means a cipherSkipBlock of 2 leaves blocks 0 and 1 as read and
			// deciphers from block 2 on.
			if( cipherSkipBlock-- <= 0 ) {
				XSyncCipher.cipher( rc4sd.getState(), cipherSize, cipherStartPosition, data, 0 );
				rc4sd.reset();
			}
		}
		catch( Exception ex ) {
			XSyncException xe = new XSyncException( 2147795969L, "xsync content decryption error.", ex );
			throw xe;
		}
	}

	/**
	 * Repeats in.skip until count bytes are gone or a call skips nothing, then returns the total
	 * skipped. For example, count 1024 met by skips of 600 and 424 returns 1024.
	 */
	private long skipInputStream(InputStream in, long count) throws IOException {
		long blockCount = count;

		while( blockCount != 0 ) {
			long skippedBlockCount = in.skip(blockCount);
			if(skippedBlockCount == 0) {
				break;
			}
			blockCount -= skippedBlockCount;
		}
		return count - blockCount;
	}

	/**
	 * Returns an estimate of the number of bytes that can be read (or skipped
	 * over) from this input stream without blocking by the next invocation of a
	 * method for this input stream. 
	 *
	 * @return     the number of bytes that can be read from this
	 *             input stream without blocking.
	 * @exception  IOException  if an I/O error occurs.
	 */
	@Override
	public int available() throws IOException
	{
		int availableLength = 0;
		
	   	// Mode 1 reports only what the buffered file stream has ready, not the bytes left in data.
	   	// Other modes ask XSync20API for the length and throw XSyncException.IO for a null context
	   	// or a zero pointer.
	   	if( 1 == cipherRunningMode ) {
	   		availableLength = bis.available();
	   	}
	   	else {
	   		if (null != crrContext && 0 != crrContext.getCptr()) {
				availableLength = XSync20API.XSYNC_GetLength(crrContext);
	   		}
	   		else {
	   			XSyncException.IO ioe = new XSyncException.IO( 2147942487L, "context is null or cptr is 0");
	   			throw ioe;
	   		}
	   	}
	   	
	   	return availableLength;
	}
		
	@Override
	public void close() throws XSyncException.IO {
		// Mode 1 closes the buffered stream and then the file stream, logging failures instead of
		// throwing. Other modes close the native context and rethrow any XSyncException from
		// checkError as XSyncException.IO.
		if(1 == cipherRunningMode) {
			if( bis != null ) {
				try {
					bis.close();
				} catch (IOException ioe) {
					SimpleLogger.getInstance().error(this, "cannot close inputstream. " + ioe.getMessage());
				}
			}
			if( fis != null ) {
				try {
					fis.close();
				} catch (IOException ioe) {
					SimpleLogger.getInstance().error(this, "cannot close inputstream. " + ioe.getMessage());
				}
			}			
		}else {
			if ( null != crrContext && 0 != crrContext.getCptr()){
				long nRet = XSync20API.XSYNC_Close( crrContext );
				try {
					XSyncException.checkError(nRet);
				} catch (XSyncException e) {
					throw(new XSyncException.IO(e));
				}
			}
			else {
    			XSyncException.IO ioe = new XSyncException.IO ( 2147942487L, "context is null or cptr is 0");
    			throw ioe;
			}
		}

	}
	
	/**
	 * Leaves crrContext null, so with any cipherRunningMode other than 1 the available, close and
	 * read methods throw XSyncException.IO.
	 */
	XSyncInputStream(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode ) throws XSyncException {
		init( drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode);		
	}
	
	/**
	 * Stores the context before init so the context-backed modes can pass calls to XSync20API.
	 */
	XSyncInputStream(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode, XDRM_CTRL_CONTEXT context ) throws XSyncException {
		this.crrContext = context;
		init( drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode);
	}
	
	@Override
	protected void finalize()
	{
		// The native context is closed on collection only in mode 0.
		if(0 == cipherRunningMode) {
			XSync20API.XSYNC_Close(crrContext);
		}
	}

	/**
	 * Read-loop time minus file-read time; for example, 40 ms in loops with 15 ms of reads yields
	 * 25.
	 */
	public long getDecryptionTime() {
		return decryptionTime - readTime;
	}

	public long getReadTime() {
		return readTime;
	}

	@Override
	public int read() throws IOException {
		int readByte = -1;

		// Mode 0 uses the bulk read with a one-byte array, masking the byte to 0..255 and
		// returning -1 when no byte came back.
		if(0 == cipherRunningMode) {
			byte[] one = new byte[1];
			return read(one, 0, 1) == 1 ? (one[0] & 0xff) : readByte;
		}

		// A zero index means no unread byte is buffered, so the next block is fetched and
		// deciphered first.
		if(dataIdx == 0) {
			try {
				makeBuffer();
			} catch(XSyncException xse) {
				throw new IOException(xse.getMessage());
			}
		}

		if( -1 != readNum ) {
    		// On the block's last byte the index wraps to 0, so the next call refills data.
    		if( dataIdx == readNum -1 ) {
    			dataIdx = 0;
    			pos++;
    			readByte = (data[readNum - 1] & 0xff);
    		} else {
    			pos++;
    			readByte = (data[dataIdx++] & 0xff);
    		}
		}
		
		return readByte;
	}

	@Override
	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	@Override
	public int read(byte[] buf, int off, int reqByte) throws IOException {
	   	int availableByte

		=0;

		if( 1 == cipherRunningMode )
		{
            if( buf == null ) {
                throw new NullPointerException();
            }			
			else if (off < 0 || reqByte < 0 || reqByte > buf.length - off) {
				throw new IndexOutOfBoundsException();
			}

            if( reqByte == 0 )
				return availableByte;

			// Clamps the request to the content left; with totalCipherSize 1000 and pos 900, a
			// request of 256 becomes 100.
			if( reqByte > (totalCipherSize - pos))
		    	availableByte = (int) (totalCipherSize - pos);
	    	else
	    		availableByte = reqByte;

	    	int remainedByte = availableByte;

	 	   	
	 	   	if(0 != availableByte) {
	 	   		beginTime = System.currentTimeMillis();
	 		   	while( remainedByte != 0 ) {
					if(dataIdx == 0) {
						try {
							makeBuffer();
						} catch(XSyncException xse) {
							throw new IOException(xse.getMessage());
						}
					}

                    // An end-of-file result from bis returns -1 at once.
                    if( -1 == readNum )
                        return -1;

			    	// When only the block's last byte is left, it is copied alone and the index
			    	// wraps to 0 so the next pass refills data.
			    	if( dataIdx == readNum -1 )	{
			 		   	dataIdx = 0;
			 		   	pos++;
			 		   	remainedByte--;
			 		   	buf[off] = data[readNum - 1];
			 		   	off++;
			    	} 
			    	else {
			    		// Copies the smaller of what is left in the block and what is still
			    		// wanted. For example, dataIdx 500, readNum 512 and 100 wanted copies 12,
			    		// wraps dataIdx to 0 and loops again with 88 left.
			    		int copySize;
			 		   	if( (readNum - dataIdx) < remainedByte )
			 		   		copySize = readNum - dataIdx;
			 		   	else
			 		   		copySize = remainedByte;

	                    System.arraycopy( data, dataIdx, buf, off, copySize );		 		   	
			 		   	
			 		   	pos           += copySize;
			 		   	off           += copySize;
			 		   	remainedByte  -= copySize;
			 		   	dataIdx       += copySize;
			 		   	dataIdx        = ( dataIdx == readNum ) ? 0 : dataIdx;	 		   	
			    	}
		    	}
	 		   	decryptionTime += System.currentTimeMillis() - beginTime;
	 	   	}
	 	   	else {
	 	   		// No content left past pos is reported as -1.
	 	   		availableByte = -1;
	 	   	}
		}
		else {
		   	// Reads straight into buf when off is 0 and reqByte is at least buf.length. Otherwise
		   	// it reads into a new array of reqByte bytes, which is copied into buf at off.
		   	if (null != crrContext && 0 != crrContext.getCptr()) {
		   		byte[] cipherBuf;
		   		if(off > 0) {
		   			cipherBuf = new byte[reqByte];
		   		} else if(off < 0) {
	            	throw new XSyncException.IO( 2147942487L, "offset < 0");
		   		} else {
		   			cipherBuf = reqByte < buf.length ? new byte[reqByte] : buf;
		   		}
	            
	            availableByte = XSync20API.XSYNC_fread( crrContext, cipherBuf, enXdrmEncryptMode.E_PARTIAL_ENCRYPTED );
	            if(cipherBuf != buf) {
	 		   		System.arraycopy(cipherBuf, 0, buf, off, cipherBuf.length);
	            }
	            pos += availableByte;
	    	}
	    	else {
	    		XSyncException.IO ioe = new XSyncException.IO ( 2147942487L, "context is null or indicates 0 pointer");
	    		throw ioe;
	    	}			
		}
		
		return availableByte;
    }
	
	/**
	 * Maps cipherMode 0 to a 64-byte and 1 to a 512-byte cipher length; any other value throws
	 * XSyncException.
	 */
	void setCipherMode(byte cipherMode) throws XSyncException {
		if(cipherMode == 0) {
			cipherSize = 64;
		} else if(cipherMode == 1) {
			cipherSize = 512;
		} else {
			throw new XSyncException(2147795969L, "invalid cipher mode");
		}		
	}

	/**
	 * Skips over and discards <code>n</code> bytes of data from this input
	 * stream. The <code>skip</code> method may, for a variety of
	 * reasons, end up skipping over some smaller number of bytes,
	 * possibly <code>0</code>. This may result from any of a
	 * number of conditions; reaching end of file before <code>n</code> bytes
	 * have been skipped is only one possibility. 
	 * The actual number of bytes skipped is returned.  If <code>n</code> is
	 * negative, no bytes are skipped. 
	 *
	 * @param n the number of bytes to be skipped.
	 * @return  the actual number of bytes skipped.
	 * @exception  IOException if an I/O error occurs.
	 */
	@Override
	public long skip(long n) throws IOException {
		long totalSkippedSize = 0;
		long skipSize = 0;
		
		// Clamps n to the bytes left before totalCipherSize; a result of zero or less skips
		// nothing.
		if(n > totalCipherSize - pos) {
			skipSize = totalCipherSize - pos; 
		} else {
			skipSize = n;
		}
		
		if(skipSize <= 0) {
			return totalSkippedSize;
		}
		
		// Splits the skip into three parts: preSkipSize bytes read up to the next 512-byte
		// boundary, whole blocks jumped on the underlying source, and postSkipSize bytes read
		// afterwards. Example: pos 100 and n 2000 give 412 bytes before, 3 blocks (1536 bytes) in
		// the middle and 52 bytes after.
		int offsetFromAlign = (int)pos % 512;
		int postSkipSize = 0;
		int preSkipSize = 0; 
		if (0 == offsetFromAlign) {
			preSkipSize = 0;
		}else {
			preSkipSize = 512 - offsetFromAlign;
		}
		
		if (preSkipSize > skipSize) {
			preSkipSize = (int)skipSize;
		}
		
		if (preSkipSize > n) {
			preSkipSize = (int)n;
		}
		
		postSkipSize = (int)((skipSize - preSkipSize) % 512);
		long middleSkipSize = (skipSize - preSkipSize) / 512;

		byte[] skipBuf = new byte[preSkipSize];		
		read(skipBuf, 0, preSkipSize);
		
		// Once the pre-read has used up the partial block, bis sits on a block boundary and whole
		// blocks can be skipped there. Other modes seek the context to the absolute new position.
		if(1 == cipherRunningMode)
			skipInputStream(bis, middleSkipSize << 9);
		else
			XSync20API.XSYNC_fseek(crrContext, (int)(pos + (middleSkipSize << 9)), 0);
		
		pos += (middleSkipSize << 9);
		// Counts the jumped blocks against cipherSkipBlock so the blocks-to-pass-through count
		// stays in step with the file position.
		cipherSkipBlock -= middleSkipSize;
		skipBuf = new byte[postSkipSize];
		// Reads the trailing partial block so it is fetched and deciphered, leaving data
		// positioned inside it.
		read(skipBuf, 0, (int)postSkipSize);
				
		totalSkippedSize = skipSize;
		return skipSize;
	}
}
