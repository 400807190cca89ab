/*
 * Wraps java.util.zip.ZipInputStream, creating it on the first getNextEntry so setEncoding can
 * pick the charset for entry names first. Reads, available and close then go to that inner stream
 * for the current entry.
 */
package com.talsara.xsync.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 엔트리 이름의 인코딩을 지정할 수 있는 zip 입력 스트림
 */
public class ZipInputStream extends InputStream {

	private InputStream in;
	private String encoding = "UTF-8";
	private java.util.zip.ZipInputStream zis = null;

	public ZipInputStream(InputStream in) {
		this.in = in;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public ZipEntry getNextEntry() throws IOException {
		// A setEncoding call made after this point has no effect.
		if (zis == null) {
			zis = new java.util.zip.ZipInputStream(in, Charset.forName(encoding));
		}
		java.util.zip.ZipEntry entry = zis.getNextEntry();
		return entry == null ? null : new ZipEntry(entry);
	}

	@Override
	public int read() throws IOException {
		// getNextEntry must run before any read or available call, because zis is still null until
		// then.
		return zis.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return zis.read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		return zis.available();
	}

	@Override
	public void close() throws IOException {
		// Closing the inner zip stream also closes in; if no entry was ever requested, in is
		// closed directly.
		if (zis != null) {
			zis.close();
		} else {
			in.close();
		}
	}
}
