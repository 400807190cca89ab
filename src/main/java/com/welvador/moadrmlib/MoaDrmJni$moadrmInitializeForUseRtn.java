package com.welvador.moadrmlib;

/**
 * Output of moadrmInitializeForUse. Every field is set by the native call.
 */
public class MoaDrmJni$moadrmInitializeForUseRtn {
	public int encryptCount;
	public byte[] arrLicense_New;
	public boolean IsSaveLicense_New;
}
