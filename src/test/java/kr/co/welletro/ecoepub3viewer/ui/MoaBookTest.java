/*
 * Robolectric tests that run MainActivity against a library server, started as a separate Java
 * process, and check that DRM loans download, decrypt and open in the right viewer. The server is
 * started once for the class and stopped after it, and every test begins with a saved session
 * pointing at HOST. The helpers build on each other: shelf builds the activity and waits for the
 * loan list, position finds a row by its title, downloadAndOpen taps that row and answers the open
 * dialog, and started collects the viewer intent that the open task posts. Polling, row lookup and
 * dialog confirmation come from LibraryServiceTest.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import static kr.co.welletro.ecoepub3viewer.ui.LibraryServiceTest.HOST;
import static kr.co.welletro.ecoepub3viewer.ui.LibraryServiceTest.confirm;
import static kr.co.welletro.ecoepub3viewer.ui.LibraryServiceTest.row;
import static kr.co.welletro.ecoepub3viewer.ui.LibraryServiceTest.text;
import static kr.co.welletro.ecoepub3viewer.ui.LibraryServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import kr.co.welletro.eco_epub3_module.manager.BookManager;
import kr.co.welletro.eco_epub3_module.ui.PdfViewerActivity;
import kr.co.welletro.eco_epub3_module.util.EpubViewerParamParser;
import kr.co.welletro.ecoepub3viewer.R;
import kr.co.welletro.ecoepub3viewer.model.ShelfBook;
import kr.co.welletro.ecoepub3viewer.support.AuthStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MOA loans downloaded and opened from the library platform stand-in (stubs/server) with its example
 * data, through the moadrm native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MoaBookTest {

    static {
        // Retrofit answers on the main thread only on Android's VM, as the app expects
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Shared by startServer and stopServer, so it is null until the class setup has run.
     */
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server source file directly with the current JDK's java launcher, on port 8089
        // with the example TSV data. Both output streams are merged and discarded, so the child
        // process never blocks on a full pipe that nobody reads.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/LibraryServer.java",
                "8089", "stubs/server/library.tsv").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries a TCP connection up to 300 times, 100 ms apart, which allows about 30 seconds for
        // the server to start listening. The first successful connect ends the setup.
        for (int i = 0; i < 300; i++) {
            try {
                new Socket("127.0.0.1", 8089).close();
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // Reached only after all 300 connection attempts have failed.
        throw new AssertionError("the library platform stand-in did not start");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // waitFor makes the class wait until the process has really exited, so the server does not
        // outlive the test class.
        server.destroy();
        server.waitFor();
    }

    @Before
    public void logIn() {
        // Runs before every test, so a test that changes the session (as the first test does) does
        // not affect the next one.
        AuthStore.saveSession("reader1", "secret1", "LIB001", HOST, true);
    }

    /**
     * setup() takes the activity through create, start and resume. The wait then holds the test
     * until the shelf adapter reports exactly four items, so callers only ever see a fully loaded
     * loan list.
     */
    static MainActivity shelf(Intent intent) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.rvShelfBooks)).getAdapter().getItemCount() == 4;
            }
        });
        return main;
    }

    /**
     * Scans the rows from the top until the title matches, so the title must be on the shelf. Each
     * index is looked up through the laid-out list row helper.
     */
    static int position(MainActivity main, String title) {
        int i = 0;
        while (!text(row(main, i), R.id.tvTitle).equals(title)) {
            i++;
        }
        return i;
    }

    /** taps the cover of a loan, waits for its download and answers yes to the open question */
    static void downloadAndOpen(final MainActivity main, String title) throws Exception {
        // Checks the state before the tap: the inactive curtain is visible because the loan is not
        // downloaded yet.
        final int position = position(main, title);
        assertEquals(View.VISIBLE, row(main, position).findViewById(R.id.viewInactiveCurtain).getVisibility());
        row(main, position).findViewById(R.id.vgCoverContainer).performClick();
        // The open question only appears after the download finishes, so once it shows, the row
        // must show the finished state: the curtain is gone and the progress bar is at 100 and
        // hidden.
        waitForOpenQuestion(main);
        assertEquals(View.GONE, row(main, position).findViewById(R.id.viewInactiveCurtain).getVisibility());
        ContentLoadingProgressBar progress = (ContentLoadingProgressBar) row(main, position).findViewById(R.id.clpbProgress);
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        confirm();
    }

    /**
     * Any dialog that is still showing counts, so a test must dismiss the previous question (with
     * confirm) before waiting for the next one.
     */
    static void waitForOpenQuestion(final MainActivity main) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
    }

    /** the activity the open task started, from its own thread */
    static Intent started(final MainActivity main) throws Exception {
        // A one-element array lets the anonymous Callable keep a found intent between polls. The
        // ternary keeps the first hit, because getNextStartedActivity removes the intent it
        // returns from Robolectric's queue, and a later poll would give null.
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = started[0] != null ? started[0] : shadowOf(main.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void moaLoanDownloadsWithProgressAndAnUnknownLoanKeyFails() throws Exception {
        final MainActivity main = shelf(new Intent());
        // Points the saved session at port 9 on the loopback address, so this first tap's download
        // fails and the failure toast must appear.
        AuthStore.saveSession("reader1", "secret1", "LIB001", "http://127.0.0.1:9/", false);
        row(main, position(main, "A MOA Book")).findViewById(R.id.vgCoverContainer).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(main.getString(R.string.msg_download_book_failed));
            }
        });
        // Clears the recorded toasts, so the failure check at the end of the test cannot pass on
        // the toast from this first attempt.
        ShadowToast.reset();
        // Restores the working server address before the successful download.
        AuthStore.saveSession("reader1", "secret1", "LIB001", HOST, false);
        downloadAndOpen(main, "A MOA Book");
        ShelfBook book = null;
        // Keeps the last book whose loan key is LK0003. getLoanKey must be non-null for every book
        // on the shelf for this loop to finish.
        for (ShelfBook item : main.mShelfBooks) {
            book = item.getLoanKey().equals("LK0003") ? item : book;
        }
        assertTrue(BookManager.isBookDownloaded(main, book.getId()));

        // Builds a loan that the server does not know. Its fields are filled so that the row can
        // bind, and its loan key is the only part the download depends on.
        ShelfBook unknown = new ShelfBook();
        unknown.setId("unknown");
        unknown.setTitle("Nobody's Loan");
        unknown.setAuthor("");
        unknown.setPublisher("");
        unknown.setLoanKey("NO-SUCH-LOAN");
        unknown.setReturnDate("2026-12-31 23:59:59");
        unknown.setFileType("EPUB");
        unknown.setDrmType("EC");
        main.mShelfBooks.add(unknown);
        main.mShelfBookAdapter.notifyDataSetChanged();
        // The new loan is the last item, so its row is at size() - 1 after the adapter has been
        // told about it.
        row(main, main.mShelfBooks.size() - 1).findViewById(R.id.vgCoverContainer).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(main.getString(R.string.msg_download_book_failed));
            }
        });
    }

    @Test
    public void openedMoaBooksAreDecryptedForTheEpubAndPdfViewers() throws Exception {
        final MainActivity main = shelf(new Intent());
        downloadAndOpen(main, "A MOA Book");
        // The viewer intent arrives from the open task's own thread, so started polls for it
        // instead of reading it once.
        Intent viewer = started(main);
        assertEquals(WrapperEpubViewerActivity.class.getName(), viewer.getComponent().getClassName());
        String root = EpubViewerParamParser.parse(viewer.getStringExtra("EPUB_BOOK_DATA")).getBookRootPath();
        // Reads the chapter from the unpacked book root. An XML prolog plus the sentence from the
        // example data shows that the file on disk is the decrypted text.
        String chapter = new String(Files.readAllBytes(new File(root, "OEBPS/text/ch1.xhtml").toPath()), "UTF-8");
        assertTrue(chapter.startsWith("<?xml") && chapter.contains("This chapter came through the MOA DRM."));
        // Waits for the loading overlay to close, so the first open has finished before the second
        // loan is downloaded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.fl_loading_container).getVisibility() == View.GONE;
            }
        });

        downloadAndOpen(main, "A MOA Paper");
        Intent pdf = started(main);
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF is handed to the viewer as a file path, and its bytes must begin with the PDF
        // header, which shows that they were written decrypted.
        assertTrue(pdf.getStringExtra("INTENT_FILE_PATH").endsWith("/paper.pdf"));
        assertTrue(new String(Files.readAllBytes(new File(pdf.getStringExtra("INTENT_FILE_PATH")).toPath()), "ISO-8859-1").startsWith("%PDF-"));
        // An activity that stays unfinished after setup() has accepted the path and the file.
        PdfViewerActivity reader = Robolectric.buildActivity(PdfViewerActivity.class, pdf).setup().get();
        assertTrue(!reader.isFinishing());
    }

    /** the shelf opens the linked loan only when its row is on screen at the first layout */
    @Test
    @Config(qualifiers = "h1000dp")
    public void linkWithTheLoanKeyDownloadsAndOpensTheBook() throws Exception {
        // Logs out first, so the credentials and the server address can only come from the link.
        AuthStore.clearSession();
        // HOST is encoded because it is itself a URL placed inside the query string of the link.
        Uri link = Uri.parse("eco-viewer://open?contentFileType=EPUB&loanKey=LK0003&contentKey=CK0003&libraryCode=LIB001"
                + "&libraryName=Seoul&url=" + Uri.encode(HOST) + "&userId=reader1&password=secret1");
        final MainActivity main = shelf(new Intent(Intent.ACTION_VIEW, link));
        // mDeferredLoanKey is cleared once the shelf takes up the linked loan, and only after that
        // does the download lead to the open question.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.mDeferredLoanKey == null;
            }
        });
        waitForOpenQuestion(main);
        confirm();
        assertEquals(WrapperEpubViewerActivity.class.getName(), started(main).getComponent().getClassName());
    }
}
