/*
 * Parses a license block made of a 4-byte size, converted by Util.byteToLittleEndian, followed by
 * that many encrypted bytes. The bytes are deciphered in place with a key that KeyGenerator
 * derives from licenseKey, decoded as EUC-KR text and parsed as XML. The hex PACKKEY value becomes
 * the cek, and the document builds a LicenseInfo whose permissions usable checks against a date.
 * parseLicenseSign must run before retriveLicenseFromEncodedData, because the licenseSize it
 * stores sizes rawEncLicense.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.w3c.dom.Document;

public class XSyncLicense {
	/**
	 * Byte length of the size prefix read before the encrypted license.
	 */
	public  static final int   licenseSectionSize = 4;

	private              String      license              = null;
	private              int         licenseSize          = 0;
	private              byte[]      cek                  = null;
	private              LicenseInfo licenseInfo          = null;
	private              byte[]      rawEncLicense        = null;	
	private              boolean     licenseChecked       = false;

	public XSyncLicense() { }

	/**
	 * Parses with cipherRunningMode 0.
	 */
	public XSyncLicense(InputStream is, String licenseKey) {
		parseLicense(is, licenseKey, 0);
	}

	public XSyncLicense(InputStream is, String licenseKey, int cipherRunningMode) {
		parseLicense(is, licenseKey, cipherRunningMode);
	}

	@SneakyThrows
	private void parseLicense(InputStream is, String licenseKey, int cipherRunningMode) {
		byte[] encodedLicenseBlock;
		try {
			byte[] licenseSizeBlock = new byte[licenseSectionSize];
			is.read(licenseSizeBlock);

			int licenseSize = parseLicenseSign(licenseSizeBlock);
			if(licenseSize > 0) {
				encodedLicenseBlock = new byte[licenseSize];
				is.read(encodedLicenseBlock);
				retriveLicenseFromEncodedData(encodedLicenseBlock, licenseKey, cipherRunningMode);
			}
		} catch(IOException ioe) {
			throw new XSyncException(2147500037L ,"license read error.", ioe);
		} catch(Exception e) {
			if(e instanceof XSyncException) {
				throw (XSyncException) e;
			}
			throw new XSyncException(2147500037L ,"license parsing error.", e);
		}
	}

	protected List<Permission> copyPermission()	
	{
		return licenseInfo.copyPermission();
	}

	byte[] getCek()
	{
		return cek;
	}

    /**
     * Size prefix plus encrypted body; for example, licenseSize 1196 gives 1200.
     */
    public int getLicenseBlockSize()
	{
    	return licenseSize + 4;
	}

    byte[] getRawEncLicense()	
    {
    	return rawEncLicense;
	}

	/**
	 * Also stores the decoded size in licenseSize, which sizes rawEncLicense and
	 * getLicenseBlockSize.
	 */
	public int parseLicenseSign(byte[] licenseSignBlock) {
		ByteBuffer bb = ByteBuffer.wrap(licenseSignBlock);

		byte[] sizeBlock = new byte[licenseSectionSize];
		bb.get(sizeBlock, 0, licenseSectionSize);
		licenseSize = (int)Util.byteToLittleEndian(sizeBlock);

		return licenseSize;
	}

	/**
	 * Defaults cipherRunningMode to 1.
	 */
	public boolean retriveLicenseFromEncodedData( byte[] encLicenseBlock, String licenseKey ) {
		return retriveLicenseFromEncodedData( encLicenseBlock, licenseKey, 1 );
	}

	@SneakyThrows
	public boolean retriveLicenseFromEncodedData( byte[] encLicenseBlock, String licenseKey, int cipherRunningMode )
	{
		SimpleLogger logger = SimpleLogger.getInstance();
		
		// Keeps a copy of the still-encrypted bytes before the array is deciphered in place. It
		// copies licenseSize bytes, so encLicenseBlock must be at least that long.
		rawEncLicense = new byte[licenseSize];
		for(int i = 0; i < rawEncLicense.length; i++) {
		    rawEncLicense[i] = encLicenseBlock[i];
		}
		
		KeyGenerator licenseGenerator = new KeyGenerator();
		byte[] licenseKeyBlock = licenseGenerator.generateKey(licenseKey.getBytes());
		
        XSyncCipherState licenseCipher = new XSyncCipherState(licenseKeyBlock);
		XSyncCipher.cipher(licenseCipher.getState(), encLicenseBlock.length, 0, encLicenseBlock, cipherRunningMode);
		
		// Decodes as EUC-KR, then re-encodes and decodes with the platform default charset before
		// trimming whitespace.
		license = new String(new String(encLicenseBlock, "euc-kr").getBytes()).trim();
		
		// xml파싱시 TYPE=NORMAL과 같은 값에 대한 부분이 파싱 에러를 유발시키기때문에 다음과같이 변경해 주어야함.
		license = license.replaceAll("TYPE=NORMAL", "TYPE=\"NORMAL\"");
		
		// The declaration names EUC-KR, matching the encoding used when the text is turned back
		// into bytes for the parser.
		license = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n" + license;
	
		Document document = XMLUtil.generateLicenseDoc(license.getBytes("euc-kr"));
	
		String cekFromLicense = XMLUtil.getElementValue(document.getDocumentElement(), "PACKKEY");
		// A missing or blank PACKKEY stops parsing before cek or licenseInfo is set.
		if(cekFromLicense == null || cekFromLicense.trim().length() == 0) {
			throw new XSyncException(2147796481L, "not exists cek in license.");
		}
	
		cek = Util.parseHexaString(cekFromLicense);
	
		logger.debug( this, "cek extract done." );
	
		licenseInfo = new LicenseInfo(document);

		logger.info( this, "***** XSYNC LICENSE PARSING DONE *****" );
	
		licenseChecked = true;
		
		return licenseChecked;
	}
	
	/**
	 * Needs a parsed license, since licenseInfo is used directly. A SUBSCRIPTION permission
	 * decides alone: a date before its begin or after its end throws, and a null bound is not
	 * checked. Without a subscription, only a COUNT permission with count -1 passes; every other
	 * case throws as expired.
	 */
	protected void usable( Date now ) throws XSyncException {
		// live permission check
		Permission countPermission = licenseInfo.getPermission( "COUNT" );		
		Permission subscriptionPermission = licenseInfo.getPermission( "SUBSCRIPTION" );
		if( null != subscriptionPermission) {
			Date begin = subscriptionPermission.getBeginDate();
			Date end   = subscriptionPermission.getEndDate();

			if( begin != null && begin.getTime() > now.getTime() ) {
				throw new XSyncException( 2147796738L, "license not yet valid. begin date(" + begin + ")" );
			}

			if( end != null && end.getTime() < now.getTime() ) {
				throw new XSyncException( 2147796482L, "license expired. end date(" + end + ")" );
			}
		}
		else {
			if( null != countPermission) {
				if( countPermission.getCount() == -1 ) {
					// unlimited count: usable
				}
				else {
					throw new XSyncException( 2147796482L, "license expired. not exists subscription permission." );
				}
			}
			else {
				throw new XSyncException( 2147796482L, "license expired. not exists subscription permission." );
			}
		}
	}
}
