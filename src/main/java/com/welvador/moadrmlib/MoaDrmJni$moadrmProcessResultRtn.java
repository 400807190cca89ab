package com.welvador.moadrmlib;

/**
 * Output of one moadrmProcessResult call: the raw bytes of the requested field.
 */
public class MoaDrmJni$moadrmProcessResultRtn {
	public byte[] arrFieldData;
}
