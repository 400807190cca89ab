package com.talsara.xsync.core;

import static com.talsara.xsync.core.XSyncContentTest.KEY;
import static com.talsara.xsync.core.XSyncFiles.readAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		return XSyncFiles.pack(tmp.newFile("book.zip"), XSyncFiles.zip("a.bin", stored, "text/1.xhtml", page), KEY);
	}

	@Test
	public void zipFileListsEntriesAndReadsStoredAndDeflatedEntries() throws Exception {
		XSyncZipFile zip = new XSyncZipFile(new XSyncContent(packagedZip(), KEY), null);

		List<String> names = new ArrayList<String>();
		for (Enumeration<ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		assertEquals(Arrays.asList("a.bin", "text/1.xhtml"), names);
		assertArrayEquals(stored, readAll(zip.getInputStream(zip.getEntry("a.bin"), null)));
		assertArrayEquals(page, readAll(zip.getInputStream(zip.getEntry("text/1.xhtml"), null)));
		zip.close();
	}

	@Test
	public void extractorUnzipsAndRepacksTheChosenExtensions() throws Exception {
		XSyncContent content = new XSyncContent(packagedZip(), KEY);
		File out = new File(tmp.getRoot(), "out");
		new XSyncZipExtractor(content, content.getInputStream(null), new String[] {"xhtml"}, out).extract();

		assertArrayEquals(stored, readAll(new FileInputStream(new File(out, "a.bin"))));
		File packed = new File(out, "text/1.xhtml");
		assertTrue(XSyncDetector.isXSyncFile(packed));
		assertArrayEquals(page, readAll(new XSyncContent(packed, KEY).getInputStream(null)));
	}
}
