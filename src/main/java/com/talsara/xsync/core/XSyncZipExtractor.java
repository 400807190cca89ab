/*
 * Unpacks a zip stream into extractPath. Each entry whose name ends with one of the given
 * extensions becomes an encrypted package through XSyncSimplePackager; every other entry is copied
 * as is. Each packager is filled from the one XSyncContent passed in, so all encrypted entries
 * share its device key, metadata, license and CEK. Created paths are recorded during extraction so
 * a failure can delete them. The overwrite, error and encoding setters only matter if called
 * before extract().
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class XSyncZipExtractor {
	/**
	 * Kept in creation order. deleteExtractedFile walks it backwards so paths recorded after their
	 * directory are deleted before it, since File.delete does not remove a non-empty directory.
	 */
	private ArrayList<File> extractedFile = new ArrayList<File>();
	private InputStream		xInputStream	= null;
	private String[]		extention		= null;
	private File			extractPath		= null;
	private boolean			overWrite		= OVERWRITE;
	/**
	 * ON_ERROR_DELETE is false, so by default every entry path is recorded for deletion on
	 * failure.
	 */
	private boolean			onError			= ON_ERROR_DELETE;
	private String			devKey			= null;
	private XSyncContent	xSyncContent	= null;
	private String			zipEntryNameEncoding = "euc-kr";

	public static final boolean	OVERWRITE			= true;
	public static final boolean	DO_NOT_OVERWITE		= false;

	public static final boolean	ON_ERROR_DELETE		= false;
	public static final boolean	ON_ERROR_EXIT		= true;

	/**
	 * A null or empty extension array is rejected with NullPointerException, like the other
	 * arguments.
	 */
	public XSyncZipExtractor(XSyncContent xSyncContent, InputStream  zipInputStream, String[] extention, File extractPath) {
		if(xSyncContent == null) {
			throw new NullPointerException("XSync Content is null");
		}
			
		if(zipInputStream == null) {
			throw new NullPointerException("inputstream is null.");
		}
			
		if(extention == null || extention.length == 0) {
			throw new NullPointerException("extention is null.");
		}
			
		if(extractPath == null) {
			throw new NullPointerException("extract path is null.");
		}
			
		this.xSyncContent = xSyncContent;
		this.devKey = xSyncContent.getDeviceKey();
		this.xInputStream = zipInputStream;
		this.extention = extention;
		this.extractPath = extractPath;
	}

	private void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void close(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void deleteExtractedFile() {
		for(int i = extractedFile.size() - 1; i >= 0; i--) {
			extractedFile.get(i).delete();
		}
	}

	private boolean encryptFile(String fileName) {
		boolean encryptFile = false;
		for (int i = 0; i < extention.length; i++) {
			// Case-insensitive suffix test: with extension "mp3", both "a.MP3" and "amp3" match.
			if (fileName.toUpperCase().endsWith(extention[i].toUpperCase())) {
				encryptFile = true;
				break;
			}
		}
		return encryptFile;
	}

	public void extract() throws XSyncException, XSyncZipExtractException {
		FileOutputStream fos = null;
		ZipInputStream zis = null;

		// Only a directory created here is recorded, so a failed run over an existing extractPath
		// leaves that directory in place.
		if (extractPath.exists()) {
			if (!overWrite) {
				throw new XSyncZipExtractException(1000,
						"already exists directory. " + extractPath.getAbsolutePath());
			}
		} else {
			if (!extractPath.mkdirs()) {
				throw new XSyncZipExtractException(1002,
						"can not create directory. " + extractPath.getAbsolutePath());
			} else {
				extractedFile.add(extractPath);
			}
		}

		ZipEntry zipEntry = null;
		byte[] buffer = new byte[8192];

		try {
			zis = new ZipInputStream(xInputStream);
			zis.setEncoding(zipEntryNameEncoding);
			
			while (null != (zipEntry = zis.getNextEntry())) {
				File compressedFile = new File(extractPath.getAbsolutePath() + "/" + zipEntry.getName());
				// reject entries that would be written outside the extract path
				String basePath = extractPath.getCanonicalPath();
				String entryPath = compressedFile.getCanonicalPath();
				// For example, base /data/out and entry "../x" resolve to /data/x and are
				// rejected. Appending the separator stops /data/outside from passing as a prefix
				// of /data/out.
				if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
					throw new XSyncZipExtractException(1100, "invalid zip entry name. " + zipEntry.getName());
				}
				// The path is recorded before anything is written, so a partly written file is
				// also deleted on failure. With ON_ERROR_EXIT, only a newly created extractPath is
				// recorded.
				if(!onError) extractedFile.add(compressedFile);
				if (zipEntry.isDirectory()) {
					if (!compressedFile.exists()) {
						// mkdir creates one level, so a directory entry whose parent does not yet
						// exist fails with 1002.
						if (!compressedFile.mkdir()) {
							throw new XSyncZipExtractException(1002,
									"can not create directory. " + extractPath.getAbsolutePath());
						}
					}
					
					continue;
				}
				
				File dir = compressedFile.getParentFile();
				// deep : unlimited
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						throw new XSyncZipExtractException(1002,
										"can not create directory. " + dir.getAbsolutePath());
					}
				}
				
				// A new packager per entry writes the encrypted form to compressedFile, reading
				// the entry's bytes from zis.
				if (encryptFile(compressedFile.getName())) {
						XSyncSimplePackager packager = new XSyncSimplePackager();
						packager.setDeviceKey(devKey);
						packager.setMeta(xSyncContent.getMetaData());
						packager.setRawEncLicense(xSyncContent.getRawEncLicense());
						packager.setCek(xSyncContent.getCek());
						packager.setDomainName(xSyncContent.getDomainName());
						packager.xsyncPack(compressedFile, zis);
				} else {
					fos = null;
					int read = 0;
					try {
						fos = new FileOutputStream(compressedFile);
						while (-1 != (read = zis.read(buffer))) {
							fos.write(buffer, 0, read);
						}
					} finally {
						close(fos);
					}
				}
			}
		} catch (XSyncZipExtractException e) {
			deleteExtractedFile();
			throw e;
		} catch (XSyncException e) {
			deleteExtractedFile();
			throw e;
		} catch (Exception e) {
			// Other failures become code 1100 carrying only the message.
			deleteExtractedFile();
			throw new XSyncZipExtractException(1100, e.getMessage());
		} finally {
			close(zis);
		}
	}

	public boolean getOnError() {
		return onError;
	}
	
	public String getZipEntryNameEncoding() {
		return zipEntryNameEncoding;
	}

	public boolean isOverWrite() {
		return overWrite;
	}

	public void setOnError(boolean onError) {
		this.onError = onError;
	}
	
	public void setOverWrite(boolean overWrite) {
		this.overWrite = overWrite;
	}
	
	public void setZipEntryNameEncoding(String zipEntryNameEncoding) {
		this.zipEntryNameEncoding = zipEntryNameEncoding;
	}
}
