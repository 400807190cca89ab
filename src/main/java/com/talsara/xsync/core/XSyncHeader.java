/*
 * Parses the fixed 32-byte signature at the start of a content stream, then the ciphered metadata
 * block that follows it. parseHeaderSign splits the signature into prefix, version, cipher mode
 * byte and metadata length. parseHeader reads that many more bytes and hands them to
 * retrieveMetaFromEncodedData, which deciphers them with a key derived from the device key, checks
 * for the expected opening tag and pulls the META section, skip values and domain name from the
 * XML. headerChecked becomes true only once the metadata has been read successfully.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

import org.w3c.dom.Document;

/**
 * <pre>
 * Header파싱 관련 클래스
 * </pre>
 */
public class XSyncHeader {

	protected static final byte CIHPER_RC4_64 = 0x00;
	protected static final byte CIHPER_RC4_512 = 0x01;
	public static final String META_PREFIX_TAG = "<MADRMCONTENT>";
	public static final String XSYNC_PREFIX = "XsYnCdRm";
	public static final String CURRENT_VERSION = "02.00.01.00";
	private static final int prefixSectionSize = 8;
	private static final int versionSectionSize = 20;
	private static final int metaSectionSize = 4;
	/**
	 * 8 + 20 + 4 = 32 bytes, read before any metadata.
	 */
	public static final int hdrSignSize = prefixSectionSize + versionSectionSize + metaSectionSize;

	private String prefix = null;
	private String version = null;
	private String meta = null;

	private String skipId = null;
	private String domainName = null;
	private int skipOffset = 0;
	/**
	 * Set to the metadata length plus 32 only for a matching prefix and supported version;
	 * otherwise it stays 0.
	 */
	private int headerSize = 0;

	private boolean xsyncFile = false;
	private boolean supportedVersion = false;
	private byte cipherMode = CIHPER_RC4_64;

	private boolean headerChecked = false;

	public XSyncHeader() {
	}

	public XSyncHeader(InputStream aStream, String aKey) {
		parseHeader(aStream, aKey, 0);
	}

	public XSyncHeader(InputStream aStream, String aKey, int cipherRunningMode) {
		parseHeader(aStream, aKey, cipherRunningMode);
	}

	protected byte getCipherMode() {
		return this.cipherMode;
	}

	protected String getDomainName() {
		return this.domainName;
	}

	public int getHeaderSize() {
		return this.headerSize;
	}

	protected String getMeta() {
		return this.meta;
	}

	protected String getPrefix() {
		return this.prefix;
	}

	protected String getSkipId() {
		return this.skipId;
	}

	protected int getSkipOffset() {
		return this.skipOffset;
	}

	protected String getVersion() {
		return this.version;
	}

	boolean isHeaderChecked() {
		return this.headerChecked;
	}

	protected boolean isSupportedVersion() {
		return this.supportedVersion;
	}

	protected boolean isXsyncFile() {
		return this.xsyncFile;
	}

	@SneakyThrows
	public int parseHeader(InputStream aStream, String aKey, int cipherRunningMode) {
		SimpleLogger logger = SimpleLogger.getInstance();
		byte[] hdrSign = new byte[XSyncHeader.hdrSignSize];
		try {
			// Expects this single read to fill all 32 signature bytes.
			aStream.read(hdrSign);
			// ContentHeader값을 읽어서 본문( metaData )이 있는지 확인 한다.
			int metaEncSize = parseHeaderSign(hdrSign);
			if (metaEncSize > 0) {
				byte[] encData = readBytes(aStream, metaEncSize);
				retrieveMetaFromEncodedData(encData, aKey, cipherRunningMode);
			}
			logger.info(this, "***** XSYNC HEADER PARSING DONE *****");
			return metaEncSize;
		} catch (IOException e) {
			throw new XSyncException(0x80004005L, "header data read error.", e);
		} catch (XSyncException e) {
			// XSyncException from the helpers keeps its own code, while IO errors and anything
			// else are wrapped with separate messages.
			throw e;
		} catch (Exception e) {
			throw new XSyncException(0x80004005L, "header parsing error.", e);
		}
	}

	/**
	 * Loops because a read may return fewer bytes than asked, e.g. 20000 bytes arrive as reads of
	 * at most 8192, 8192 and 3616; a stream that ends early raises IOException.
	 */
	private static byte[] readBytes(InputStream aStream, int aLength) throws IOException {
		byte[] buffer = new byte[8192];
		// The initial capacity is capped at 8192 so a large declared length is not allocated up
		// front.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(aLength, buffer.length));
		int remaining = aLength;
		while (remaining > 0) {
			int read = aStream.read(buffer, 0, Math.min(buffer.length, remaining));
			if (read == -1) {
				throw new IOException("unexpected end of header data.");
			}
			out.write(buffer, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

	@SneakyThrows
	public int parseHeaderSign(byte[] hdrSize) {
		int metaEncSize = -1;
		SimpleLogger logger = SimpleLogger.getInstance();

		// Rejects an empty array or one longer than 32 bytes.
		if ((hdrSize.length > XSyncHeader.hdrSignSize) || (hdrSize.length <= 0)) {
			throw new XSyncException(0x80070057L, "Invalid hdrSize( " + hdrSize.length + " )");
		}

		ByteBuffer hdrBuffer = ByteBuffer.wrap(hdrSize);

		// 버전 영역은 버전 문자열 11바이트와 암호 모드 9바이트로 나뉜다.
		byte[] prefixBytes = new byte[prefixSectionSize];
		byte[] versionBytes = new byte[versionSectionSize - 9];
		byte[] cipherBytes = new byte[9];
		byte[] metaBytes = new byte[metaSectionSize];

		hdrBuffer.get(prefixBytes, 0, prefixSectionSize);
		hdrBuffer.get(versionBytes, 0, versionSectionSize - 9);
		hdrBuffer.get(cipherBytes, 0, 9);
		hdrBuffer.get(metaBytes, 0, metaSectionSize);

		this.prefix = new String(prefixBytes);
		this.version = new String(versionBytes).trim();

		logger.info(this, "FILE PREFIX :: [" + this.prefix + "]");
		logger.info(this, "VERSION :: [" + this.version + "]");

		if (XSYNC_PREFIX.equals(this.prefix)) {
			this.xsyncFile = true;
			if (CURRENT_VERSION.compareTo(this.version) >= 0) {
				this.supportedVersion = true;
				this.cipherMode = cipherBytes[0];
				logger.info(this, "CIPHER MODE :: [" + (this.cipherMode & 0xFF) + "]");
				if ((this.xsyncFile) && (this.supportedVersion)) {
					// The last 4 bytes give the ciphered metadata length, converted by
					// Util.byteToLittleEndian.
					metaEncSize = (int) Util.byteToLittleEndian(metaBytes);
				} else {
					logger.info(this, "XSYNC FILE [" + this.xsyncFile + "]");
					logger.info(this, "SUPPORTRF XSYNC FILE [" + this.supportedVersion + "]");
				}
				// E.g. a metadata length of 200 gives a header size of 232.
				this.headerSize = (metaEncSize + XSyncHeader.hdrSignSize);
			}
		}
		return metaEncSize;
	}

	/**
	 * @param encodedMeta meta 암호데이타.
	 * @param key device key.
	 * @return 헤더 확인 여부
	 */
	public boolean retrieveMetaFromEncodedData(byte[] encodedMeta, String key) {
		// Defaults the running mode to 1, whereas the stream constructor without a mode passes 0.
		return retrieveMetaFromEncodedData(encodedMeta, key, 1);
	}

	/**
	 * @param encodedMeta meta 암호데이타.
	 * @param key device key.
	 * @param cipherRunningMode 암호화 실행 모드.
	 * @return 헤더 확인 여부
	 */
	@SneakyThrows
	public boolean retrieveMetaFromEncodedData(byte[] encodedMeta, String key, int cipherRunningMode) {
		SimpleLogger logger = SimpleLogger.getInstance();
		// ### decrypt.
		KeyGenerator keyGeneator = new KeyGenerator();
		byte[] keyArray = keyGeneator.generateKey(key.getBytes());
		XSyncCipherState cipherState = new XSyncCipherState(keyArray);
		// encodedMeta is deciphered in place; everything below reads the same array as text.
		XSyncCipher.cipher(cipherState.getState(), encodedMeta.length, 0, encodedMeta, cipherRunningMode);
		// ### set meta data
		String tmpMeta = new String(new String(encodedMeta, "euc-kr").getBytes()).trim();
		// A wrong key yields other bytes here, so a missing "<MADRMCONTENT>" tag is reported as an
		// invalid device key; text shorter than the tag makes substring throw, which parseHeader
		// wraps as a parsing error.
		String prefix = tmpMeta.substring(0, META_PREFIX_TAG.length());
		logger.debug(this, "META DATA PREFIX:: [" + prefix + "]");
		if (!META_PREFIX_TAG.equals(prefix)) {
			throw new XSyncException(0x8004C701L, "invalid device key!");
		}

		// The declaration is prepended so the XML parser decodes the bytes as euc-kr.
		tmpMeta = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n" + tmpMeta;

		int beginIndex = tmpMeta.indexOf("<META>");
		int endIndex = tmpMeta.lastIndexOf("</META>");
		if (beginIndex != -1 && endIndex != -1 && (beginIndex < endIndex)) {
			// The 7 added characters keep the closing "</META>" tag, e.g. begin 10 and end 50 take
			// characters 10 through 56.
			this.meta = tmpMeta.substring(beginIndex, endIndex + 7);
		}
		// ### parsing skip meta data.
		Document doc = XMLUtil.generateMetaDataDoc(tmpMeta.getBytes("euc-kr"));
		this.skipId = XMLUtil.getElementValue(doc.getDocumentElement(), "SKIPID");
		String tmpSkipOffset = XMLUtil.getElementValue(doc.getDocumentElement(), "SKIPOFFSET");
		this.domainName = XMLUtil.getChildElementValue(doc.getDocumentElement(), "DOMAINNAME");
		// Without a SKIPOFFSET element the offset stays 0.
		if (tmpSkipOffset != null) {
			try {
				this.skipOffset = Integer.parseInt(tmpSkipOffset);
			} catch (Exception e) {
				throw new XSyncException(0x80004005L, "invalid skip offset.", e);
			}
		}
		logger.info(this, "SKIP ID :: [" + this.skipId + "]");
		logger.info(this, "SKIP OFFSET :: [" + this.skipOffset + "]");
		this.headerChecked = true;
		return this.headerChecked;
	}
}
