/*
 * Represents one protected content item in one of two modes. In file mode, initialize reads an
 * XSyncHeader and then an XSyncLicense from the start of the file and records where the encrypted
 * data begins. In buffer mode, chosen by passing a null file, the header and license are supplied
 * through setHeader, setLicense or setDrmInfo. The accessors check the header version and check
 * the license against a date, then build an XSyncInputStream or XSyncRandomAccess. Running mode 1
 * hands those readers the license CEK, while any other mode hands them the native control context
 * instead. One static key object serves all instances; initializeKeyObj must have set it before
 * mode-0 content is initialized.
 */
package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XDRM_KEYOBJ;
import com.talsara.xsync20.android.api.XSync20API;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class XSyncContent {
	//----------------------------------------------------------------------
	// Device Key, DRM File, KEY Object, Internal License, Content
	//----------------------------------------------------------------------
	public static final int MAX_DEVICE_KEY_SIZE = 32;
	/**
	 * Static, so one native key object is shared by every instance. A non-zero getCPtr means a
	 * native object is currently held.
	 */
	private static XDRM_KEYOBJ crrKeyObj = new XDRM_KEYOBJ();
	private File  drmFile   = null;
	private String deviceKey = null;
	private XSyncHeader   xSyncHeader = null;
	private XSyncLicense  xSyncLicense = null;
	private SimpleLogger log = SimpleLogger.getInstance();
	
	//----------------------------------------------------------------------
	// Cipher Information
	//----------------------------------------------------------------------
	private int cipherRunningMode;
	/**
	 * Byte offset where encrypted data starts. In file mode it is the header size plus the license
	 * block size; in buffer mode it is 0.
	 */
	private int   cipherOffset = 0;
	private boolean   antiRollbackTime = true;
	
	// Make Infomation of Header and License without File.
	// Set to "True", header and license are supplied instead of read from a file.
	private boolean   bufferBasedMode = false;
	
	// This flag indicate that there is a valid and available License
	// If this flag is true, you may access content.
	private boolean   drmInfoInitialized = false;
	/**
	 * In mode 0 its pointer must still be 0 when initialize runs, but non-zero when a stream or
	 * random-access reader is built.
	 */
	private XDRM_CTRL_CONTEXT crrContext = new XDRM_CTRL_CONTEXT();
	
	
	/**
	 * Defaults to running mode 1, where the license CEK is used directly.
	 */
	public XSyncContent(File drmFile, String deviceKey){
		this(drmFile, deviceKey, 1);
	}
	
	/**
	 * initialize runs immediately. With a null file, drmInfoInitialized stays false here, because
	 * no header or license has been set yet.
	 */
	public XSyncContent(File drmFile, String deviceKey , int cipherRunningMode) {
		
		this.drmFile   = drmFile;
		this.deviceKey = deviceKey;
		this.cipherRunningMode = cipherRunningMode;
		
		// Determine Buffer-based Mode Enabled, or Not from File parameter
		if(drmFile == null){
			log.debug(this, "Buffer-based Mode :: ON");
			bufferBasedMode = true;
		}
		else{
			log.debug(this, "DRM FILE :: [" + drmFile.getAbsolutePath() + "]");
			log.debug(this, "Buffer-based Mode :: OFF");
			bufferBasedMode = false;
		}
		
		initialize();
	}
	
	private void checkXSyncVersion() throws XSyncException {

		if(!xSyncHeader.isXsyncFile())
			throw new XSyncException(2147795713L, "not xsync file");

		if(!xSyncHeader.isSupportedVersion())
			throw new XSyncException(2147795714L, "not supported xsync version file. Xsync [02.00.01.00] Input XSync File [" + xSyncHeader.getVersion() + "]");
	}
	
	/**
	 * Refuses to run while a key object is still held. The native return code goes through
	 * XSyncException.checkError before it is returned.
	 */
	public static int initializeKeyObj(String location,int keyobjtype) throws XSyncException{	
		// a key object is still held from a previous initialization
		if(0 != XDRM_KEYOBJ.getCPtr(crrKeyObj)){
			throw new XSyncException(2147795203L, "previous key remains as uninitialized");
		}
		
		int nRet = XSync20API.XDRM_Initialize(location, crrKeyObj, 0);
		XSyncException.checkError(nRet);
		
		return nRet;
	}
	
	private void setBufferBasedMode(boolean bufferBasedMode){
		this.bufferBasedMode = bufferBasedMode;
	}
	
	private void setCipherRunningMode(int cipherRunningMode) {
		this.cipherRunningMode = cipherRunningMode;
	}
	
	public static int uninitializeKeyObj(){
		
		if(crrKeyObj != null){
			return (XSync20API.XDRM_UnInitialize(crrKeyObj));
		}
		else return -1;
	}
	
	/**
	 * 
	 * @return permission
	 */
	public List<Permission> copyPermission() throws XSyncException{
		
		checkXSyncVersion();
		return xSyncLicense.copyPermission();
		
	}
	
	byte[] getCek() { return xSyncLicense.getCek();}
	
	public int getCipherRunningMode() {
		return cipherRunningMode;
	}

	String getDeviceKey() {
		return deviceKey;
	}
	
	public String getDomainName(){
		return xSyncHeader.getDomainName();
	}
	
	public File getDrmFile() {
		return drmFile;
	}
	
	public InputStream getInputStream(Context context) throws XSyncException {
		
		return getInputStream(new Date(), context);
		
	}
	
	/**
	 * Order matters: the date is null-checked, then the header version is checked, then the
	 * license is checked against nowDate, and only then is a reader built. Unlike getRandomAccess,
	 * this method does not test drmInfoInitialized.
	 */
	public InputStream getInputStream(Date nowDate, Context context) throws XSyncException {
		
		if( nowDate == null ) throw new XSyncException(2147500037L,"now date value is null." );
		checkXSyncVersion();

		xSyncLicense.usable(nowDate);
		
		XSyncInputStream xis = null;
		if(this.cipherRunningMode == 1){
			xis = new XSyncInputStream(drmFile, xSyncLicense.getCek(), cipherOffset, xSyncHeader.getSkipOffset(), xSyncHeader.getCipherMode(),cipherRunningMode);
		}
		else {
			// In mode 0 no key is passed, so the reader depends entirely on an opened native
			// context.
			if(0L == XDRM_CTRL_CONTEXT.getCPtr(crrContext)) throw new XSyncException(2147942487L,"Context is null");
			xis = new XSyncInputStream(drmFile, null, cipherOffset, xSyncHeader.getSkipOffset(), xSyncHeader.getCipherMode(),cipherRunningMode, crrContext);
		}
		return xis;
	}

	public String getMetaData() throws XSyncException {
		checkXSyncVersion();
		
		return xSyncHeader.getMeta();
	}

	public XSyncRandomAccess getRandomAccess(Context context){
		
		// Returns null rather than throwing when either the header or the license is missing.
		if( xSyncHeader == null || xSyncLicense == null ) return null;
		
		return getRandomAccess(new Date(), context);
	}

	public XSyncRandomAccess getRandomAccess(Date nowDate, Context context){
		
		XSyncRandomAccess raf = null;
		
		try{
			if( nowDate == null ) 
				throw new XSyncException(2147500037L,"now date value is null." );
			
			if(isDrmInfoInitialized() == false)
				throw new XSyncException(2147795203L, "drm info hasn't been initialized.");
			
			checkXSyncVersion();
	
			xSyncLicense.usable(nowDate);
			if(1 == cipherRunningMode){
				raf = new XSyncRandomAccess(drmFile, xSyncLicense.getCek(), cipherOffset, xSyncHeader.getSkipOffset(), xSyncHeader.getCipherMode(),cipherRunningMode);
			}
			else{
				if(0L == XDRM_CTRL_CONTEXT.getCPtr(crrContext)) throw new XSyncException(2147942487L, "Context is null");
				raf = new XSyncRandomAccess(drmFile, null, cipherOffset, xSyncHeader.getSkipOffset(), xSyncHeader.getCipherMode(),cipherRunningMode,crrContext);
			}
		} catch(XSyncException xe){
			// Rethrows the checked exception even though this method declares none.
			throw sneakyThrow(xe);
		} 
		return raf;
	}
	
	public XSyncRandomAccess getRandomAccessFile(Context context) {
		return getRandomAccess(new Date(), context);
	}
	
	public XSyncRandomAccess getRandomAccessFile(Date nowDate, Context context) {
		return getRandomAccess(nowDate, context);
	}
	
	byte[] getRawEncLicense() {
		return xSyncLicense.getRawEncLicense();
	}
	
	/**
	 * Checks only the format marker, not the version, so it can report the version of a file that
	 * is not supported.
	 */
	public String getVersion() throws XSyncException {

		if(!xSyncHeader.isXsyncFile())
			throw new XSyncException(2147795713L, "not xsync file");
		
		return xSyncHeader.getVersion();
	}
	
	public void initialize() {
		
		FileInputStream   fis = null;
		BufferedInputStream bis = null;

		try {
			if(true == bufferBasedMode){
				// in case that buffer based mode
				if(xSyncHeader == null || xSyncLicense == null) {
					drmInfoInitialized = false;
				}
				else {
					if(xSyncHeader.isXsyncFile() && xSyncHeader.isSupportedVersion()) {
						cipherOffset = 0;
					}
					
					drmInfoInitialized = true;
				}
			}
			else{ // in case that file based mode
				if(null == drmFile)
					throw new XSyncException(2147942487L, "drmFile is null.");
				
				// A missing file also has length 0, so it fails here along with an empty file.
				if(0== drmFile.length())	//check if the file has no contents
					throw new XSyncException(2147942487L, "drm file doesn not exist or empty. - " + drmFile.getAbsolutePath());
				
				if(null == deviceKey)
					throw new XSyncException(2147942487L, "device key is null.");

				fis = new FileInputStream(drmFile);
				bis = new BufferedInputStream(fis);

				log.debug(this, "START INITIALIZE DRM FILE :: ["+drmFile.getAbsolutePath()+"]");
				// Header and license are read one after the other from the same buffered stream,
				// so the license must directly follow the header. For example, a 1024-byte header
				// plus a 512-byte license block gives a cipherOffset of 1536.
				xSyncHeader = new XSyncHeader(bis , deviceKey, 1);
				if(xSyncHeader.isXsyncFile() && xSyncHeader.isSupportedVersion()) {
					xSyncLicense = new XSyncLicense(bis, deviceKey, 0);
					cipherOffset = xSyncHeader.getHeaderSize()+xSyncLicense.getLicenseBlockSize();
				}
				
				// library mode needs an initialized key object and a context that is not open yet
				if(cipherRunningMode == 0){
					// Mode 0 needs the static key object to be held already and this instance's
					// context to be not yet opened.
					if(0L == XDRM_KEYOBJ.getCPtr(crrKeyObj))
						throw new XSyncException(2147795969L, "Key Object is unavailable");
					else if(0L != XDRM_CTRL_CONTEXT.getCPtr(crrContext))
						throw new XSyncException(2147796225L, "Double opened, or Context is not initialized correctly");
				}
				
				drmInfoInitialized = true;
			}
		}
		catch(NullPointerException nx){
			if(nx.equals(drmFile)){
				log.error(this, "[Buffer Based - no src DRM File ]");
			}
			else{
				log.error(this, "[Err null pointer exception ]");
				throw nx;
			}
		}
		catch(XSyncException xe) {
			// XSyncException escapes unchanged, while other exceptions are wrapped first; both
			// escape without being declared.
			throw sneakyThrow(xe);
		} catch(Exception e){
			throw sneakyThrow(new XSyncException(2147500037L, "xsync initialize error.", e));
		} finally {
			// Closes the streams whether initialization succeeded or failed, because the readers
			// built later reopen the file themselves.
			Util.close(bis);
			Util.close(fis);
		}
	}
	
	public boolean isAntiRollbackTime(){
		return antiRollbackTime;
	}
	
	public boolean isBufferBasedMode() {
		return bufferBasedMode;
	}
	
	public boolean isDrmInfoInitialized() {
		return drmInfoInitialized;
	}
		
	public boolean isSupportedVersion() {
		return xSyncHeader.isSupportedVersion();
	}
	
	public boolean isXSyncFile() {
		return xSyncHeader.isXsyncFile();
	}
	
	public void setAntiRollbackTime(boolean antiRollbackTime){
		this.antiRollbackTime = antiRollbackTime;
	}
	
	/**
	 * Make header based on "InputStream" Object
	 * @param appendInputStream stream holding the header data
	 * @return always false
	 * @throws XSyncException
	 */
	public boolean setDrmInfo(InputStream appendInputStream) throws XSyncException
	{
		//if this function can't run normally, it's drmInfoInitialized is always false.
		try {
			// Only the header is replaced here; the license is left as it was. The header is
			// parsed with this instance's running mode, whereas initialize always passes 1.
			xSyncHeader = new XSyncHeader(appendInputStream , this.deviceKey, this.cipherRunningMode);
		}
		catch(XSyncException xse) {
			drmInfoInitialized = false;
			throw xse;
		}
	
		drmInfoInitialized = true;
		return false;
	}
	/**
	 * Wraps the buffer in a ByteArrayInputStream and otherwise behaves like the InputStream
	 * variant.
	 */
	public boolean setDrmInfo(byte[] appendBuffer) throws XSyncException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(appendBuffer);
		
		//if this function can't run normally, it's drmInfoInitialized is always false.
		try {
			xSyncHeader = new XSyncHeader(bais , this.deviceKey, this.cipherRunningMode);
		}
		catch(XSyncException xse) {
			drmInfoInitialized = false;
			throw xse;
		}
	
		drmInfoInitialized = true;
		return false;
	}
	
	public void setHeader(XSyncHeader in_header) {
		xSyncHeader = in_header;
	}
	
	public void setLicense(XSyncLicense in_license) {
		xSyncLicense = in_license;
	}

	// rethrows a checked exception from methods that do not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased at runtime, so the original throwable is thrown as it is. The
		// RuntimeException return type lets callers write `throw sneakyThrow(...)`.
		throw (T) thrown;
	}
}
