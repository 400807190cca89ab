/*
 * Reads a zip archive held in an XSyncContent's DRM file without unpacking it. The central
 * directory is parsed once, on the first getEntries call, which entries, getEntry, size and
 * getInputStream all go through. It is located by scanning backward for the end record over an
 * XSyncRandomAccess. Entry data is then streamed from a fresh content stream bounded to that
 * entry, and inflated when the entry is deflated. Header reads and close lock on raf, and after
 * close getEntries throws IllegalStateException.
 */
package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.PartialInputStream;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.zip.Inflater;

public class XSyncZipFile implements ZipConstants {
	public static final int	OPEN_READ	= 0x1;
	public static final int	OPEN_DELETE	= 0x4;
	private final String	name;
	private HashMap<String, ZipEntry> entries;
	/**
	 * Holds names in central directory order, which the HashMap does not keep. Enumeration follows
	 * this list.
	 */
	private ArrayList<String> entriesName = null;
	private boolean closed = false;
	private XSyncContent xSyncContent = null;
	/**
	 * Used both to decode names and, in checkLocalHeader, to re-encode them for length checks, so
	 * change it only before the first getEntries call.
	 */
	private String encoding = "euc-kr";
	private final XSyncRandomAccess raf;
	// local file header size
	private byte[] locBuf = new byte[ZipEntry.LOCHDR];
	
	public XSyncZipFile(XSyncContent xSyncContent, Context ctx) {
		if(xSyncContent == null) throw new NullPointerException("xsync content is null");
		this.xSyncContent = xSyncContent;
		this.raf = xSyncContent.getRandomAccessFile(ctx);
		this.name = xSyncContent.getDrmFile().getName();
	}
	
	public XSyncZipFile(XSyncContent xSyncContent, Date now, Context context) {
		if(xSyncContent == null) throw new NullPointerException("xsync content is null");
		this.xSyncContent = xSyncContent;
		this.raf = xSyncContent.getRandomAccessFile(now, context);
		this.name = xSyncContent.getDrmFile().getName();
	}
	
	/**
	 * Returns where the entry's data starts: offset + local header size + name length + local
	 * extra length. With the zip format's 30-byte header, offset 1000, an 8-byte name and no extra
	 * give 1038. The local extra length is used because it may differ from the central one.
	 */
	private long checkLocalHeader(ZipEntry ze) throws XSyncException, ZipException, UnsupportedEncodingException {
		synchronized (raf) {
			raf.seek(ze.offset);
			raf.read(locBuf);
			
			int sig = readLeInt(locBuf, 0);
			
	        // local file header signature
	        if (sig != ZipEntry.LOCSIG) {
	            throw new ZipException("Wrong Local header signature: " + name);
	        }
	        
	        if (ze.getMethod() != readLeShort(locBuf, ZipEntry.LOCHOW)) {
	            throw new ZipException("Compression method mismatch: " + name);
	        }
	        
	        // Lengths are compared in encoded bytes, so a wrong encoding can fail here even though
	        // the name decoded.
	        if (ze.getName().getBytes(encoding).length != readLeShort(locBuf, ZipEntry.LOCNAM)) {
	            throw new ZipException("file name length mismatch: " + name);
	        }
	        
	        long fileSystemOffset = 
	            ze.getName().getBytes(encoding).length + readLeShort(locBuf, ZipEntry.LOCEXT) + (ze.offset + ZipEntry.LOCHDR);
	        
	        return fileSystemOffset;
		}
	}
	
	private void readEntries() throws XSyncException, ZipException, UnsupportedEncodingException {
        // Search for the End Of Central Directory.  When a zip comment is
        // present the directory may start earlier.  We search for the
        // "end of central dir" signature moving backwards one byte at a time.
        long searchStart = raf.length() - ZipEntry.ENDHDR;
        byte[] header = new byte[ZipEntry.CENHDR];

        // Each step seeks back one byte and reads 4, so a long archive comment makes this search
        // slower.
        for (; searchStart >= 0; searchStart--) {
            raf.seek(searchStart);
            long sig = readLeInt(raf, header);
            if (sig == ZipEntry.ENDSIG) {
                break;
            }
        }
        
        if (searchStart < 0) {
            throw new ZipException("central directory not found, probably not a zip file: " + name);
        }
        
        /*
         * Read the End Of Central Directory.
         * The signature bytes have already been read.
         */
        raf.skipBytes(6);

        // The 6 skipped bytes are two disk numbers and this disk's entry count. The total count is
        // read here, and then the 4-byte directory size is skipped before the offset is read.
        int numEntries = readLeShort(raf, header);
        raf.skipBytes(4);
        
        int cenOffset = readLeInt(raf, header);
        
        /*
         *  Seek to the first CDE and read all entries.
         */
        entries = new HashMap<String, ZipEntry>(numEntries/2 + numEntries);
        entriesName = new ArrayList<String>();
        raf.seek(cenOffset);
        
        byte[] buf = new byte[16];
        for (int ii=0; ii<numEntries; ii++) {
            // Reads the fixed header. The name, extra and comment follow and are read in that
            // order, so raf ends at the next header.
            raf.read(header);
            int sig = readLeInt(header, 0);
            
            // central directory file header signature
            if (sig != ZipEntry.CENSIG) {
                throw new ZipException("Wrong Central Directory signature: " + name);
            }
            
            int method = readLeShort(header, ZipEntry.CENHOW);
            int dostime = readLeInt(header, ZipEntry.CENTIM);
            int crc = readLeInt(header, ZipEntry.CENCRC);
            int compressedSize = readLeInt(header, ZipEntry.CENSIZ);
            int size = readLeInt(header, ZipEntry.CENLEN);
            int nameLen = readLeShort(header, ZipEntry.CENNAM);
            int extraLen = readLeShort(header, ZipEntry.CENEXT);
            int commentLen = readLeShort(header, ZipEntry.CENCOM);
            int offset = readLeInt(header, ZipEntry.CENOFF);
            int bufSize = Math.max(nameLen, commentLen);
            
            if (buf.length < bufSize) {
                buf = new byte[bufSize];
            }
            
            raf.read(buf, 0, nameLen);
            
            String entryName = new String(buf, 0, nameLen, encoding);
            ZipEntry entry = new ZipEntry(entryName);
            entry.setMethod(method);
            // Masks to unsigned, so an int of -1 becomes 4294967295.
            entry.setCrc(((long) crc) & 0x0FFFFFFFFL);
            entry.setSize(((long) size) & 0x0FFFFFFFFL);
            entry.setCompressedSize(((long) compressedSize) & 0x0FFFFFFFFL);
            entry.setDOSTime(dostime);
            
            if (extraLen > 0) {
                byte[] extra = new byte[extraLen];
                raf.read(extra);
                entry.setExtra(extra);
            }
            
            if (commentLen > 0) {
                raf.read(buf, 0, commentLen);
                entry.setComment(new String(buf, 0, commentLen));
            }
            
            // This is the local header position, used later by checkLocalHeader.
            entry.offset = offset;
            // With duplicate names, the later entry replaces the earlier one in the map while both
            // stay in entriesName, so enumeration returns the later one twice.
            entries.put(entryName, entry);
            entriesName.add(entryName);
        }
	}
	
	/**
     * Reads an int in little-endian byte order.
     */
    private final int readLeInt(XSyncRandomAccess raf, byte[] buf) {
    	raf.read(buf, 0, 4);
        int b0 = ((int) buf[0] & 0x0FF);
        int b1 = (((int) buf[1] & 0x0FF) << 8);
        int b2 = (((int) buf[2] & 0x0FF) << 16);
        int b3 = (((int) buf[3] & 0x0FF) << 24);
        return b0 | b1 | b2 | b3;
    }
    
    /**
     * The result is signed, so values of 2^31 or more come out negative. readEntries masks CRC and
     * sizes when widening them to long.
     */
    private final int readLeInt(byte[] buf, int pos) {
        int b0 = ((int) buf[pos] & 0x0FF);
        int b1 = (((int) buf[pos+1] & 0x0FF) << 8);
        int b2 = (((int) buf[pos+2] & 0x0FF) << 16);
        int b3 = (((int) buf[pos+3] & 0x0FF) << 24);
        return b0 | b1 | b2 | b3;
    }
    
    /**
     * Reads an unsigned short in little-endian byte order from the given
     * random access file and returns it.
     */
    private final int readLeShort(XSyncRandomAccess raf, byte[] buf) {
    	raf.read(buf, 0, 2);
        int b0 = ((int) buf[0] & 0x0FF);
        int b1 = (((int) buf[1] & 0x0FF) << 8);
        
        return b0 | b1;
    }
    
    private final int readLeShort(byte[] buf, int pos) {
        int b0 = ((int) buf[pos] & 0x0FF);
        int b1 = (((int) buf[pos+1] & 0x0FF) << 8);
        
        return b0 | b1;
    }

	/**
	 * Drops the cached entries so getEntries throws afterwards instead of reading a closed raf.
	 */
	public void close() {
		synchronized (raf) {
			closed = true;
			entries = null;
			raf.close();
		}
	}

	/**
	 * Read failures are rethrown as XSyncException. The enumeration shares the cached map and name
	 * list.
	 */
	public Enumeration<ZipEntry> entries() {
		Enumeration<ZipEntry> e = null;
		
		try {
			getEntries();
			e = new ZipEntryEnumeration(entries, entriesName);
		} catch (XSyncException | IOException ex) {
			throw new XSyncException(2147500037L, "cannot read the zip entries.", ex);
		}
		return e;
	}
	
	@Override
	protected void finalize() {
		if (!closed && raf != null) {
			close();
		}
	}
	
	public String getEncoding() {
		return encoding;
	}

	public HashMap<String, ZipEntry> getEntries() throws XSyncException, ZipException, UnsupportedEncodingException {
		synchronized (raf) {
			if(closed) throw new IllegalStateException("ZipFile has closed: " + name);
			// Parses once. Later calls return the same cached map, not a copy.
			if(entries == null) readEntries();
			return entries;
		}
	}

	public ZipEntry getEntry(String name) {
		ZipEntry ze = null;
		
		try {
			HashMap<String, ZipEntry> entriesT = getEntries();
			ze = entriesT.get(name);
			// Returns a clone, so the caller can change it without touching the cached entry. Read
			// failures give null, but a closed file still throws IllegalStateException.
			if(ze != null) ze = (ZipEntry)ze.clone();
		} catch (XSyncException | ZipException e) {
			ze = null;
		} catch (IOException e) {
			ze = null;
		}
		
		return ze;
	}

	public InputStream getInputStream(ZipEntry ze, Context ctx) throws XSyncException, IOException {
        return getInputStream(ze, new Date(), ctx);
	}
	
	public InputStream getInputStream(ZipEntry ze, Date now, Context context) throws XSyncException, IOException {
		HashMap<String, ZipEntry> entriesT = getEntries();
		
		InputStream is = null;

        String entryName = ze.getName();
        // Only ze's name is used; the cached entry supplies the method, offset and size.
        ZipEntry ze2 = entriesT.get(entryName);
        
        if (ze2 == null) {
            throw new NoSuchElementException(entryName);
        }
        
        long offset = checkLocalHeader(ze2);
        int method = ze2.getMethod();
        
        switch (method) {
        case ZipEntry.STORED:
            is = new BufferedInputStream(new PartialInputStream(xSyncContent.getInputStream(now, context),
                                                                offset, ze2.getCompressedSize()));
            break;
        case ZipEntry.DEFLATED:
            // The bound passed is compressedSize + 4, so a 1000-byte deflated entry allows 1004
            // bytes.
            BufferedInputStream bsi = 
                new BufferedInputStream(new PartialInputStream(xSyncContent.getInputStream(now, context), offset, ze2.getCompressedSize() + 4));
            is = new java.util.zip.InflaterInputStream(bsi, new Inflater(true));
            break;
        default:
            throw new ZipException("Unknown compression method " + method);
        }
        
        return is;
	}
	
	public String getName() {
		return name;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public int size() {
		int size = 0;
		
		try {
			HashMap<String, ZipEntry> entriesT = getEntries();
			size = entriesT.size();
		} catch (IOException | XSyncException e) {
			// Read failures surface as XSyncException rather than a checked exception.
			throw new XSyncException(2147500037L, "cannot read the zip entries.", e);
		}
		
		return size;
	}
}
