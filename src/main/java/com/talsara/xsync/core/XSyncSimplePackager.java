/*
 * Writes one packaged file from fields set beforehand: a fixed header, then a metadata XML block
 * encrypted with a key derived from deviceKey, then the license bytes, then the content stream
 * encrypted with cek. The metadata and license blocks each get a 4-byte little-endian length
 * prefix. deviceKey, rawEncLicense and cek must be set before xsyncPack, because it dereferences
 * all three. meta and domainName may stay at their defaults.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XSyncSimplePackager {
	/**
	 * Prefix and version are written with the platform default charset. With these defaults the
	 * header before the metadata length is 8 + 11 + 1 + 8 = 28 bytes.
	 */
	private String	xSyncPrefix	= "XsYnCdRm";
	private String	version		= "02.00.01.00";
	private String	meta		= "";
	private byte[]	rawEncLicense	= null;
	private String	deviceKey	= null;
	private byte[]	cek		= null;
	private String domainName = null;
	
	private void close(OutputStream os) {
		if(os != null) {
			try { os.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	public byte[] getCek() {
		return cek;
	}
	
	public String getDeviceKey() {
		return deviceKey;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public String getMeta() {
		return meta;
	}
	
	public byte[] getRawEncLicense() {
		return rawEncLicense;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getxSyncPrefix() {
		return xSyncPrefix;
	}
	
	public void setCek(byte[] cek) {
		this.cek = cek;
	}
	
	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}
	
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	public void setMeta(String meta) {
		this.meta = meta;
	}
	
	public void setRawEncLicense(byte[] rawEncLicense) {
		this.rawEncLicense = rawEncLicense;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setxSyncPrefix(String xSyncPrefix) {
		this.xSyncPrefix = xSyncPrefix;
	}
	
	/**
	 * rf is created or truncated. m is read to its end but left open for the caller.
	 */
	public void xsyncPack(File rf, InputStream m) throws XSyncException {
		OutputStream os = null;
		BufferedOutputStream sos = null;
		
        try{
        		os = new FileOutputStream(rf);
        		sos = new BufferedOutputStream(os);
            	sos.write(xSyncPrefix.getBytes());
            	sos.write(version.getBytes());
            	// A single byte of value 1 and eight zero bytes complete the fixed header.
            	sos.write(1);
            	sos.write(new byte[8]);
            	StringBuffer metaInfo = new StringBuffer();
            	metaInfo.append("<MADRMCONTENT>\r\n");
            	
            	metaInfo.append(meta);
            	metaInfo.append("\r\n<CRYPTOINFO>\r\n");
            	metaInfo.append("\t<XDRMCONTENTINFO>\r\n");
            	metaInfo.append("\t\t<SKIPID>ID3</SKIPID>\r\n");
            	metaInfo.append("\t\t<SKIPOFFSET>0</SKIPOFFSET>\r\n");
            	metaInfo.append("\t</XDRMCONTENTINFO>\r\n");
            	metaInfo.append("</CRYPTOINFO>\r\n");
            	if(domainName != null) metaInfo.append("<DOMAINNAME>" + domainName + "</DOMAINNAME>\r\n");
            	metaInfo.append("</MADRMCONTENT>");
            	
            	// The length prefix counts these EUC-KR bytes, not characters, so each Hangul
            	// syllable adds two bytes.
            	byte[] metaData = metaInfo.toString().getBytes("euc-kr");
            	KeyGenerator kg = new KeyGenerator();
            	XSyncCipherState st2 = new XSyncCipherState(kg.generateKey(deviceKey.getBytes()));
            	// metaData is written right after this call, so the cipher changes the array in
            	// place before it goes out.
            	XSyncCipher.cipher(st2.getState(), metaData.length, 0, metaData, 0);
            	// Little-endian length: 300 bytes of metadata are written as 2C 01 00 00.
            	sos.write(Util.longToLittleEndian(metaData.length, 4));
            	sos.write(metaData);
            	sos.write(Util.longToLittleEndian(rawEncLicense.length, 4));
            	sos.write(rawEncLicense);
            	
            	// encrypt the content with the CEK in 512-byte blocks
            	XSyncCipherState cipherState = new XSyncCipherState(cek);
            	BufferedInputStream mis = new BufferedInputStream(m);
            	byte[] buffer = new byte[512];
            	int len = 0;
            	while((len = (mis.read(buffer))) != -1) {
            		// Only len bytes are ciphered and written, so a short final read of, say, 100
            		// bytes does not emit leftover buffer contents.
            		XSyncCipher.cipher(cipherState.getState(), len, 0, buffer, 0);
            		cipherState.reset();
            		sos.write(buffer, 0, len);
            	}
            	sos.flush();
        }catch(IOException e) {
        		// IO and unexpected failures are wrapped with the same code. An XSyncException
        		// raised inside the block is rethrown unchanged, so its own code survives.
        		throw new XSyncException(2147796739L, "packaging error :: " + e.getMessage(), e);
        }catch(XSyncException e) {
        		throw e;
        }catch(Exception e) {
        		throw new XSyncException(2147796739L, "packaging error :: " + e.getMessage(), e);
        }finally {
        		// The buffered stream is closed first so its pending bytes are flushed into os
        		// before os itself is closed.
        		close(sos);
        		close(os);
        }
	}
}
