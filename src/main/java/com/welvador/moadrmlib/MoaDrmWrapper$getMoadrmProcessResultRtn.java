package com.welvador.moadrmlib;

public class MoaDrmWrapper$getMoadrmProcessResultRtn {
	public String UUID;
	public String F_TYPE;
	public String DOWN_URL;
	public String DRM_ORD;
	public String S_ORD;
	
	/**
	 * Sets every field to "". The wrapper calls this on entry and after any failed field.
	 */
	public void init() {
	    this.UUID = "";
	    this.F_TYPE = "";
	    this.DOWN_URL = "";
	    this.DRM_ORD = "";
	    this.S_ORD = "";
	}
}
