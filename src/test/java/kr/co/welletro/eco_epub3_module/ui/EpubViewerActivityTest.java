/*
 * Runs the EPUB viewer activity under Robolectric against the two-chapter book from EpubBook. It
 * plays the page's script by calling the viewer callbacks of the activity's two web views, and
 * plays the user through clicks and taps. Before each test the book is unzipped into a temporary
 * folder and opened from its serialized book data, and stored() reads the book back from the
 * database so tests can check what the viewer saved. Results are read from the shadow web view's
 * last loaded URL and last evaluated script, from view state, and from the "API Test" log tag.
 */
package kr.co.welletro.eco_epub3_module.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import kr.co.welletro.eco_epub3_module.Model.EpubViewerParam;
import kr.co.welletro.eco_epub3_module.Model.TocItem;
import kr.co.welletro.eco_epub3_module.R;
import kr.co.welletro.eco_epub3_module.dao.DatabaseHelper;
import kr.co.welletro.eco_epub3_module.manager.BookHelper;
import kr.co.welletro.eco_epub3_module.ui.components.BaseEpubWebView;
import kr.co.welletro.eco_epub3_module.util.EpubViewerParamParser;
import kr.co.welletro.ecoepub3viewer.ui.WrapperEpubViewerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EpubViewerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;
    /**
     * Kept so that a test can replay a configuration change on the activity opened last.
     */
    private ActivityController<WrapperEpubViewerActivity> controller;
    private WrapperEpubViewerActivity viewer;
    /**
     * Callback of the web view that shows the book; calls on it stand in for the page script
     * reporting page turns, selections and searches.
     */
    private EpubViewerActivity.ViewerCallback bridge;
    /**
     * Callback of the separate web view that counts pages for each spine item.
     */
    private EpubViewerActivity.ViewerCallback paginationBridge;

    /**
     * Builds the wrapper activity and takes it through setup, with the book data as the
     * EPUB_BOOK_DATA extra, then refreshes both bridge fields from its views. After a reopen the
     * bridges therefore point at the new activity while viewer still points at the old one.
     */
    private WrapperEpubViewerActivity open(String bookData) {
        controller = Robolectric.buildActivity(WrapperEpubViewerActivity.class,
                new Intent().putExtra("EPUB_BOOK_DATA", bookData)).setup();
        WrapperEpubViewerActivity activity = controller.get();
        bridge = webView(activity, R.id.epub_web_view).getEpubViewerCallback();
        paginationBridge = webView(activity, R.id.pagination_web_view).getEpubViewerCallback();
        return activity;
    }

    private static BaseEpubWebView webView(EpubViewerActivity activity, int id) {
        return (BaseEpubWebView) activity.findViewById(id);
    }

    private String stored() {
        // Reads book1 from a fresh helper on the viewer's context, matching the id used in
        // openBook.
        return new DatabaseHelper(viewer).getBookDataById("book1");
    }

    /** a finger's tap through the window at the middle of view */
    private void tap(View view) {
        // Idling 300 ms before and after lets posted work run; without the second idle, a click
        // posted from the up event would not yet have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the centre: a 100-pixel-wide view at x 40 gives x 90. Dispatching
        // through the activity lets the window's touch handling see the events, unlike
        // performClick.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up share time 0 and the same point, so they read as one tap rather than a drag.
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String lastScript() {
        return shadowOf(webView(viewer, R.id.epub_web_view)).getLastEvaluatedJavascript();
    }

    private static boolean logged(String message) {
        // Matches the whole message exactly, so a log line with extra text does not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("API Test")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void openBook() throws Exception {
        // Each test starts from a fresh copy of the book and an activity opened from the data that
        // BookHelper builds for it.
        root = EpubBook.unzip(tmp.newFolder("book1")).getPath();
        viewer = open(BookHelper.toBookData(BookHelper.createBook("book1", root)));
    }

    @Test
    public void bookOpensAtItsFirstSpineItemAndThePagerFollowsTheBridge() throws Exception {
        // Opening the book stores its data unchanged, and the page view starts at the first spine
        // item, ch1.
        assertEquals(BookHelper.toBookData(BookHelper.createBook("book1", root)), stored());
        assertEquals("file://" + root + "/OEBPS/text/ch1.xhtml", shadowOf(webView(viewer, R.id.epub_web_view)).getLastLoadedUrl());

        SeekBar pager = (SeekBar) viewer.findViewById(R.id.seekbar_pager);
        TextView label = (TextView) viewer.findViewById(R.id.text_pager);
        // Until pagination is done the pager is disabled and shows the counting label.
        assertEquals("Counting pages…", label.getText().toString());
        assertFalse(pager.isEnabled());
        // Once ch1 is counted at 3 pages, the pagination view moves on to the next spine item.
        paginationBridge.onSpinePaginated("ch1", 3);
        assertEquals("file://" + root + "/OEBPS/text/ch2.xhtml", shadowOf(webView(viewer, R.id.pagination_web_view)).getLastLoadedUrl());
        // A total of 5 pages gives a seek bar max of 4 because progress counts from zero, and the
        // per-item counts are handed to the page script.
        paginationBridge.onPaginationDone(5, "[{\"idref\":\"ch1\",\"pages\":3},{\"idref\":\"ch2\",\"pages\":2}]");
        assertEquals("1 / 5", label.getText().toString());
        assertTrue(lastScript().contains("EpubPage.setSpinePages([{\"idref\":\"ch1\",\"pages\":3},{\"idref\":\"ch2\",\"pages\":2}])"));
        assertTrue(pager.isEnabled());
        assertEquals(4, pager.getMax());
        // Page 4 of 5 maps to progress 3 and the label "4 / 5", and the total is also kept in the
        // stored pagination cache.
        bridge.onPageChanged(4, "ch2", "epubcfi(/6/4!/4/2/1:0)", "The second chapter.");
        assertEquals(3, pager.getProgress());
        assertEquals("4 / 5", label.getText().toString());
        assertEquals(5, EpubViewerParamParser.parse(stored()).getPaginationCacheList().get(0).getTotalPage());
    }

    /** starts the TOC and bookmark host as the viewer asks, turns it, and picks a row of the list in container */
    private Intent pickInContents(int container, int row) {
        // The TOC button must start ContentsActivity for a result. The activity is recreated
        // before a row is picked, so its lists must survive that restart.
        viewer.findViewById(R.id.btn_toc).performClick();
        Intent request = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(ContentsActivity.class.getName(), request.getComponent().getClassName());
        ContentsActivity contents = Robolectric.buildActivity(ContentsActivity.class, request).setup().recreate().get();
        ListView list = (ListView) contents.findViewById(container).findViewById(android.R.id.list);
        // Clicking a row's own view must both set a result and finish the contents activity.
        list.getAdapter().getView(row, null, list).performClick();
        assertTrue(contents.isFinishing());
        // The result is handed to the viewer by hand with the original request, and this is what
        // makes the viewer act in the callers' assertions.
        shadowOf(viewer).receiveResult(request, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
        return shadowOf(contents).getResultIntent();
    }

    @Test
    public void nextAndPreviousChapterLoadTheNeighbouringSpineItem() {
        // onPrepareSpine loads the spine item named by its idref directly, in either direction.
        bridge.onPrepareSpine("ch2");
        assertEquals("file://" + root + "/OEBPS/text/ch2.xhtml", shadowOf(webView(viewer, R.id.epub_web_view)).getLastLoadedUrl());
        assertTrue(logged("onPrepareSpine, idref: ch2"));
        bridge.onPrepareSpine("ch1");
        assertEquals("file://" + root + "/OEBPS/text/ch1.xhtml", shadowOf(webView(viewer, R.id.epub_web_view)).getLastLoadedUrl());
    }

    @Test
    public void tableOfContentsEntryOpensItsHref() {
        // Row 1 is the second NCX entry: the result keeps the href's #part fragment, while the
        // page view loads the chapter file without it.
        Intent result = pickInContents(R.id.toc_container, 1);
        assertEquals("text/ch2.xhtml#part", result.getStringExtra("tocHref"));
        assertEquals("file://" + root + "/OEBPS/text/ch2.xhtml", shadowOf(webView(viewer, R.id.epub_web_view)).getLastLoadedUrl());
    }

    @Test
    public void bookmarkToggleAddsTheCurrentPageAndRemovesIt() throws Exception {
        // The bookmark button saves the page the script last reported, so this CFI becomes the
        // stored bookmark, numbered 1 as the first.
        bridge.onPageChanged(2, "ch1", "epubcfi(/6/2!/4/2/1:20)", "of the keyword book.");
        viewer.findViewById(R.id.btn_bookmark).performClick();
        EpubViewerParam stored = EpubViewerParamParser.parse(stored());
        assertEquals(1, stored.getBookmarkList().size());
        assertEquals("epubcfi(/6/2!/4/2/1:20)", stored.getBookmarkList().get(0).getCfi());
        assertTrue(logged("onObserver_AddBookMark, bookmarkId: 1"));
        assertTrue(viewer.findViewById(R.id.btn_bookmark).isSelected());

        // Picking the bookmark row returns its idref and makes the page script open the stored
        // CFI, quoted as a JSON string.
        Intent result = pickInContents(R.id.bookmark_container, 0);
        assertEquals("ch1", result.getStringExtra("bookmarkIdref"));
        assertTrue(shadowOf(webView(viewer, R.id.epub_web_view)).getLastEvaluatedJavascript()
                .contains("EpubPage.open(" + org.json.JSONObject.quote("epubcfi(/6/2!/4/2/1:20)") + ")"));

        // A second click on the same page removes the bookmark and clears the button's selected
        // state.
        viewer.findViewById(R.id.btn_bookmark).performClick();
        assertEquals(0, EpubViewerParamParser.parse(stored()).getBookmarkList().size());
        assertTrue(logged("onObserver_DeleteBookMark, bookmarkId: 1"));
        assertFalse(viewer.findViewById(R.id.btn_bookmark).isSelected());
    }

    @Test
    public void selectionIsSavedAsAHighlightThatReopensAndIsRemoved() throws Exception {
        View panel = viewer.findViewById(R.id.highlight_view);
        // The CRLF line break in the selected text is shown as ".. " in the panel, as the next
        // assertion reads.
        bridge.onTextSelected("the keyword\r\nbook", "ch1", "epubcfi(/6/2!/4/2,/1:8,/1:20)");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("the keyword.. book", ((TextView) viewer.findViewById(R.id.highlight_content)).getText().toString());
        ((TextView) viewer.findViewById(R.id.highlight_memo)).setText("remember this");
        // Colour and save are tapped through the window rather than clicked, so the panel's touch
        // handling is part of the test.
        tap(viewer.findViewById(R.id.color_blue));
        tap(viewer.findViewById(R.id.save_highlight));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        EpubViewerParam stored = EpubViewerParamParser.parse(stored());
        assertEquals(1, stored.getHighlightList().size());
        // Blue is stored with the alpha 80 first, #802979FF, but passed to the page script with
        // the alpha last, #2979FF80, after the highlight id 1.
        assertEquals("#802979FF", stored.getHighlightList().get(0).getColor());
        assertTrue(lastScript().contains(",1,\"#2979FF80\")"));
        assertEquals("remember this", stored.getHighlightList().get(0).getMemo());
        assertTrue(logged("onObserver_AddHighlight, highlightId: 1"));

        // Clicking highlight 1 in the page reopens the panel, filled from the stored memo.
        bridge.onHighlightClicked(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("remember this", ((TextView) viewer.findViewById(R.id.highlight_memo)).getText().toString());
        tap(viewer.findViewById(R.id.remove_highlight));
        // Removal asks for confirmation, so the positive button is pressed and the main looper
        // drained before the store is checked.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, EpubViewerParamParser.parse(stored()).getHighlightList().size());
        assertTrue(logged("onObserver_DeleteHighlight, highlightId: 1"));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void searchResultsFillTheListAndOpenTheirPlace() {
        ((TextView) viewer.findViewById(R.id.search_text)).setText("keyword");
        // Searching sends the typed text to the page script as a quoted string.
        viewer.findViewById(R.id.search_button).performClick();
        assertTrue(shadowOf(webView(viewer, R.id.epub_web_view)).getLastEvaluatedJavascript().contains("EpubPage.search(\"keyword\")"));

        // A result whose keyword differs from the current search is dropped, so only the first of
        // these two reports reaches the list.
        bridge.onSearchResult("{\"keyword\":\"keyword\",\"idref\":\"ch2\",\"result\":[{\"cfi\":\"epubcfi(/6/4!/4/2/1:4)\",\"offset\":4,\"surroundingText\":\"The keyword again\"}]}");
        bridge.onSearchResult("{\"keyword\":\"other\",\"idref\":\"ch2\",\"result\":[{\"cfi\":\"x\",\"offset\":0,\"surroundingText\":\"other\"}]}");
        bridge.onSearchComplete();
        assertTrue(logged("onSearchComplete"));
        ListView list = (ListView) viewer.findViewById(R.id.search_result_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The keyword again", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Choosing a result loads its chapter and hides the search container.
        list.performItemClick(null, 0, 0);
        assertEquals("file://" + root + "/OEBPS/text/ch2.xhtml", shadowOf(webView(viewer, R.id.epub_web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, viewer.findViewById(R.id.search_container).getVisibility());
    }

    @Test
    public void settingsAreAppliedSavedAndRestored() throws Exception {
        ((android.widget.Spinner) viewer.findViewById(R.id.spinner_theme)).setSelection(2);
        // One step up gives a stored size of 110. Theme position 2, set above, is stored as
        // "night" and shown as "Night".
        viewer.findViewById(R.id.font_size_up).performClick();
        ((android.widget.CompoundButton) viewer.findViewById(R.id.switch_curl_effect)).setChecked(true);
        ((android.widget.CompoundButton) viewer.findViewById(R.id.switch_orientation)).setChecked(false);
        viewer.findViewById(R.id.setting_apply).performClick();
        // With the orientation switch off, orientation 0 is requested, the value of
        // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, viewer.getRequestedOrientation());

        EpubViewerParam stored = EpubViewerParamParser.parse(stored());
        assertEquals("night", stored.getSetting().getTheme());
        assertEquals("110", stored.getSetting().getFontSize());
        assertTrue(stored.getSetting().isHasCurlEffect());
        assertFalse(stored.isVerticalOrientation());

        // Ten more steps from 110 end at 150, so the size stops there rather than reaching 210.
        for (int i = 0; i < 10; i++) {
            viewer.findViewById(R.id.font_size_up).performClick();
        }
        assertEquals("150", ((android.widget.Spinner) viewer.findViewById(R.id.spinner_font_size)).getSelectedItem());

        // Reopening from the stored data shows the applied 110, not the unapplied 150, along with
        // the other saved settings.
        WrapperEpubViewerActivity reopened = open(stored());
        assertEquals("Night", ((android.widget.Spinner) reopened.findViewById(R.id.spinner_theme)).getSelectedItem());
        assertEquals("110", ((android.widget.Spinner) reopened.findViewById(R.id.spinner_font_size)).getSelectedItem());
        assertTrue(((android.widget.CompoundButton) reopened.findViewById(R.id.switch_curl_effect)).isChecked());
        assertFalse(((android.widget.CompoundButton) reopened.findViewById(R.id.switch_orientation)).isChecked());
    }

    @Test
    public void textSelectionInThePageOpensTheHighlightPanel() {
        // Starting a floating action mode on the page view must by itself open the highlight
        // panel; the callback passed here does nothing.
        webView(viewer, R.id.epub_web_view).startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.highlight_view).getVisibility());
    }

    @Test
    public void withTheBarsShownTheEdgeOfThePageStillTurnsIt() {
        ((EpubViewerActivity) viewer).setActionVisibility(true);
        // With the bars shown, a tap on the page-next edge must still reach the page script.
        tap(viewer.findViewById(R.id.page_next));
        assertTrue(lastScript().contains("EpubPage.nextPage()"));
    }

    @Test
    public void navigationDocumentGivesOnlyTheEntriesOfItsTocNav() throws Exception {
        // A second book gets an EPUB 3 package whose nav document holds toc, landmarks and
        // page-list navs; only the single entry of the toc nav may reach the TOC list.
        File book = EpubBook.unzip(tmp.newFolder("book3"));
        Files.write(new File(book, "OEBPS/content.opf").toPath(), ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                + "<manifest><item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"ch1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"ch1\"/></spine></package>").getBytes("UTF-8"));
        Files.write(new File(book, "OEBPS/nav.xhtml").toPath(), ("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
                + "<nav epub:type=\"toc\"><ol><li><a href=\"text/ch1.xhtml\">Chapter One</a></li></ol></nav>"
                + "<nav epub:type=\"landmarks\"><ol><li><a epub:type=\"bodymatter\" href=\"text/ch1.xhtml\">Start</a></li></ol></nav>"
                + "<nav epub:type=\"page-list\"><ol><li><a href=\"text/ch1.xhtml#p1\">1</a></li></ol></nav></body></html>").getBytes("UTF-8"));
        ArrayList<TocItem> toc = webView(open(BookHelper.toBookData(BookHelper.createBook("book3", book.getPath()))), R.id.epub_web_view).getTocList();
        assertEquals(1, toc.size());
        assertEquals("Chapter One", toc.get(0).getText());
    }

    @Test
    public void landscapeStaysThroughTheRotationAndIsPaginatedAnew() throws Exception {
        // Pagination is completed first, so the "Counting pages…" label after rotation shows that
        // counting started again.
        paginationBridge.onPaginationDone(5, "[{\"idref\":\"ch1\",\"pages\":3},{\"idref\":\"ch2\",\"pages\":2}]");
        ((android.widget.CompoundButton) viewer.findViewById(R.id.switch_orientation)).setChecked(false);
        viewer.findViewById(R.id.setting_apply).performClick();
        Configuration landscape = new Configuration(viewer.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, and the requested landscape orientation, the
        // switch state and the stored setting must all carry through.
        WrapperEpubViewerActivity rotated = controller.configurationChange(landscape).get();
        assertEquals(0, rotated.getRequestedOrientation());
        assertFalse(((android.widget.CompoundButton) rotated.findViewById(R.id.switch_orientation)).isChecked());
        assertFalse(EpubViewerParamParser.parse(stored()).isVerticalOrientation());
        assertEquals("Counting pages…", ((TextView) rotated.findViewById(R.id.text_pager)).getText().toString());
    }
}
