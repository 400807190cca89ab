/*
 * Unchecked error that carries a 32-bit code. checkError throws when bit 31 is set, and the nested
 * IO type carries one where an IOException is required.
 */
package com.talsara.xsync;

import java.io.IOException;

/**
 * XSync 오류. 오류코드는 HRESULT 형식(31번 비트가 오류)이다.
 */
public class XSyncException extends RuntimeException {

	private long errorCode;

	public XSyncException(long errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public XSyncException(long errorCode, String msg, Throwable cause) {
		super(msg, cause);
		this.errorCode = errorCode;
	}

	public long getErrorCode() {
		return errorCode;
	}

	public static void checkError(long code) throws XSyncException {
		// A negative int widened to long, such as 0xFFFFFFFF80004005, has bit 31 set; the mask
		// reports it as 80004005.
		if ((code & 0x80000000L) != 0) {
			throw new XSyncException(code & 0xFFFFFFFFL, "xsync error 0x" + Long.toHexString(code & 0xFFFFFFFFL));
		}
	}

	/**
	 * 스트림에서 던지는 XSync 오류
	 */
	public static class IO extends IOException {

		public IO(long errorCode, String msg) {
			this(new XSyncException(errorCode, msg));
		}

		public IO(XSyncException e) {
			super(e.getMessage(), e);
		}
	}
}
