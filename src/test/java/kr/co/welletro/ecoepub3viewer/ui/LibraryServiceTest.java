/*
 * Drives the shelf app's library features through Robolectric against a MockWebServer bound to the
 * address that HOST names. The features tested are library search, login, loan listing, return,
 * extension, logout and deep-link opening. Each test fills answers with response bodies keyed by
 * request path. The dispatcher serves those bodies, serves a PNG for any /cover/ path, and returns
 * 404 otherwise. Requests are asynchronous, so tests poll with waitUntil, which drains the main
 * looper between checks. The request helper then pops recorded requests in arrival order to check
 * their queries. AuthStore is cleared before each test because its session carries over from one
 * test to the next.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.co.welletro.ecoepub3viewer.R;
import kr.co.welletro.ecoepub3viewer.support.AuthStore;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The library service of the shelf, against the test's own answers on the app's default endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryServiceTest {

    static {
        // Retrofit answers on the main thread only on Android's VM, as the app expects
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * startServer binds exactly this address and port, and the cover URLs built by loan point back
     * at it, so all three must stay in agreement.
     */
    static final String HOST = "http://127.0.0.1:8089/";
    /**
     * The success result object. ResultCode "Y" marks success, while refusal uses "N".
     */
    static final String OK = "{\"ResultCode\":\"Y\",\"ResultMessage\":\"OK\",\"DebugMessage\":\"\"}";

    /**
     * A fresh server is created and started before each test and shut down after it.
     */
    MockWebServer server;
    /** the answer to each path; paths without one get 404 */
    final Map<String, String> answers = new HashMap<String, String>();
    /** the search screen's first search, for all libraries, is answered after a search by name has been sent */
    final CountDownLatch searchedByName = new CountDownLatch(1);

    /**
     * Wraps contents in the response envelope with a successful result, for example answer("{}")
     * gives {"Result":{...Y...},"Contents":{}}.
     */
    static String answer(String contents) {
        return "{\"Result\":" + OK + ",\"Contents\":" + contents + "}";
    }

    /**
     * The message is inserted without escaping, so it must not contain double quotes or
     * backslashes. The app is expected to show it as a toast.
     */
    static String refusal(String message) {
        return "{\"Result\":{\"ResultCode\":\"N\",\"ResultMessage\":\"" + message + "\",\"DebugMessage\":\"\"},\"Contents\":{}}";
    }

    /**
     * LendingIdx is always "I" followed by the content key, for example CK1 gives ICK1, which the
     * extension test expects in its query. The cover URL is HOST plus cover/ plus the content key.
     */
    static String loan(String loanKey, String contentKey, String title, String returnDate, String extendable, String ownerCode) {
        return "{\"LoanKey\":\"" + loanKey + "\",\"ContentKey\":\"" + contentKey + "\",\"LendingIdx\":\"I" + contentKey
                + "\",\"ReturnPlanDate\":\"" + returnDate + "\",\"LoanExtendsAvailableYn\":\"" + extendable + "\",\"ContentTitle\":\"" + title
                + "\",\"ContentAuthor\":\"Kim Minsu\",\"ContentPublisher\":\"Welletro Press\",\"ContentFileType\":\"EPUB\",\"OwnerCode\":\""
                + ownerCode + "\",\"ContentCoverUrl\":\"" + HOST + "cover/" + contentKey + "\"}";
    }

    /**
     * Joins the loans with commas and sets TotalCount to the number of arguments. For example, two
     * loans give [a,b] with TotalCount 2, and no arguments give an empty list with count 0.
     */
    static String loans(String... loans) {
        StringBuilder list = new StringBuilder();
        for (String loan : loans) {
            list.append(list.length() == 0 ? "" : ",").append(loan);
        }
        return answer("{\"ContentDataList\":[" + list + "],\"TotalCount\":" + loans.length + "}");
    }

    @Before
    public void startServer() throws Exception {
        // Without this a session saved by an earlier test would leak into this one.
        AuthStore.clearSession();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Answers are keyed by the bare path, so the query is stripped before lookup.
                String path = request.getPath().replaceAll("\\?.*", "");
                // "libKeyword=&" is the search with an empty keyword, meaning all libraries. It is
                // held for up to 5 seconds until a search by name has arrived. The empty case must
                // be tested first, because its path also contains "libKeyword=". An interrupted
                // wait simply goes on to answer.
                if (request.getPath().contains("libKeyword=&")) {
                    try {
                        searchedByName.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                } else if (request.getPath().contains("libKeyword=")) {
                    searchedByName.countDown();
                }
                // Any path under /cover/ gets the PNG from ShelfTest, whatever the content key.
                if (path.startsWith("/cover/")) {
                    return new MockResponse().setHeader("Content-Type", "image/png")
                            .setBody(new okio.Buffer().write(java.util.Base64.getDecoder().decode(ShelfTest.PNG)));
                }
                String body = answers.get(path);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8089);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times, draining the main looper and sleeping 10 ms each time, which gives
     * about 5 seconds in all. The final assertion re-evaluates the condition, so a timeout fails
     * the test.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** the next request to path, with its query */
    RecordedRequest request(String path) throws Exception {
        // Requests that do not match are consumed and dropped, so calls must come in the order the
        // app sends requests. Each wait lasts up to 5 seconds, and a 5-second gap with no request
        // ends the search with an AssertionError.
        for (RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS); request != null; request = server.takeRequest(5, TimeUnit.SECONDS)) {
            if (request.getPath().startsWith(path)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /**
     * Clicks the positive button of the most recent dialog, then idles the looper so the work the
     * click posts runs before the test continues.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the list at 480 by 1600, because a RecyclerView has no view holders
     * until it is laid out. Positions outside the laid-out area still return null.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Lays the shelf out afresh on every call, so rows changed by an adapter update are bound
     * again before they are read.
     */
    static View row(MainActivity main, int position) {
        return laidOut((RecyclerView) main.findViewById(R.id.rvShelfBooks)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the shelf of reader1, logged in at this server */
    MainActivity loggedInShelf(String loanState) throws Exception {
        // The session and the loan answer must be in place before the activity is built, because
        // MainActivity reads both while starting. The method returns only after the loading
        // overlay is gone.
        AuthStore.saveSession("reader1", "secret1", "LIB001", HOST, true);
        answers.put("/ebookPlatform/Homepage/LoanState.do", loanState);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.fl_loading_container).getVisibility() == View.GONE;
            }
        });
        return main;
    }

    @Test
    public void librarySearchListsMatchesByNameAndOpensTheLogin() throws Exception {
        answers.put("/EcmsWebService_SND/ecms/eps/b2bLibList.do", answer("{\"LibraryList\":["
                + "{\"LibCode\":\"LIB003\",\"LibName\":\"Seoul Children's Library\",\"loginType\":\"1\",\"B2BHost\":\"" + HOST + "\"},"
                + "{\"LibCode\":\"LIB001\",\"LibName\":\"Seoul Central Library\",\"loginType\":\"0\",\"B2BHost\":\"" + HOST + "\"}]}"));
        final SearchLibraryActivity search = Robolectric.buildActivity(SearchLibraryActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.rvSearchedLibraries);
        ((TextView) search.findViewById(R.id.etSearchBox)).setText("seoul");
        ((ViewGroup) search.findViewById(R.id.etSearchBox).getParent()).getChildAt(2).performClick();
        assertTrue(request("/EcmsWebService_SND/ecms/eps/b2bLibList.do?libKeyword=seoul").getPath().contains("libKeyword=seoul"));
        // The held all-libraries search is answered only after the name search has gone out. The
        // short sleep and second count check make sure its late answer leaves the list at the same
        // two entries.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // LIB001 is listed second in the answer but shows at position 0, so the list does not keep
        // the server's order.
        assertEquals("Seoul Central Library", text(laidOut(list).findViewHolderForAdapterPosition(0).itemView, R.id.tvLibraryName));

        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm();
        Intent login = shadowOf(search).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LIB001", login.getStringExtra("INTENT_LIBRARY_CODE"));
        // Confirming the library stores its host in AuthStore before LoginActivity opens with its
        // code.
        assertEquals(HOST, AuthStore.getLibraryHost());

        answers.put("/EcmsWebService_SND/ecms/eps/b2bLibList.do", answer("{\"LibraryList\":[]}"));
        // A new search screen runs its initial all-libraries search, and the empty list must
        // produce the warning toast.
        final SearchLibraryActivity none = Robolectric.buildActivity(SearchLibraryActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return none.getString(R.string.msg_warn_no_library).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void loginChecksTheInputSavesTheSessionAndTheShelfShowsTheLoans() throws Exception {
        AuthStore.saveCredentials("LIB001", "Seoul Central Library", HOST);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("INTENT_LIBRARY_CODE", "LIB001").putExtra("INTENT_LIBRARY_NAME", "Seoul Central Library")
                .putExtra("INTENT_LIBRARY_URL", HOST).putExtra("INTENT_LOGIN_TYPE", "0")).setup().get();
        login.onLoginClick(null);
        assertEquals(login.getString(R.string.msg_input_user_id), ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.et_userId)).setText("reader1");
        login.onLoginClick(null);
        assertEquals(login.getString(R.string.msg_input_password), ShadowToast.getTextOfLatestToast());
        // Missing input is rejected locally, so no request reaches the server.
        assertEquals(0, server.getRequestCount());

        ((TextView) login.findViewById(R.id.et_password)).setText("wrong");
        // Login.do has no answer yet, so the server returns 404, which the app reports as a
        // network error.
        login.onLoginClick(null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.getString(R.string.msg_login_network_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, login.findViewById(R.id.fl_loading_container).getVisibility());
        // Consumes the failed request so the next request() call finds the refused attempt.
        request("/ebookPlatform/Homepage/Login.do");

        answers.put("/ebookPlatform/Homepage/Login.do", refusal("The id or password is wrong."));
        ((TextView) login.findViewById(R.id.et_password)).setText("wrong");
        login.onLoginClick(null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "The id or password is wrong.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(!AuthStore.isLoggedIn());
        assertTrue(request("/ebookPlatform/Homepage/Login.do").getPath().contains("userPw=wrong"));

        answers.put("/ebookPlatform/Homepage/Login.do", answer("{\"UserKey\":\"reader1\"}"));
        ((TextView) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.cb_persist_login).performClick();
        login.onLoginClick(null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The query carries the password in userPw and also in userName.
        assertTrue(request("/ebookPlatform/Homepage/Login.do").getPath().contains("userId=reader1&userName=secret1&userPw=secret1&userLibCode=LIB001"));
        assertTrue(AuthStore.isLoggedIn());
        // The stored session preference must differ from the plain password.
        assertTrue(!"secret1".equals(kr.co.welletro.ecoepub3viewer.support.PrefsStore.getPref(R.string.preference_key_account_user_session)));

        answers.put("/ebookPlatform/Homepage/LoanState.do", loans(loan("LK1", "CK21", "The First Book", "2026-12-31 23:59:59", "Y", ""),
                loan("LK2", "CK22", "Second Stories", "2026-12-24 23:59:59", "N", "")));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.logout), ((TextView) main.findViewById(R.id.tvLogin)).getText().toString());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.rvShelfBooks)).getAdapter().getItemCount() == 2;
            }
        });
        assertTrue(request("/ebookPlatform/Homepage/LoanState.do").getPath().contains("userKey=reader1"));
        View first = row(main, 0);
        assertEquals("The First Book", text(first, R.id.tvTitle));
        assertEquals("Kim Minsu / Welletro Press", text(first, R.id.tvAuthorPublisher));
        // The status shows only the date part of ReturnPlanDate, without the time.
        assertEquals(main.getString(R.string.return_date) + " : 2026-12-31", text(first, R.id.tvStatus));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvReturn).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvExtend).getVisibility());
        // LoanExtendsAvailableYn "N" hides the extend button, while "Y" on row 0 shows it.
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.tvExtend).getVisibility());
        // The prefix matches either cover, CK21 or CK22, whichever arrives first.
        assertTrue(request("/cover/CK2").getPath().startsWith("/cover/CK2"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.ImageView) row(main, 0).findViewById(R.id.ivCoverImage)).getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.ivCoverImage).getVisibility());
    }

    @Test
    public void returnedLoanLeavesTheShelfAndARefusalShowsTheMessage() throws Exception {
        final MainActivity main = loggedInShelf(loans(loan("LK1", "CK1", "The First Book", "2026-12-31 23:59:59", "Y", ""),
                loan("LK2", "CK2", "Second Stories", "2026-12-24 23:59:59", "N", "")));
        answers.put("/ebookPlatform/Homepage/Return.do", refusal("There is no such loan."));
        row(main, 1).findViewById(R.id.tvReturn).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "There is no such loan.".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        answers.put("/ebookPlatform/Homepage/Return.do", answer("{}"));
        row(main, 0).findViewById(R.id.tvReturn).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.rvShelfBooks)).getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(main.getString(R.string.msg_return_book_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("Second Stories", text(row(main, 0), R.id.tvTitle));
    }

    @Test
    public void extendedLoanReloadsWithItsNewDateAndARefusalShowsTheMessage() throws Exception {
        final MainActivity main = loggedInShelf(loans(loan("LK1", "CK1", "The First Book", "2026-12-31 23:59:59", "Y", "")));
        answers.put("/ebookPlatform/Homepage/Extension.do", refusal("This loan can't be extended."));
        row(main, 0).findViewById(R.id.tvExtend).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "This loan can't be extended.".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        answers.put("/ebookPlatform/Homepage/Extension.do", answer("{}"));
        answers.put("/ebookPlatform/Homepage/LoanState.do", loans(loan("LK1", "CK1", "The First Book", "2027-01-07 23:59:59", "N", "")));
        row(main, 0).findViewById(R.id.tvExtend).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.rvShelfBooks)).getAdapter().getItemCount() == 1
                        && text(row(main, 0), R.id.tvStatus).endsWith("2027-01-07");
            }
        });
        // lendingIdx is the "I" followed by the content key that loan() builds.
        assertTrue(request("/ebookPlatform/Homepage/Extension.do").getPath().contains("contentKey=CK1&userId=reader1&lendingIdx=ICK1"));
    }

    @Test
    public void logoutClearsTheSessionAndKeepsTheLocalBooks() throws Exception {
        File pdf = new File(android.os.Environment.getExternalStorageDirectory(), "doc.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        out.write(ShelfTest.PDF.getBytes("ISO-8859-1"));
        out.close();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(R.id.tvLogin).getParent()).getChildAt(1).performClick();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(FileBrowserActivity.INTENT_RESULT_FILE_PATH, pdf.getPath()));
        // The first activity is torn down so the next shelf starts fresh and must list the PDF
        // again, next to the loan.
        controller.pause().stop().destroy();

        final MainActivity main = loggedInShelf(loans(loan("LK1", "CK1", "The First Book", "2026-12-31 23:59:59", "Y", "")));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rvShelfBooks)).getAdapter().getItemCount());
        main.findViewById(R.id.tvLogin).performClick();
        confirm();
        // Logout takes effect within confirm's looper drain, with no request to wait for.
        assertTrue(!AuthStore.isLoggedIn());
        assertEquals(main.getString(R.string.login), ((TextView) main.findViewById(R.id.tvLogin)).getText().toString());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rvShelfBooks)).getAdapter().getItemCount());
        assertEquals("doc.pdf", text(row(main, 0), R.id.tvTitle));
    }

    @Test
    public void linkLogsInLoadsTheLoansAndOpensItsBookOrClosesWhenIncomplete() throws Exception {
        // OwnerCode "EC" marks the linked loan, and the link carries the library, host and
        // credentials, so opening it logs in during activity setup.
        answers.put("/ebookPlatform/Homepage/LoanState.do", loans(loan("LK9", "CK9", "Linked Book", "2026-12-31 23:59:59", "N", "EC")));
        Uri link = Uri.parse("eco-viewer://open?contentFileType=EPUB&loanKey=LK9&contentKey=CK9&libraryCode=LIB001"
                + "&libraryName=Seoul&url=" + Uri.encode(HOST) + "&userId=reader1&password=secret1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertTrue(AuthStore.isLoggedIn());
        // Each round lays out the shelf and fires a global layout until the loan key deferred from
        // the link has been taken up.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                laidOut((RecyclerView) main.findViewById(R.id.rvShelfBooks));
                main.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
                return main.mDeferredLoanKey == null;
            }
        });
        // Opening the linked book requests FirstLicense.do with the link's loan key at the end of
        // the query.
        assertTrue(request("/ebookPlatform/Homepage/FirstLicense.do").getPath().endsWith("loanKey=LK9"));
        final android.support.v4.widget.SwipeRefreshLayout refresh = (android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.srlShelfBookContainer);
        // A manual reload must end with the swipe indicator stopped and the loading overlay
        // hidden.
        refresh.setRefreshing(true);
        main.loadBooks();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !refresh.isRefreshing() && main.findViewById(R.id.fl_loading_container).getVisibility() == View.GONE;
            }
        });

        // A link with only a content key lacks the other parameters, so the activity shows the
        // invalid-parameter toast and finishes.
        MainActivity broken = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("eco-viewer://open?contentKey=CK9"))).setup().get();
        assertTrue(ShadowToast.showedToast(broken.getString(R.string.msg_invalid_param_value)));
        assertTrue(broken.isFinishing());
    }
}
