/*
 * Gives random-access reads over DRM content. In mode 1 it keeps its own pos and deciphers whole
 * 512-byte blocks on demand. read works out the block range covering the request, and makeBuffer
 * loads each block from the file at cipherOffset plus its block offset, or from the caller's bytes
 * when there is no file. Blocks before the cipherSkipOffset block are not deciphered, and the
 * requested slice is copied from the collected blocks. Other modes pass reads, seeks, position
 * queries and close to XSync20API through the context.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XSync20API;
import com.talsara.xsync20.android.api.enXdrmEncryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;

public class XSyncRandomAccess
{
   private int            cipherOffset        = 0;
   private int            cipherSkipOffset    = 0;
   /**
    * Logical read position in deciphered content, counted from cipherOffset.
    */
   private long           pos                 = 0;
   /**
    * Content length after cipherOffset, or -1 when no file bounds it.
    */
   private long           totalCipherSize     = 0;
   private RandomAccessFile raf               = null;
   private XSyncCipherState rc4sd             = null;
   /**
    * Collects the deciphered blocks of one read; each read resets it first.
    */
   private ByteArrayOutputStream baos         = new ByteArrayOutputStream();
   private int            cipherSize          = 64;
   private final int      CIPHER_BLOCK_SIZE   = 512;
   private int            cipherRunningMode   = 0;
   /**
    * True when init got no file; read works out its own flag from raf instead.
    */
   private boolean        bufferMode          = false;
   private XDRM_CTRL_CONTEXT crrContext       = null;
   private long           decryptionTime      = 0;
   private long           beginTime           = 0;

   private void init( File file, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode ) throws XSyncException {
       this.cipherOffset     = cipherOffset;
       this.cipherSkipOffset = cipherSkipOffset;
       this.cipherRunningMode = cipherRunningMode;
       
       setCipherSize( cipherMode );
	   // Without a file, content comes from caller buffers, so the length is -1 and seek accepts
	   // only block-aligned positions.
	   if( null == file ) {
	       bufferMode = true;
	       totalCipherSize = -1;
	       raf = null;
	   }
	   else {
	       bufferMode = false;
		   if(file.exists()) {
	           totalCipherSize = file.length() - cipherOffset;
	       }
	       else {
	           throw new XSyncException(2147680258L, "drm file does not exist.");
	       }

		   try {
	           raf = new RandomAccessFile( file, "r" );
	       }
	       catch( FileNotFoundException e ) {
	           throw new XSyncException(2147680258L, "drm file is null.");
	       }
	   }
	   // Mode 1 needs a cek to build the cipher state; a null cek throws.
	   if( 1 == cipherRunningMode ) {
	       if( cek == null ) {
               XSyncException xe = new XSyncException(
                       2147500037L,
                       "content cek is null.");

               throw xe;
           }               
	       rc4sd = new XSyncCipherState(cek);
	   }
   }
	
   XSyncRandomAccess(File file, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode) throws XSyncException
   {
	   init( file, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode );
   }

   XSyncRandomAccess(File file, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode, XDRM_CTRL_CONTEXT context) throws XSyncException
   { 
	   crrContext = context;
	   init( file, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode );
   }
   
   /**
    * Fills buf with block startBlockIdx and deciphers it in place unless the block lies before the
    * one holding cipherSkipOffset. Example: cipherSkipOffset 1300 gives skipBlockNum 2, so blocks
    * 0 and 1 stay as read and blocks from 2 on are deciphered from position 276.
    */
   private int makeBuffer(byte[] buf, long startBlockIdx, boolean bufferMode) throws XSyncException
   {
	   long skipBlockNum = cipherSkipOffset / CIPHER_BLOCK_SIZE;
       int  cipherStartPosition = cipherSkipOffset % CIPHER_BLOCK_SIZE;

       int  readNum = 0;           
       try {
		   if( true == bufferMode ) {
		       // In buffer mode buf already holds the caller's bytes, so only pos moves to the
		       // block start and the full block length is reported.
		       seek( startBlockIdx << 9 );
			   readNum = buf.length;
		   }
		   else {
	           // Seeks past the header to the block's byte offset; for example, block 3 with
	           // cipherOffset 100 is read from byte 1636.
	           raf.seek( cipherOffset + (startBlockIdx << 9) );
	           readNum =  raf.read( buf );
		   }

           long cipherBlockIndex = skipBlockNum - startBlockIdx;
           if( cipherBlockIndex <= 0 ) {            	
               beginTime = System.currentTimeMillis();
 			   XSyncCipher.cipher( rc4sd.getState(), cipherSize, cipherStartPosition, buf, cipherRunningMode );
               rc4sd.reset();
               decryptionTime += System.currentTimeMillis() - beginTime;
           }
       }
       catch( Exception ex ) {
           XSyncException xe = new XSyncException(
                   2147795969L,
                   "xsync content decryption error.", ex );

           throw xe;
       }
       return readNum;
   }

   @SneakyThrows
   public void close()
   {
       if( 1 == cipherRunningMode ) {
           if( raf != null ) {
               try {
                   raf.close();
               } catch (IOException ioe) {
                   throw new XSyncException(2147500037L, "can not close random access file", ioe);
               }
           }
       }
       else {
           if (0 != XDRM_CTRL_CONTEXT.getCPtr(crrContext)) {
              XSyncException.checkError(XSync20API.XSYNC_Close( crrContext ));
           }
           else {
               throw new XSyncException(2147942487L, "Context is null");
           }
       }
   }

   @Override
   protected void finalize() {
       if(0 == cipherRunningMode) {
           XSync20API.XSYNC_Close(crrContext);
       }
   }

   /**
    * Milliseconds spent deciphering in makeBuffer, summed over all reads.
    */
   public long getDecryptionTime() {
       return decryptionTime;
   }

   // GetFilePointer
   public long getFilePointer()
   {
      long currentPos;
      // Mode 1 reports its own pos; other modes ask the context for its position.
      if( 1 == cipherRunningMode ) {
          currentPos = pos;
      }
      else {
          currentPos = XSync20API.XSYNC_ftell( crrContext );    	 
      }
      return currentPos;
   }

   public long length()
   {
      return totalCipherSize;
   }

   /**
    * 한바이트 reading
    * 
    */
   public int read()
   {
      byte[] buf = new byte[1];
      // Returns the byte as 0..255, or -1 whenever the bulk read does not return exactly one byte.
      if( read( buf, 0, 1 ) != 1 )
          return -1;
      return (int) (buf[0] & 0xff);
   }
	
   public int read(byte[] buf)
   {
      return read(buf, 0, buf.length);
   }
	
   @SneakyThrows
   public int read(byte[] buf, int offset, int length)
   {
       int readLength = length;

       if( 1 == cipherRunningMode ) {
           boolean bufferMode = false;

           // No file means buffer mode: buf holds the bytes to decipher.
           if( null == raf) {
               bufferMode = true;
               if(pos == totalCipherSize) {
                   readLength = -1;
                   return readLength;
               }
           }
           else
	       if( totalCipherSize - pos < length )
               readLength = (int) ( totalCipherSize - pos );

	       byte[] decBlock = new byte[ CIPHER_BLOCK_SIZE ];

	       // The range covers the blocks holding pos through pos+readLength-1, with an exclusive
	       // end. Example: pos 500 and readLength 100 give blocks 0 and 1 (end 2); pos 0 and
	       // readLength 512 give block 0 alone (end 1).
	       long startBlockIdx = pos / CIPHER_BLOCK_SIZE;                   // start block
	       long endBlockIdx = (pos + readLength) / CIPHER_BLOCK_SIZE; // end block 
	       if( (pos + readLength) % CIPHER_BLOCK_SIZE == 0 )
	           endBlockIdx = endBlockIdx - 1;

	       endBlockIdx++;

	       // in buffer mode makeBuffer seeks to each block, so the read position is kept aside;
	       // the caller's bytes went in from the first block's start, and the output comes from there
	       long readPos = pos;
   		   try
		   {
	           int blockCount = (int) (endBlockIdx - startBlockIdx);
	           baos.reset();
	           int inputBufIdx = 0;
	           for( int i = 0; i < blockCount; i++) {
	               if( true == bufferMode ) {
	                   // Buffer mode loads up to 512 of the caller's not-yet-used bytes into the
	                   // block before it is deciphered.
	                   for( int j = 0; j < CIPHER_BLOCK_SIZE; j++ ) {
	                       if( inputBufIdx < readLength ) {
	                           decBlock[j] = buf[offset + inputBufIdx];
	                           inputBufIdx++;
                           }
	                   }
	               } 

	               makeBuffer( decBlock, i+startBlockIdx, bufferMode );
		           // Each block is appended whole to baos, so offsets in data line up with block
		           // boundaries.
		           baos.write( decBlock );
		       }
		   }
		   catch(IOException e) {
               XSyncException xe = new XSyncException( 2147795969L, "can not write byte array outputstream.", e );

		       throw xe;
		   }
		   pos = readPos;

		   byte data[] = baos.toByteArray();
		   // For example, a file read at pos 500 starts copying from data[500].
		   int dataIdx = bufferMode ? 0 : (int) (pos % CIPHER_BLOCK_SIZE);
		   for( int i = 0; i < readLength; i++, dataIdx++ ) {
		       buf[offset + i] = data[ dataIdx ];
		   }
		   // pos then moves past the bytes returned.
		   pos += readLength;
       }
       else {
    	   if (0 != XDRM_CTRL_CONTEXT.getCPtr(crrContext)) {
    		   // Reads straight into buf when the request covers the whole array; otherwise it
    		   // reads into a temporary array of length bytes, and only a positive result is
    		   // copied into buf at offset.
    		   byte[] cipherBuf = ( offset == 0 && length == buf.length ) ? buf : new byte[length];
    		   readLength = XSync20API.XSYNC_fread( crrContext, cipherBuf, enXdrmEncryptMode.E_PARTIAL_ENCRYPTED );
    		   if( cipherBuf != buf && readLength > 0 )
    		       System.arraycopy( cipherBuf, 0, buf, offset, readLength );
               pos += readLength;
    	   }
    	   else {
    		   throw new XSyncException(2147942487L, "Context is null");
    	   }
       }
       return readLength;
   }
		
   // Seeks
   public void seek( long seekPos ) throws XSyncException
   {
       // Mode 1 with a known length clamps to it, so seeking 5000 in 4096 bytes lands at 4096;
       // with no file only multiples of 512 are accepted. Other modes move pos only when
       // XSYNC_fseek returns 0.
       if( 1 == cipherRunningMode ) {
           if( -1 != totalCipherSize ) {
		        pos = seekPos > totalCipherSize ? totalCipherSize : seekPos;
           }
           else {
               if( 0 == seekPos % CIPHER_BLOCK_SIZE ) {
		            pos = seekPos;
               }
               else {
                   throw new XSyncException(2147942487L, "pos is out of block range");
               }   
           }
       }
       else {
           if (0 != XDRM_CTRL_CONTEXT.getCPtr(crrContext)) {
        	   int nRet = XSync20API.XSYNC_fseek( crrContext, (int)seekPos, 0 );
        	   if( 0 == nRet ) {
        	       pos = seekPos;
        	   }
           	}
           	else {
        	   throw new XSyncException(2147942487L, "Context is null");
           	}       
       }
   }

   public void setCipherMode( int cipherRunningMode )
   {
      // Switches between own-cipher mode 1 and context-backed modes after construction, changing
      // no other state.
      this.cipherRunningMode = cipherRunningMode;
   }

   void setCipherSize(byte cipherMode) throws XSyncException {
       // Maps cipherMode 0 to a 64-byte and 1 to a 512-byte cipher length; any other value throws
       // XSyncException.
       if(cipherMode == 0) {
           cipherSize = 64;
       } else if(cipherMode == 1) {
           cipherSize = 512;
       } else {
           throw new XSyncException(2147795969L, "invalid cipher mode");
       }
   }

   // n byte skip 후 현재 포인터 리턴
   //* @param      n   the number of bytes to be skipped.
   public int skipBytes(int n)
   {
       // Only mode 1 moves pos, clamped to the content left when a file is open; other modes
       // return pos unchanged. The new position, not the count skipped, is returned, cast to int.
       if( 1 == cipherRunningMode ) {
           if( null != raf) {
               long fileRest = totalCipherSize - pos;
        	   if ( fileRest < n) {
        		   n = (int) fileRest;
        	   }
           }
 		   pos = pos + n;
       }
       return (int)pos;
   }
}
