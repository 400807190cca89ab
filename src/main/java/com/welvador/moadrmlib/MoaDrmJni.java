package com.welvador.moadrmlib;

/**
 * MoaDrm 라이브러리 
 * java에서 c언어 함수를 사용하기 위한 native 함수 만듬
 */

public class MoaDrmJni 
{	
	/**
	 * Field keys accepted by moadrmProcessResult. The wrapper reads all five, one call per key.
	 */
	public static final String kMoaDrmProcessResultUUID			= "UUID";
	public static final String kMoaDrmProcessResultFileType		= "F_TYPE";
	public static final String kMoaDrmProcessResultDownloadUrl	= "DOWN_URL";
	public static final String kMoaDrmProcessResultDrmOrderCode	= "DRM_ORD";
	public static final String kMoaDrmProcessResultSellerOrderCode= "S_ORD";
	
	private final String TAG = "moadrm";
	private final String CLASS = "MoaDrmJni";
	private final boolean enabled = true;	/* Debug Message on/off */
	
	static {
	    // This runs once, when the class is first used. Every native method below depends on this
	    // library.
	    try {
	    	System.loadLibrary("moadrm");
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * 컨텐츠 파일 초기화 처리 함수
	 * 
	 * @param filepath
	 * @return	0: 성공, 이외: 실패
	 */
	public static native long moadrmProcess(String filepath);

	/**
	 * 컨텐츠 파일의 UUID 값, 다운로드 경로, 판매처 주문번호, DRM주문번호를 획득하는 함수
	 *	
	 * @param 	field	UUID	콘텐츠 UUID값
	 * 					F_TYPE	파일타입
	 * 					DOWN_URL	컨텐츠 다운로드 URL값
	 *					S_ORD	주문번호
	 *					DRM_ORD	DRM주문번호
	 * @return	0: 성공, 이외: 실패
	 */
	public static native long moadrmProcessResult(String field, moadrmProcessResultRtn rtn);
	/**
	 * The natives below that take a holder return their outputs through its public fields. The
	 * long they return is a status code, as for the calls above.
	 */
	public static native long moadrmLicense(String site_id, moadrmLicenseRtn rtn);
	public static native long moadrmInitializeForUse(String encryptVersion,String encryptType,String licensePath,String encryptPath,moadrmInitializeForUseRtn rtn);
	public static native boolean moadrmIsEncrypt(String filePath);
	public static native long moadrmFileDecrypt(String encryptFile,moadrmFileDecryptRtn rtn);
	public static native long moadrmDecryptMem(byte[] arrEncData,moadrmDecryptMemRtn rtn);
	public static native void moadrmFinalize();

	/**
	 * Output of moadrmDecryptMem: the decrypted bytes and their length, filled by native code.
	 */
	public static class moadrmDecryptMemRtn {
		public byte[] arrDecryptData;
		public int length;
	}

	/**
	 * Output of moadrmFileDecrypt: the decrypted file bytes and their length, filled by native code.
	 */
	public static class moadrmFileDecryptRtn {
		public byte[] arrDecryptData;
		public int length;
	}

	/**
	 * Output of moadrmInitializeForUse. Every field is set by the native call.
	 */
	public static class moadrmInitializeForUseRtn {
		public int encryptCount;
		public byte[] arrLicense_New;
		public boolean IsSaveLicense_New;
	}

	/**
	 * Output of moadrmLicense. The native call fills arrLicense.
	 */
	public static class moadrmLicenseRtn {
		public byte[] arrLicense;
	}

	/**
	 * Output of one moadrmProcessResult call: the raw bytes of the requested field.
	 */
	public static class moadrmProcessResultRtn {
		public byte[] arrFieldData;
	}
}
