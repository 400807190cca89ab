/*
 * XSyncException subtype built from an int code, which is sign-extended into the long errorCode.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

public class XSyncZipExtractException extends XSyncException {

	public XSyncZipExtractException(int code, String msg) {
		super(code, msg);
	}
}
