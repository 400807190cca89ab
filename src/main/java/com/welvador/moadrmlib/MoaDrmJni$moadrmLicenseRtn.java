package com.welvador.moadrmlib;

/**
 * Output of moadrmLicense. The native call fills arrLicense.
 */
public class MoaDrmJni$moadrmLicenseRtn {
	public byte[] arrLicense;
}
