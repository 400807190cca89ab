/*
 * Puts a zip with one stored and one deflated entry into an XSync file. It checks that
 * XSyncZipFile lists and reads those entries through XSyncContent and that a packaged non-zip is
 * refused. It also checks that XSyncZipExtractor writes the archive to disk, repacking only the
 * chosen extensions as XSync files under the same key.
 */
package com.talsara.xsync.core;

import static com.talsara.xsync.core.XSyncContentTest.KEY;
import static com.talsara.xsync.core.XSyncFiles.readAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talsara.xsync.PartialInputStream;
import com.talsara.xsync.XSyncException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XSyncZipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] stored = XSyncFiles.bytes(3000);
	private final byte[] page = page();

	/** a chapter of some 19 KB that deflates as text does */
	private static byte[] page() {
		StringBuilder html = new StringBuilder("<html><body>");
		for (int i = 0; i < 3000; i++) {
			html.append(" w").append(i * 7919 % 10007);
		}
		return html.append("</body></html>").toString().getBytes();
	}

	private File packagedZip() throws Exception {
		// a.bin is stored because of its extension, and text/1.xhtml is deflated.
		return XSyncFiles.pack(tmp.newFile("book.zip"), XSyncFiles.zip("a.bin", stored, "text/1.xhtml", page), KEY);
	}

	/**
	 * The timeout ends the test if a read loop never reaches the end of an entry.
	 */
	@Test(timeout = 10000)
	public void zipFileListsEntriesAndReadsStoredAndDeflatedEntries() throws Exception {
		XSyncZipFile zip = new XSyncZipFile(new XSyncContent(packagedZip(), KEY), null);

		List<String> names = new ArrayList<String>();
		for (Enumeration<ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		// Entries come back in the order they were written.
		assertEquals(Arrays.asList("a.bin", "text/1.xhtml"), names);
		assertArrayEquals(stored, readAll(zip.getInputStream(zip.getEntry("a.bin"), null)));
		assertArrayEquals(page, readAll(zip.getInputStream(zip.getEntry("text/1.xhtml"), null)));
		zip.close();

		// The payload here is plain bytes, not a zip. Construction succeeds, and the refusal comes
		// when entries() is first asked.
		XSyncZipFile notAZip = new XSyncZipFile(new XSyncContent(XSyncFiles.pack(tmp.newFile("notes.zip"), stored, KEY), KEY), null);
		try {
			notAZip.entries();
			fail();
		} catch (XSyncException e) {
			assertEquals(2147500037L, e.getErrorCode());
		}
		// a part that starts past the end of its stream is empty
		assertEquals(-1, new PartialInputStream(new ByteArrayInputStream(stored), 4000, 10).read());
	}

	@Test
	public void extractorUnzipsAndRepacksTheChosenExtensions() throws Exception {
		XSyncContent content = new XSyncContent(packagedZip(), KEY);
		File out = new File(tmp.getRoot(), "out");
		// Only xhtml is listed, so a.bin is written plain while text/1.xhtml is repacked as an
		// XSync file.
		new XSyncZipExtractor(content, content.getInputStream(null), new String[] {"xhtml"}, out).extract();

		assertArrayEquals(stored, readAll(new FileInputStream(new File(out, "a.bin"))));
		File packed = new File(out, "text/1.xhtml");
		assertTrue(XSyncDetector.isXSyncFile(packed));
		assertArrayEquals(page, readAll(new XSyncContent(packed, KEY).getInputStream(null)));
	}
}
