package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

import java.security.MessageDigest;

/**
 * 디바이스 키로부터 meta, license, DB 값의 RC4 키(32 바이트)를 만든다.
 */
public class KeyGenerator {

	public byte[] generateKey(byte[] seed) throws XSyncException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(seed);
		} catch (Exception e) {
			throw new XSyncException(0x80004005L, "key generation error.", e);
		}
	}
}
