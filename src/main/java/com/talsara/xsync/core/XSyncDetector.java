/*
 * Reads the first 28 bytes of a file to decide whether it starts with the expected prefix and
 * carries a version no newer than the current one, storing both results for the getters. The
 * static isXSyncFile checks only the 8-byte prefix and returns false instead of throwing when the
 * file is missing or cannot be read.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <pre>
 * 파라미터로 주어진 파일이 DRM파일인지 아닌지를 판단한다. 
 * </pre>
 */
public class XSyncDetector {

	private String prefix = null;
	private String version = null;
	private boolean xSyncFile = false;
	private boolean supportedVersion = false;

	public XSyncDetector(File aFile) throws XSyncException {
		if (aFile == null) {
			throw new IllegalArgumentException("drm file is null");
		}
		if (aFile.exists() == false) {
			throw new IllegalArgumentException("not exists drm file[" + aFile.getAbsolutePath() + "]");
		}
		SimpleLogger logger = SimpleLogger.getInstance();

		byte[] prefixBytes = new byte[8];
		byte[] versionBytes = new byte[20];

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(aFile);
			// Bytes 0-7 are the prefix and bytes 8-27 the version field; positions a read does not
			// fill stay zero.
			inputStream.read(prefixBytes);
			inputStream.read(versionBytes);

			this.prefix = new String(prefixBytes);
			this.version = new String(versionBytes).trim(); // 공백제거함.

			logger.info(this, "FILE PREFIX :: [" + this.prefix + "]");
			logger.info(this, "VERSION :: [" + this.version + "]");

			// 대소문자 구분하여 사용.
			if (XSyncHeader.XSYNC_PREFIX.equals(this.prefix)) {
				this.xSyncFile = true;
			}
			// 버전이 02.00.01.00 또는 이보다 작으면.
			if (XSyncHeader.CURRENT_VERSION.compareTo(this.version) >= 0) {
				this.supportedVersion = true;
			}
		} catch (Exception e) {
			// Read errors are reported as XSyncException, unlike the argument checks above, which
			// throw IllegalArgumentException.
			throw new XSyncException(0x80004005L, "header data read error.", e);
		} finally {
			close(inputStream);
		}
	}

	private static void close(InputStream aInputStream) {
		if (aInputStream != null) {
			try {
				aInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isXSyncFile(File aFile) {
		boolean isXSyncFile = false;
		if ((aFile != null) && (aFile.exists())) {
			byte[] prefixBytes = new byte[8];
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(aFile);
				inputStream.read(prefixBytes);
				// Case-sensitive, and all 8 bytes must match.
				isXSyncFile = XSyncHeader.XSYNC_PREFIX.equals(new String(prefixBytes));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(inputStream);
			}
		}
		return isXSyncFile;
	}

	public String getVersion() {
		return this.version;
	}

	public boolean isSupportedVersion() {
		return this.supportedVersion;
	}

	public boolean isXSyncFile() {
		return this.xSyncFile;
	}
}
