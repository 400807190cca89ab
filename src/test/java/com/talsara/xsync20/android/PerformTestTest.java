/*
 * Drives the performTest activity under Robolectric. It first writes a packaged book, its
 * device-key file and a seek-test file into XSyncTest on external storage. It then starts the
 * activity with the book path, clicks each test button and checks the success line in the log and
 * the files the activity writes.
 */
package com.talsara.xsync20.android;

import static com.talsara.xsync.core.XSyncFiles.readAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.talsara.xsync.core.XSyncContent;
import com.talsara.xsync.core.XSyncFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PerformTestTest {

	static final String KEY = "dev0123456789";

	private final byte[] stored = XSyncFiles.bytes(3000);
	private final byte[] page = "<html><body>page one</body></html>".getBytes();

	private performTest activity;

	/**
	 * Passes when any line under the activity's tag starts with the name followed by " Succeeded
	 * Result : 0".
	 */
	private void click(int id, String succeeded) {
		activity.findViewById(id).performClick();
		boolean found = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(performTest.Tag)) {
			found |= item.msg.startsWith(succeeded + " Succeeded Result : 0");
		}
		assertTrue(succeeded, found);
	}

	@Test
	public void everyButtonDecryptsItsOutputAndReportsSuccess() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "XSyncTest");
		dir.mkdirs();
		byte[] zip = XSyncFiles.zip("a.bin", stored, "text/1.xhtml", page);
		File book = XSyncFiles.pack(new File(dir, "book.epub"), zip, KEY);
		// The key file sits beside the book as book.epub.devkey and holds the device key bytes.
		FileOutputStream key = new FileOutputStream(new File(dir, "book.epub.devkey"));
		key.write(KEY.getBytes());
		key.close();
		byte[] seek = XSyncFiles.bytes(8000);
		// The seek file is packed under its own device key string rather than KEY.
		XSyncFiles.pack(new File(dir, "seekTest_enc"), seek, "DEVICE_KEY_PLACEHOLDER");

		// The book path goes in the "file" extra, and recreate rebuilds the activity, so the
		// clicks run on the recreated instance.
		activity = Robolectric.buildActivity(performTest.class,
				new Intent().putExtra("file", book.getPath())).setup().recreate().get();
		File decrypted = new File(dir, "JavaOut/book_decrypt.epub");

		click(R.id.btnJavaInterfaceTest_Stream, "JavaStreamTest_JavaCipher");
		assertArrayEquals(zip, readAll(new FileInputStream(decrypted)));
		// Deleting the output means the next button must write book_decrypt.epub anew before it is
		// compared.
		assertTrue(decrypted.delete());
		click(R.id.btnJavaInterfaceTest_RandomA, "JavaRandomAcessTest");
		assertArrayEquals(zip, readAll(new FileInputStream(decrypted)));
		assertTrue(decrypted.delete());
		click(R.id.btnJavaInterfaceTest_BufRandom, "JavaRandomBufferAcessTest");
		assertArrayEquals(zip, readAll(new FileInputStream(decrypted)));

		click(R.id.btnJavaInterfaceTest_ZipTest, "JavaZipTest");
		// JavaZipTest writes each entry under zipPerformanceTest/bookXSyncTest, where the deflated
		// page reads back as plain HTML.
		assertArrayEquals(page, readAll(new FileInputStream(new File(dir, "zipPerformanceTest/bookXSyncTest/text/1.xhtml"))));
		click(R.id.btnJavaInterfaceTest_ZipExtractor, "JavaZipExtractorTest");
		File extracted = new File(dir, "JavaOut/bookXSyncTest.epub");
		assertArrayEquals(stored, readAll(new FileInputStream(new File(extracted, "a.bin"))));
		// The extractor leaves a.bin plain but repacks the xhtml page, so it is read through
		// XSyncContent.
		assertArrayEquals(page, readAll(new XSyncContent(new File(extracted, "text/1.xhtml"), KEY).getInputStream(activity)));

		click(R.id.btnNativeInterfaceTest, "NativeTest");
		assertArrayEquals(zip, readAll(new FileInputStream(new File(dir, "NativeOut/book_decrypt.epub"))));
		click(R.id.btnNativeInterfaceZipTest, "NativeZipTest");

		click(R.id.btnJavaInterfaceTest_BufRandomSeek, "JavaRandomBufferSeekAcessTest");
		byte[] out = readAll(new FileInputStream(new File(dir, "JavaOut/JavaRandomBufferSeekAcessTest_seekTest_enc")));
		// The output is four pieces totalling 512 + 33 + 2048 + 128 = 2721 bytes. The first 512
		// equal plain bytes 1024..1536, so that piece was read from seek position 1024.
		assertEquals(512 + 33 + 2048 + 128, out.length);
		assertArrayEquals(Arrays.copyOfRange(seek, 1024, 1536), Arrays.copyOf(out, 512));

		activity.findViewById(R.id.btnViewTest).performClick();
		// The view button only starts viewTest, which is checked through the next started intent.
		assertEquals(viewTest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
