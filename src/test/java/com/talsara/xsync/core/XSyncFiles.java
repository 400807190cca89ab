/*
 * Builds XSync files for the tests. license() writes an XML license naming CEK in hex and a
 * subscription period, encodes it as EUC-KR and encrypts it with a cipher state keyed from the
 * device key. pack() hands that license, a fixed meta block, CEK and the payload to
 * XSyncSimplePackager. The other helpers drain streams, make deterministic payloads and build
 * in-memory zips.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.CRC32;

/** Makes XSync files for the tests, as a content server would. */
public class XSyncFiles {

	/**
	 * Every packed file and every license built here share this one CEK.
	 */
	public static final byte[] CEK = Util.parseHexaString("00112233445566778899AABBCCDDEEFF");

	/** The license for the device key, encrypted; a null date leaves that end open. */
	public static byte[] license(String deviceKey, String begin, String end) throws Exception {
		String xml = "<LICENSE TYPE=NORMAL>\r\n<PACKKEY>" + Util.dumpHex(CEK) + "</PACKKEY>\r\n"
				+ "<PERMISSION TYPE=\"SUBSCRIPTION\"" + (begin == null ? "" : " BEGIN=\"" + begin + "\"")
				+ (end == null ? "" : " END=\"" + end + "\"") + "/>\r\n</LICENSE>";
		byte[] b = xml.getBytes("euc-kr");
		XSyncCipherState state = new XSyncCipherState(new KeyGenerator().generateKey(deviceKey.getBytes()));
		// b is returned after the call, so the cipher writes its output back into the same array
		// from offset 0 over all b.length bytes.
		XSyncCipher.cipher(state.getState(), b.length, 0, b, 0);
		return b;
	}

	public static File pack(File out, byte[] plain, String deviceKey) throws Exception {
		// The default license begins well in the past and has no end, so it is in force whenever
		// the tests run.
		return pack(out, plain, deviceKey, license(deviceKey, "20000101000000", null));
	}

	public static File pack(File out, byte[] plain, String deviceKey, byte[] license) throws Exception {
		XSyncSimplePackager packager = new XSyncSimplePackager();
		packager.setDeviceKey(deviceKey);
		packager.setMeta("<META><TITLE>test</TITLE></META>");
		packager.setCek(CEK);
		packager.setRawEncLicense(license);
		packager.xsyncPack(out, new ByteArrayInputStream(plain));
		return out;
	}

	public static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[700];
		int n;
		// The loop stops on -1 or a zero-length read, and the stream is closed before returning.
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}

	public static byte[] bytes(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			// Gives a fixed pattern with no short repeat; for example, i = 8 gives 248 + 1 = 249,
			// stored as byte -7.
			b[i] = (byte) (i * 31 + i / 7);
		}
		return b;
	}

	/** A zip of name/content pairs; names ending in .bin are stored, the rest deflated. */
	public static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(bos);
		// Arguments alternate name and data, so an odd count makes entries[i + 1] throw.
		for (int i = 0; i < entries.length; i += 2) {
			byte[] data = (byte[]) entries[i + 1];
			java.util.zip.ZipEntry e = new java.util.zip.ZipEntry((String) entries[i]);
			if (((String) entries[i]).endsWith(".bin")) {
				// ZipOutputStream needs size and CRC set before putNextEntry for a STORED entry.
				CRC32 crc = new CRC32();
				crc.update(data);
				e.setMethod(java.util.zip.ZipEntry.STORED);
				e.setSize(data.length);
				e.setCrc(crc.getValue());
			}
			zos.putNextEntry(e);
			zos.write(data);
			zos.closeEntry();
		}
		zos.close();
		return bos.toByteArray();
	}
}
