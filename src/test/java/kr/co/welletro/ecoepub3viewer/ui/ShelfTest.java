/*
 * Robolectric tests of the shelf for local books: the intro hand-off, the list and grid layouts,
 * adding EPUB and PDF files through the file browser, keeping books after a restart, deleting them
 * and opening them in the EPUB and PDF viewers. Before each test, storage writes an EPUB built in
 * memory, a two-page PDF and a text file into the Books folder of external storage, grants read
 * permission and logs out. A restart is simulated by taking the saved controller through pause,
 * stop and destroy, then calling start again. Rows are only reachable after shelf or laidOut lays
 * the RecyclerView out at a fixed 480 by 800 pixels.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.welletro.eco_epub3_module.dao.DatabaseHelper;
import kr.co.welletro.eco_epub3_module.ui.PdfViewerActivity;
import kr.co.welletro.eco_epub3_module.util.EpubViewerParamParser;
import kr.co.welletro.ecoepub3viewer.R;
import kr.co.welletro.ecoepub3viewer.model.ShelfBook;
import kr.co.welletro.ecoepub3viewer.support.AuthStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    /**
     * Base64 text that epub() decodes with java.util.Base64 into the bytes of the OEBPS/cover.png
     * entry.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
    /**
     * A minimal PDF whose catalog points to a page tree with two page objects. The PDFDocument
     * reader counts "/Type /Page" only when no letter follows it, so the "/Type /Pages" tree
     * object is skipped and the count is 2.
     */
    static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    /**
     * The Books folder under external storage, refilled by storage before each test.
     */
    private File books;
    /**
     * Kept so that a test can destroy the activity and build a new one to check what survives a
     * restart.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** an EPUB with title, author, publisher and cover, as a library would ship it */
    static byte[] epub() throws Exception {
        // The container points to OEBPS/content.opf. The cover meta names the manifest item
        // "cover", whose href cover.png resolves against the OPF folder to the OEBPS/cover.png
        // entry that is written after the loop.
        String[][] files = {
            {"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
            {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>A Local Book</dc:title><dc:creator>Hong Gildong</dc:creator>"
                + "<dc:publisher>Welletro Press</dc:publisher><dc:identifier id=\"id\">local-1</dc:identifier><meta name=\"cover\" content=\"cover\"/></metadata>"
                + "<manifest><item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/><item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/></spine></package>"},
            {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint></navMap></ncx>"},
            {"OEBPS/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head><body><p>Hello.</p></body></html>"},
        };
        // The archive is built in memory and returned as bytes, so the same content can be written
        // to any path.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String[] file : files) {
            zip.putNextEntry(new ZipEntry(file[0]));
            zip.write(file[1].getBytes("UTF-8"));
        }
        zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
        zip.write(java.util.Base64.getDecoder().decode(PNG));
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Creates the missing parent folders and replaces any existing file. It returns the file so
     * that a call can be passed straight to addBook.
     */
    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Runs the tasks queued on the main looper, such as work that a dialog button posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition only returns holders for bound rows, so the list is
     * measured and laid out at exactly 480 by 800 pixels first. Rows that fall below 800 pixels
     * would still give null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private RecyclerView shelf() {
        return laidOut((RecyclerView) main.findViewById(R.id.rvShelfBooks));
    }

    /**
     * Lays the list out again on every call, because a click in the browser replaces the adapter
     * contents.
     */
    private static String name(RecyclerView files, int position) {
        return ((TextView) laidOut(files).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_file_name)).getText().toString();
    }

    private View row(int position) {
        return shelf().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * SwipeRefreshLayout offers no public way to fire its listener, so the private mListener field
     * is read by reflection and onRefresh is called directly, without the swipe gesture or the
     * spinner.
     */
    private void refresh() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.srlShelfBookContainer))).onRefresh();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** asks for a local book, and picks the file as the file browser returns it */
    private void addBook(File file) {
        // receiveResult delivers the path to the activity's onActivityResult as if the browser had
        // returned it. The file is never checked here, which lets a test pass a path that does not
        // exist.
        Intent request = openFileBrowser();
        shadowOf(main).receiveResult(request, android.app.Activity.RESULT_OK,
                new Intent().putExtra(FileBrowserActivity.INTENT_RESULT_FILE_PATH, file.getPath()));
    }

    /** the "my files" entry of the shelf, which starts the file browser */
    private Intent openFileBrowser() {
        ((android.view.ViewGroup) main.findViewById(R.id.tvLogin).getParent()).getChildAt(1).performClick();
        // The "my files" entry is the second child of the login text's parent. The returned
        // request carries the request code that receiveResult needs to match.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Before
    public void storage() throws Exception {
        // Robolectric's external storage folder. Rewriting the files before each test means no
        // test depends on another test's changes.
        File root = Environment.getExternalStorageDirectory();
        books = new File(root, "Books");
        write(new File(books, "local.epub"), epub());
        write(new File(books, "doc.pdf"), PDF.getBytes("ISO-8859-1"));
        write(new File(books, "notes.txt"), "not a book".getBytes());
        // Without this permission the app could not read the files placed in external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Starts each test with no saved session, so the shelf only holds the books that the test
        // adds.
        AuthStore.clearSession();
    }

    @Test
    @Config(qualifiers = "w360dp")
    public void introLeadsToAnEmptyShelfWhoseLayoutSwitchesAndReloads() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Advances the main looper clock by one second, so the intro's delayed hand-off to
        // MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        start();
        assertEquals(34, main.getApplicationInfo().targetSdkVersion);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmptyShelf).getVisibility());
        View grid = main.findViewById(R.id.rbShelfTypeGrid);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // At the narrow w360dp width, the grid button's right edge must still end inside the
        // window.
        assertTrue(at[0] + grid.getWidth() < main.getWindow().getDecorView().getWidth());
        main.findViewById(R.id.rbShelfTypeGrid).performClick();
        assertTrue(shelf().getLayoutManager() instanceof GridLayoutManager);
        main.findViewById(R.id.rbShelfTypeList).performClick();
        assertTrue(!(shelf().getLayoutManager() instanceof GridLayoutManager));

        // Adds the PDF and restarts, so the count of 1 comes from saved data rather than memory.
        addBook(new File(books, "doc.pdf"));
        controller.pause().stop().destroy();
        start();
        assertEquals(1, shelf().getAdapter().getItemCount());
        // A refresh must not add the saved book a second time, so the count stays at 1 and the
        // empty text and loading overlay stay hidden.
        refresh();
        assertEquals(1, shelf().getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.tvEmptyShelf).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_loading_container).getVisibility());
    }

    @Test
    public void fileBrowserAddsEpubAndPdfBooksThatStayAfterARestart() throws Exception {
        start();
        Intent request = openFileBrowser();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, request).setup().get();
        RecyclerView files = (RecyclerView) browser.findViewById(R.id.rv_files);
        // Finds the Books folder in the root listing, whose order is not fixed.
        int folder = 0;
        while (!name(files, folder).equals("Books")) {
            folder++;
        }
        files.findViewHolderForAdapterPosition(folder).itemView.performClick();
        // Three files are in Books but only three items are listed: ".." plus the EPUB and the
        // PDF. This means notes.txt is filtered out.
        assertEquals(3, laidOut(files).getAdapter().getItemCount());
        assertEquals("..", name(files, 0));
        // The two books can come in either order. 3 - epub gives the other index: 1 becomes 2 and
        // 2 becomes 1.
        int epub = name(files, 1).endsWith(".epub") ? 1 : 2;
        assertTrue(name(files, 3 - epub).equals("doc.pdf"));
        // Going up with ".." must bring back the root listing with Books at the same index.
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Books", name(files, folder));
        files.findViewHolderForAdapterPosition(folder).itemView.performClick();
        // The listing changed when the folder opened, so it is laid out again before the EPUB row
        // is clicked.
        laidOut(files).findViewHolderForAdapterPosition(epub).itemView.performClick();
        assertTrue(browser.isFinishing());
        // Hands the browser's own result code and intent back to the shelf, just as the framework
        // would when the browser finishes.
        shadowOf(main).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        addBook(new File(books, "doc.pdf"));
        assertEquals(2, shelf().getAdapter().getItemCount());
        assertEquals("A Local Book", ((TextView) row(0).findViewById(R.id.tvTitle)).getText().toString());
        // The creator's two words come back swapped and joined by a comma, followed by " / " and
        // the publisher from the OPF.
        assertEquals("Gildong, Hong / Welletro Press", ((TextView) row(0).findViewById(R.id.tvAuthorPublisher)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivCoverImage).getVisibility());
        assertEquals("doc.pdf", ((TextView) row(1).findViewById(R.id.tvTitle)).getText().toString());

        // A path to a file that does not exist must give the failure toast.
        addBook(new File(books, "missing.epub"));
        assertEquals(main.getString(R.string.msg_open_local_book_failed), ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        start();
        // After the restart, both books must still be on the shelf, and a refresh must not
        // duplicate them.
        refresh();
        assertEquals(2, shelf().getAdapter().getItemCount());
    }

    @Test
    public void fileThatIsNotAZipIsRefusedWithAToast() throws Exception {
        start();
        // The file has an .epub name but is plain text, so opening it as a ZIP fails, the toast
        // appears and nothing is added.
        addBook(write(new File(books, "notes.epub"), "not a book".getBytes()));
        assertEquals(main.getString(R.string.msg_open_local_book_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shelf().getAdapter().getItemCount());
    }

    @Test
    public void bookWithoutACoverShowsItsTitleOnTheCoverInTheListAndTheGrid() throws Exception {
        start();
        addBook(new File(books, "doc.pdf"));
        // The PDF has no cover image, so its file name is shown as text on the cover, in the list
        // and again after switching to the grid.
        assertEquals("doc.pdf", ((TextView) row(0).findViewById(R.id.tvCoverText)).getText().toString());
        main.findViewById(R.id.rbShelfTypeGrid).performClick();
        assertEquals("doc.pdf", ((TextView) row(0).findViewById(R.id.tvCoverText)).getText().toString());
    }

    @Test
    public void localBookIsDeletedAfterTheConfirmation() throws Exception {
        start();
        addBook(new File(books, "doc.pdf"));
        row(0).findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button posted, which removes the row and shows the empty
        // text.
        idle();
        assertEquals(0, shelf().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmptyShelf).getVisibility());

        // A restart followed by a refresh must not bring the deleted book back.
        controller.pause().stop().destroy();
        start();
        refresh();
        assertEquals(0, shelf().getAdapter().getItemCount());
    }

    @Test
    public void localEpubOpensInTheViewer() throws Exception {
        start();
        addBook(new File(books, "local.epub"));
        row(0).findViewById(R.id.vgCoverContainer).performClick();

        // A local EPUB opens without a background wait, so the viewer intent is already queued
        // right after the click.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(WrapperEpubViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The unpack folder is filesDir/Books/ followed by the hash of the file's path, so the
        // same file always unpacks to the same place.
        String contentId = AuthStore.hash(new File(books, "local.epub").getPath());
        String root = EpubViewerParamParser.parse(viewer.getStringExtra("EPUB_BOOK_DATA")).getBookRootPath();
        assertEquals(new File(main.getFilesDir(), "Books/" + contentId).getPath(), root);
        assertTrue(new File(root, "OEBPS/ch1.xhtml").exists());
        assertEquals(View.GONE, main.findViewById(R.id.fl_loading_container).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.clpbProgress).getVisibility());

        // Setting up the viewer stores the book data under the content id, and DatabaseHelper must
        // return exactly the extra that was passed.
        Robolectric.buildActivity(WrapperEpubViewerActivity.class, viewer).setup();
        assertEquals(viewer.getStringExtra("EPUB_BOOK_DATA"), new DatabaseHelper(main).getBookDataById(contentId));
        // Book data that cannot be parsed makes the viewer finish during create.
        assertTrue(Robolectric.buildActivity(WrapperEpubViewerActivity.class, new Intent().putExtra("EPUB_BOOK_DATA", "not book data")).create().get().isFinishing());

        // A local book whose path is already an unpacked folder. Opening it must pass that folder
        // as the root without unpacking again.
        ShelfBook unpacked = new ShelfBook();
        unpacked.setId("unpacked");
        unpacked.setTitle("An Unpacked Book");
        unpacked.setAuthor("");
        unpacked.setPublisher("");
        unpacked.setFilePath(root);
        unpacked.setFileType("EPUB");
        unpacked.setDrmType("");
        unpacked.setLocal(true);
        main.mShelfBooks.add(unpacked);
        main.mShelfBookAdapter.notifyDataSetChanged();
        row(1).findViewById(R.id.vgCoverContainer).performClick();
        assertEquals(root, EpubViewerParamParser.parse(shadowOf(main).getNextStartedActivity().getStringExtra("EPUB_BOOK_DATA")).getBookRootPath());
    }

    @Test
    public void localPdfOpensInThePdfViewerAndBackTwiceClosesIt() throws Exception {
        start();
        addBook(new File(books, "doc.pdf"));
        row(0).findViewById(R.id.vgCoverContainer).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), intent.getComponent().getClassName());

        PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        boolean opened = false;
        // The PDF viewer reports a successful open in the PlugPDF log. Any one matching entry is
        // enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlugPDF")) {
            opened |= item.msg.equals("[INFO] Open SUCCESS");
        }
        assertTrue(opened);
        // The first LicenseEx entry must be the invalid-license message.
        assertEquals("Invalid License", ShadowLog.getLogsForTag("LicenseEx").get(0).msg);
        // The first back press only shows the close hint and keeps the viewer open. The second
        // back press finishes it.
        pdf.onBackPressed();
        assertTrue(!pdf.isFinishing());
        assertEquals(pdf.getString(R.string.press_back_to_close_viewer), ShadowToast.getTextOfLatestToast());
        pdf.onBackPressed();
        assertTrue(pdf.isFinishing());
    }
}
