package com.talsara.xsync;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
  * 데이터의 일부만 읽기 위한 스트림
  */ 
public class PartialInputStream extends FilterInputStream {
   /**
    * limit is the byte budget. read counts the bytes handed out so far.
    */
   private long limit;
    private long read;

   public PartialInputStream(final InputStream s, long l) {
  	  super(s);
  	  limit = l;
       read = 0;
   }

   public PartialInputStream(final InputStream s, long skip, long l) throws IOException {
  	  super(s);

  	  // skip() may skip fewer bytes than asked, so keep skipping until the whole offset is used
  	  // up or the stream skips no more.
  	  while (skip != 0) {
  		  long skipped = s.skip(skip);
  		  if (skipped <= 0)
  			  break;
  		  skip -= skipped;
  	  }

  	  limit = l;
       read = 0;
   }
    
   /**
    * A negative length means the length is unknown, so the stream is returned unwrapped.
    */
   public static InputStream getStream(final InputStream s, long l) {
       if (l >= 0)
           return new PartialInputStream(s, l);
       else    // We can't guess the length, return the whole stream
           return s;
   }

   public static InputStream getStream(final InputStream s, long skip, long l) throws IOException {
       if (l >= 0)
           return new PartialInputStream(s, skip, l);
       else    // We can't guess the length, return the whole stream
           return s;
   }

   @Override
   public int available() throws IOException {
       // Never report more bytes than the budget has left.
       return (int) Math.min(limit - read, super.available());
   }

   @Override
   public void close() throws IOException {
       // Drain up to the limit; the underlying stream is closed only if it ends first.
       while (read < limit) {
          if (read() == -1) {
           	super.close();
           	break;
          }
       }
   }

   @Override
   public int read() throws IOException {
       if (read < limit) {
           read++;
           return super.read();
       } else {
           return -1;
       }
   }

   @Override
   public int read(final byte[] b) throws IOException {
       return read(b, 0, b.length);
   }

   @Override
   public int read(final byte[] b, final int off, int len) throws IOException {
       final int r;
       // Clamp the request to the remaining budget. The cast fits in an int because the value is
       // below len.
       if (len > limit - read)
           len = (int) (limit - read);
       if (len > 0) {
           r = super.read(b, off, len);
           read += r;
       } else {
           // Nothing left to read within the limit, so report end of stream.
           r = -1;
       }
       return r;
   }
}
