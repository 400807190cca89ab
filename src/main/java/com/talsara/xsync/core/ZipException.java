/*
 * A java.util.zip.ZipException subtype that carries only a message.
 */
package com.talsara.xsync.core;

public class ZipException extends java.util.zip.ZipException {

	public ZipException(String msg) {
		super(msg);
	}
}
