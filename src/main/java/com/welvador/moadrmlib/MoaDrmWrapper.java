/*
 * Wraps the native MoaDrmJni calls in static methods. Most of them pass their arguments straight
 * through, but getMoadrmProcessResult gathers five result fields into one holder of strings. It
 * queries UUID, F_TYPE, DOWN_URL, DRM_ORD and S_ORD in that order, and stops at the first nonzero
 * native code, which it returns after blanking every field.
 */
package com.welvador.moadrmlib;

import android.util.Log;

/**
 * MoaDrmJni를 wapping 하여 사용하기 쉽게 구성 
 */

public class MoaDrmWrapper 
{	
	private final String TAG = "moadrm";
	private final String CLASS = "MoaDrmWrapper";
	private final boolean enabled = true;	/* Debug Message on/off */
	
	public static long getMoadrmProcessResult(getMoadrmProcessResultRtn rtn) {
		long nRet;
		
		// Resetting first means a field whose native data comes back null or empty reads as ""
		// rather than null or a value left over from an earlier call.
		rtn.init();
		
		MoaDrmJni.moadrmProcessResultRtn pRtn;
		
		// Each field gets a fresh holder, so if the native call leaves arrFieldData unset, the
		// previous field's bytes are not copied into this one.
		pRtn = new MoaDrmJni.moadrmProcessResultRtn();
		nRet = MoaDrmJni.moadrmProcessResult(MoaDrmJni.kMoaDrmProcessResultUUID, pRtn);
		// Any failure clears fields already filled, so callers never see a partial result. For
		// example, if DOWN_URL fails, the UUID and F_TYPE already read are discarded.
		if(nRet != 0) {
			rtn.init();
			return nRet;
		}
		if( pRtn.arrFieldData == null )
			Log.v("moadrm","arrFieldData is null");
		// The bytes are decoded with the platform default charset.
		if( pRtn.arrFieldData != null && pRtn.arrFieldData.length != 0 )
			rtn.UUID = new String(pRtn.arrFieldData);
		
		pRtn = new MoaDrmJni.moadrmProcessResultRtn();
		nRet = MoaDrmJni.moadrmProcessResult(MoaDrmJni.kMoaDrmProcessResultFileType, pRtn);
		if(nRet != 0) {
			rtn.init();
			return nRet;
		}
		if( pRtn.arrFieldData != null && pRtn.arrFieldData.length != 0)
			rtn.F_TYPE = new String(pRtn.arrFieldData);
		
		pRtn = new MoaDrmJni.moadrmProcessResultRtn();
		nRet = MoaDrmJni.moadrmProcessResult(MoaDrmJni.kMoaDrmProcessResultDownloadUrl, pRtn);
		if(nRet != 0) {
			rtn.init();
			return nRet;
		}
		if( pRtn.arrFieldData != null && pRtn.arrFieldData.length != 0)
			rtn.DOWN_URL = new String(pRtn.arrFieldData);
		
		pRtn = new MoaDrmJni.moadrmProcessResultRtn();
		nRet = MoaDrmJni.moadrmProcessResult(MoaDrmJni.kMoaDrmProcessResultDrmOrderCode, pRtn);
		if(nRet != 0) {
			rtn.init();
			return nRet;
		}
		if( pRtn.arrFieldData != null && pRtn.arrFieldData.length != 0)
			rtn.DRM_ORD = new String(pRtn.arrFieldData);
				
		pRtn = new MoaDrmJni.moadrmProcessResultRtn();
		nRet = MoaDrmJni.moadrmProcessResult(MoaDrmJni.kMoaDrmProcessResultSellerOrderCode, pRtn);
		if(nRet != 0) {
			rtn.init();
			return nRet;
		}
		if( pRtn.arrFieldData != null && pRtn.arrFieldData.length != 0)
			rtn.S_ORD = new String(pRtn.arrFieldData);

		// Zero matches the native convention for success and is reached only when all five queries
		// returned 0.
		return 0;
	}		
	
	
	public static long moadrmProcess(String filepath) {
		return MoaDrmJni.moadrmProcess(filepath);
	}	
	
	public static long moadrmLicense(String site_id, MoaDrmJni.moadrmLicenseRtn returnData) {
		return MoaDrmJni.moadrmLicense(site_id, returnData);
	}

	public static long moadrmInitializeForUse(String encryptVersion,String encryptType,String licensePath,String encryptPath,MoaDrmJni.moadrmInitializeForUseRtn rtn){
		return MoaDrmJni.moadrmInitializeForUse(encryptVersion,encryptType,licensePath,encryptPath,rtn);
	}
	
	public static boolean moadrmIsEncrypt(String filePath){
		return MoaDrmJni.moadrmIsEncrypt(filePath);
	}
	
	public static long moadrmFileDecrypt(String encryptFile,MoaDrmJni.moadrmFileDecryptRtn fileDecryptRtn){
		return MoaDrmJni.moadrmFileDecrypt(encryptFile, fileDecryptRtn);
	}
	
	public static long moadrmDecryptMem(byte[] arrEncData,MoaDrmJni.moadrmDecryptMemRtn decryptMemRtn){
		return MoaDrmJni.moadrmDecryptMem(arrEncData, decryptMemRtn);
	}
	
	public static void moadrmFinalize(){
		MoaDrmJni.moadrmFinalize();
	}

	public static class getMoadrmProcessResultRtn {
		public String UUID;
		public String F_TYPE;
		public String DOWN_URL;
		public String DRM_ORD;
		public String S_ORD;
	
		/**
		 * Empty strings instead of null let callers read any field on any return path without null
		 * checks.
		 */
		public void init() {
		    this.UUID = "";
		    this.F_TYPE = "";
		    this.DOWN_URL = "";
		    this.DRM_ORD = "";
		    this.S_ORD = "";
		}
	}
}
