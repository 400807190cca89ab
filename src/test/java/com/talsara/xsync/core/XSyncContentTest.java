/*
 * Packs a 5000-byte patterned payload into an XSync file and checks how XSyncContent opens it. The
 * tests cover whole-stream reads, refusal under another device key, seeking random access, and
 * decrypting raw blocks from a header and license parsed by hand. They also cover sizes past 2 GB,
 * format detection and license periods. Each test writes new files into a JUnit temporary folder.
 */
package com.talsara.xsync.core;

import static com.talsara.xsync.core.XSyncFiles.readAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talsara.xsync.XSyncException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XSyncContentTest {

	/**
	 * XSyncZipTest imports this device key statically and packs its files under it.
	 */
	static final String KEY = "dev0123456789";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] plain = XSyncFiles.bytes(5000);

	@Test
	public void packagedFileReadsBackWholeAndRefusesAnotherDeviceKey() throws Exception {
		File f = XSyncFiles.pack(tmp.newFile("a.xsync"), plain, KEY);

		// The cast reaches getDecryptionTime on the concrete stream type.
		XSyncInputStream in = (XSyncInputStream) new XSyncContent(f, KEY).getInputStream(null);
		assertArrayEquals(plain, readAll(in));
		assertTrue(in.getDecryptionTime() < 60000);
		try {
			// Refusal comes from the constructor itself, before any stream is opened.
			new XSyncContent(f, "another-device");
			fail();
		} catch (XSyncException e) {
			assertEquals(0x8004C701L, e.getErrorCode());
		}
	}

	@Test
	public void randomAccessSeeksAndBufferModeDecryptsRawBlocks() throws Exception {
		File f = XSyncFiles.pack(tmp.newFile("a.xsync"), plain, KEY);
		XSyncRandomAccess raf = new XSyncContent(f, KEY).getRandomAccess(null);
		assertEquals(plain.length, raf.length());
		// Seeks forward, back to 0 and near the end. At 4995 only 5 bytes remain, so read returns
		// 5, and offset 10 checks that data lands after the buffer's first bytes.
		for (int pos : new int[] {1500, 0, 510, 4995}) {
			raf.seek(pos);
			byte[] b = new byte[610];
			int n = raf.read(b, 10, 600);
			assertEquals(Math.min(600, plain.length - pos), n);
			assertArrayEquals(Arrays.copyOfRange(plain, pos, pos + n), Arrays.copyOfRange(b, 10, 10 + n));
		}
		// The last read leaves the pointer at 4995 + 5 = 5000, the end, so a single-byte read
		// returns -1.
		assertEquals(-1, raf.read());
		raf.close();

		// Walks the file layout by hand. A fixed-size header signature gives the meta length and a
		// fixed-size license signature gives the license block length, and each part is decoded
		// with the device key. After this, in stands at the first content byte.
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		XSyncHeader header = new XSyncHeader();
		byte[] sign = new byte[XSyncHeader.hdrSignSize];
		in.readFully(sign);
		byte[] meta = new byte[header.parseHeaderSign(sign)];
		in.readFully(meta);
		header.retrieveMetaFromEncodedData(meta, KEY);
		XSyncLicense license = new XSyncLicense();
		byte[] licenseSign = new byte[XSyncLicense.licenseSectionSize];
		in.readFully(licenseSign);
		byte[] licenseBlock = new byte[license.parseLicenseSign(licenseSign)];
		in.readFully(licenseBlock);
		license.retriveLicenseFromEncodedData(licenseBlock, KEY);

		// With a null file and the parsed header and license, initialize prepares the content
		// without a file. The random access then decrypts bytes the caller supplies in the buffer.
		XSyncContent content = new XSyncContent(null, KEY);
		content.setHeader(header);
		content.setLicense(license);
		content.initialize();
		XSyncRandomAccess blocks = content.getRandomAccess(null);
		byte[] buf = new byte[2058];
		// Raw bytes go into buf at offset 10, and blocks.read decrypts them in place there, moving
		// its pointer to 2048.
		in.readFully(buf, 10, 2048);
		blocks.read(buf, 10, 2048);
		assertArrayEquals(Arrays.copyOf(plain, 2048), Arrays.copyOfRange(buf, 10, 2058));
		assertEquals(2048, blocks.getFilePointer());
		// after a piece that ends inside a block, a block-aligned piece still decrypts from its start
		blocks.read(new byte[33]);
		// Skipping 512 raw bytes puts in at 2048 + 512 = 2560, so the next raw piece is plain
		// 2560..4608, although the 33-byte read left the decryptor's pointer at 2081.
		in.skipBytes(512);
		in.readFully(buf, 10, 2048);
		blocks.read(buf, 10, 2048);
		in.close();
		assertArrayEquals(Arrays.copyOfRange(plain, 2560, 4608), Arrays.copyOfRange(buf, 10, 2058));

		// a content of more than 2 GB (sparse here) keeps its size
		RandomAccessFile grown = new RandomAccessFile(f, "rw");
		// 2L << 30 is 2,147,483,648 bytes of zeros, so the length no longer fits an int and must
		// come through as a long: 5000 + 2,147,483,648.
		grown.setLength(grown.length() + (2L << 30));
		grown.close();
		XSyncRandomAccess big = new XSyncContent(f, KEY).getRandomAccess(null);
		assertEquals(plain.length + (2L << 30), big.length());
		byte[] first = new byte[600];
		// Only the first 600 bytes are compared, and the zero tail is never read.
		assertEquals(600, big.read(first, 0, 600));
		assertArrayEquals(Arrays.copyOf(plain, 600), first);
		big.close();
	}

	@Test
	public void detectorTellsAnXSyncFileAndItsVersionFromAPlainFile() throws Exception {
		File f = XSyncFiles.pack(tmp.newFile("a.xsync"), plain, KEY);
		File other = tmp.newFile("plain.txt");
		FileOutputStream out = new FileOutputStream(other);
		out.write(plain);
		out.close();

		// The instance checks and the static isXSyncFile must agree: true for the packed file and
		// false for the same bytes written plainly.
		XSyncDetector detector = new XSyncDetector(f);
		assertTrue(detector.isXSyncFile());
		assertTrue(detector.isSupportedVersion());
		assertEquals("02.00.01.00", detector.getVersion());
		assertTrue(XSyncDetector.isXSyncFile(f));
		assertFalse(new XSyncDetector(other).isXSyncFile());
		assertFalse(XSyncDetector.isXSyncFile(other));
	}

	@Test
	public void licencePeriodStaysInForce() throws Exception {
		// The first license holds a period that ended long ago. The second opens far in the future
		// with no end, and both use 14-digit timestamps.
		File ended = XSyncFiles.pack(tmp.newFile("ended"), plain, KEY,
				XSyncFiles.license(KEY, "20000101000000", "20010101000000"));
		File notYet = XSyncFiles.pack(tmp.newFile("notYet"), plain, KEY,
				XSyncFiles.license(KEY, "29990101000000", null));
		try {
			// The ended license is refused through the stream path and the future one through
			// random access, each with its own error code.
			new XSyncContent(ended, KEY).getInputStream(null);
			fail();
		} catch (XSyncException e) {
			assertEquals(2147796482L, e.getErrorCode());
		}
		try {
			new XSyncContent(notYet, KEY).getRandomAccess(null);
			fail();
		} catch (XSyncException e) {
			assertEquals(2147796738L, e.getErrorCode());
		}
	}
}
