/*
 * Runs the viewer's page script from src/main/assets in headless Chromium on two generated
 * chapters, then checks the bridge calls it made. These cover pagination totals, page and position
 * reports, selection ranges as CFIs, bookmark and curl reports, and search results across both
 * spine items. The script, harness.js from the test resources and both chapters are copied into a
 * temporary folder, and only ch2.xhtml, which alone includes the scripts, is loaded. The call log
 * comes back inside the DOM that Chromium dumps. Each entry is a JSON array whose first element is
 * the bridge method name, and calls() filters the entries by that name, keeping their order.
 */
package kr.co.welletro.eco_epub3_module.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The page script in headless Chromium: a spine item loads it with a stand-in bridge (harness.js)
 * that records the calls, and the test reads them from the dumped page.
 */
public class EpubPageScriptTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an XHTML chapter whose every paragraph holds the word "keyword" exactly once,
     * followed by 60 filler words. The paragraph count therefore sets both the length of the
     * chapter and the number of search hits, for example 3 paragraphs give 3 hits.
     */
    private static String chapter(int paragraphs, String head) {
        StringBuilder xhtml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title>"
                + head + "</head><body>");
        for (int i = 0; i < paragraphs; i++) {
            xhtml.append("<p>Paragraph ").append(i).append(" speaks of a keyword among many other words,");
            for (int j = 0; j < 60; j++) {
                xhtml.append(" filler").append(j);
            }
            xhtml.append(".</p>");
        }
        return xhtml.append("</body></html>").toString();
    }

    /**
     * Returns every logged call with the given method name, in logged order, so tests index them
     * as the first, second and later occurrence.
     */
    private List<JSONArray> calls(String name, JSONArray all) throws Exception {
        List<JSONArray> found = new ArrayList<JSONArray>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONArray(i).getString(0).equals(name)) {
                found.add(all.getJSONArray(i));
            }
        }
        return found;
    }

    @Test
    public void scriptPaginatesReportsPositionsHighlightsAndSearchResults() throws Exception {
        File dir = tmp.getRoot();
        // Both chapters refer to the scripts by relative name, so the scripts must sit in the same
        // folder as the chapters.
        Files.copy(Paths.get("src/main/assets/epub_page.js"), new File(dir, "epub_page.js").toPath());
        Files.copy(getClass().getResourceAsStream("/epubpage/harness.js"), new File(dir, "harness.js").toPath());
        Files.write(new File(dir, "ch1.xhtml").toPath(), chapter(3, "").getBytes("UTF-8"));
        Files.write(new File(dir, "ch2.xhtml").toPath(),
                chapter(12, "<script src=\"epub_page.js\"></script><script src=\"harness.js\"></script>").getBytes("UTF-8"));

        // --dump-dom prints the page's DOM to stdout once it has loaded. The profile directory
        // sits inside the temporary folder, so each run starts from an empty profile that is
        // deleted along with the folder.
        Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync", "--window-size=800,600",
                "--allow-file-access-from-files", "--user-data-dir=" + new File(dir, "profile"), "--dump-dom",
                new File(dir, "ch2.xhtml").toURI().toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        InputStream in = chromium.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads stdout until end of stream before calling waitFor, so that a large dump cannot
        // fill the pipe and stall the browser.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        assertTrue(chromium.waitFor(60, TimeUnit.SECONDS));
        // Captures the highlight count from the data-highlights attribute and the JSON call log
        // from the text of the calls element.
        Matcher dumped = Pattern.compile("<pre id=\"calls\" data-highlights=\"(\\d+)\">(.*)</pre>").matcher(out.toString("UTF-8"));
        assertTrue(out.toString("UTF-8"), dumped.find());
        assertEquals("1", dumped.group(1));
        // The dumped DOM escapes <, > and & in text. Unescaping &amp; last keeps an escaped "&lt;"
        // in the log from being decoded twice.
        JSONArray all = new JSONArray(dumped.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));

        // Index 1 holds the total page count and index 2 a JSON list of pages per spine item.
        // Three paragraphs of ch1 fill 2 pages and twelve paragraphs of ch2 fill at least 3, so
        // the total must equal 2 plus the pages of ch2.
        JSONArray done = calls("onPaginationDone", all).get(0);
        JSONArray spine = new JSONArray(done.getString(2));
        assertEquals(2, spine.getJSONObject(0).getInt("pages"));
        assertTrue(spine.getJSONObject(1).getInt("pages") >= 3);
        assertEquals(2 + spine.getJSONObject(1).getInt("pages"), done.getInt(1));

        // Index 1 of each page report is a page number and index 3 a position CFI. Reports 3 and 5
        // must agree on both, and report 6 must be 5 pages past report 5.
        List<JSONArray> pages = calls("onPageChanged", all);
        assertEquals(4, pages.get(0).getInt(1));
        assertEquals(5, pages.get(1).getInt(1));
        assertEquals("epubcfi(/6/4[ch2]!/4/2/1:0)", pages.get(2).getString(3));
        assertEquals(true, calls("onBookmarkChecked", all).get(2).getBoolean(1));
        assertEquals("ch1", calls("onPrepareSpine", all).get(0).getString(1));
        assertEquals(false, calls("onPageCurl", all).get(0).getBoolean(1));
        assertEquals(pages.get(3).getInt(1), pages.get(5).getInt(1));
        assertEquals(pages.get(3).getString(3), pages.get(5).getString(3));
        assertEquals(pages.get(5).getInt(1) + 5, pages.get(6).getInt(1));

        // Selection CFIs are character ranges in the first text node of the first paragraph.
        // Offsets 4 to 11 of "Paragraph 0 ..." give "graph 0", which is the text at index 1.
        List<JSONArray> selections = calls("onTextSelected", all);
        assertEquals("graph 0", selections.get(0).getString(1));
        assertEquals("epubcfi(/6/4[ch2]!,/4/2/1:4,/4/2/1:11)", selections.get(0).getString(3));
        assertEquals("epubcfi(/6/4[ch2]!,/4/2/1:16,/4/2/1:20)", selections.get(1).getString(3));

        // The search term is uppercase while the hits contain lowercase "keyword", so matching
        // ignores case. Expected hits are one per paragraph, 3 for ch1 and 12 for ch2.
        List<JSONArray> searches = calls("onSearchResult", all);
        int[] expected = {3, 12};
        for (int s = 0; s < 2; s++) {
            JSONObject result = new JSONObject(searches.get(s).getString(1));
            assertEquals("KEYWORD", result.getString("keyword"));
            assertEquals(expected[s], result.getJSONArray("result").length());
            for (int i = 0; i < expected[s]; i++) {
                JSONObject hit = result.getJSONArray("result").getJSONObject(i);
                int offset = hit.getInt("offset");
                // Offset marks where the seven-character hit starts inside surroundingText.
                assertEquals("keyword", hit.getString("surroundingText").substring(offset, offset + 7));
                // The spine step is 2s+2 and the paragraph step is 2i+2, so for example s=1 and
                // i=0 expect the prefix "epubcfi(/6/4[ch2]!/4/2/1:".
                assertTrue(hit.getString("cfi").startsWith("epubcfi(/6/" + (2 * s + 2) + "[" + result.getString("idref") + "]!/4/" + (2 * i + 2) + "/1:"));
            }
        }
        // Requires onSearchComplete to be the very last call logged, after every search result.
        assertEquals("onSearchComplete", all.getJSONArray(all.length() - 1).getString(0));
    }
}
