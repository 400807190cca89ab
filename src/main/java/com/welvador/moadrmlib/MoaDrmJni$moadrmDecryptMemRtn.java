package com.welvador.moadrmlib;

/**
 * Output of moadrmDecryptMem: the decrypted bytes and their length, filled by native code.
 */
public class MoaDrmJni$moadrmDecryptMemRtn {
	public byte[] arrDecryptData;
	public int length;
}
