/*
 * Checks the viewTest activity. With no archives it finishes at once. With three packed archives
 * it extracts pages into viewTest_<name> folders beside them and loads them into the WebView,
 * while the spinner picks the archive and next and previous move among pages. Extraction is
 * checked through per-entry log lines that give each entry's size.
 */
package com.talsara.xsync20.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.Spinner;

import com.talsara.xsync.core.XSyncFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ViewTestTest {

	/** An archive of pages 1 to 3, each with its image, and the option's shared resources. */
	private static void archive(File file, String... resources) throws Exception {
		List<Object> entries = new ArrayList<Object>();
		for (String resource : resources) {
			entries.add(resource);
			entries.add(resource.getBytes());
		}
		for (int page = 1; page <= 3; page++) {
			entries.add(page + ".html");
			entries.add(("<html>page " + page + "</html>").getBytes());
			entries.add("images/" + page + ".jpg");
			entries.add(new byte[100 * page]);
		}
		file.getParentFile().mkdirs();
		XSyncFiles.pack(file, XSyncFiles.zip(entries.toArray()), "dev0123456789");
	}

	/**
	 * A line must equal the message exactly, including the two leading tabs.
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(performTest.Tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pagesOfTheChosenArchiveAreExtractedAndShown() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "XSyncTest/viewTest");
		// Built before any archive exists, the activity finishes itself.
		assertTrue(Robolectric.buildActivity(viewTest.class).setup().get().isFinishing());
		archive(new File(dir, "viewTest_landscape_enc.zip"), "css/", "css/default.css");
		archive(new File(dir, "cartoon_enc.zip"), "css/", "css/default.css", "images/", "images/11.jpg", "images/12.jpg");
		archive(new File(dir, "textbook_enc.zip"), "css/", "css/stylesheet.css", "css/the_hound_of_the_baskervilles-AAH812.css",
				"images/", "images/9780316000000.jpg", "images/Moby-Dick_FE_title_page.jpg", "images/igp_logo_600.png",
				"images/Conan_doyle.jpg", "images/baskervilles_cover_bbeb.jpg");

		// the spinner's first selection, textbook, replaces the initial landscape once the screen is laid out
		viewTest activity = Robolectric.buildActivity(viewTest.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.testView);
		assertEquals("file://" + dir + "/viewTest_landscape/1.html", shadowOf(web).getLastLoadedUrl());
		// images/1.jpg holds 100 × 1 = 100 bytes.
		assertTrue(logged("\t\tdecompEntry: images/1.jpg Processed data size: 100B"));
		// "<html>page 1</html>" is 6 + 6 + 7 = 19 bytes.
		assertTrue(logged("\t\tdecompEntry: 1.html Processed data size: 19B"));

		activity.findViewById(R.id.btnNext).performClick();
		String textbook = "file://" + dir + "/viewTest_textbook/";
		// Next moves from page 1 to page 2 of the textbook option, which replaced the landscape
		// one.
		assertEquals(textbook + "2.html", shadowOf(web).getLastLoadedUrl());
		// The entry's content is its name, "css/stylesheet.css", which is 18 bytes.
		assertTrue(logged("\t\tdecompEntry: css/stylesheet.css Processed data size: 18B"));
		activity.findViewById(R.id.btnPrevious).performClick();
		assertEquals(textbook + "1.html", shadowOf(web).getLastLoadedUrl());

		((Spinner) activity.findViewById(R.id.spnOptSelector)).setSelection(1);
		// Idling the main looper delivers the spinner's selection of cartoon before the next
		// click.
		shadowOf(activity.getMainLooper()).idle();
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals("file://" + dir + "/viewTest_cartoon/2.html", shadowOf(web).getLastLoadedUrl());
		// "images/11.jpg" is 13 bytes, and it is extracted only for the cartoon archive.
		assertTrue(logged("\t\tdecompEntry: images/11.jpg Processed data size: 13B"));
	}
}
