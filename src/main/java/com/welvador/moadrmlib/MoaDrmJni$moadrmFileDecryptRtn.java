package com.welvador.moadrmlib;

/**
 * Output of moadrmFileDecrypt: the decrypted file bytes and their length, filled by native code.
 */
public class MoaDrmJni$moadrmFileDecryptRtn {
	public byte[] arrDecryptData;
	public int length;
}
