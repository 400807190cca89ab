/*
 * Shows a shelf that merges local EPUB and PDF files stored in Realm with loaned books fetched
 * from a library REST service, and lets the user open, download, return, extend or delete them.
 * onResume updates the login label and calls loadBooks. loadBooks clears both lists, reloads local
 * books from Realm, and, when logged in, fetches the loan list asynchronously and appends each
 * item whose id is not yet on the shelf. mShelfBooks is the one list both adapters read, while
 * mLibraryBooks tracks the subset that came from the library. A VIEW intent carrying the download
 * scheme stores a session and a loan key, and once the loans arrive the matching row is scrolled
 * to and its cover clicked programmatically. A cover click converts a ShelfBook into a module Book
 * through getDrmBook and hands it to BookManager to download and open.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.welletro.eco_epub3_module.domain.Drm;
import kr.co.welletro.eco_epub3_module.domain.OnDownloadBookListener;
import kr.co.welletro.eco_epub3_module.domain.OnOpenBookListener;
import kr.co.welletro.eco_epub3_module.domain.book.TalsaraBook;
import kr.co.welletro.eco_epub3_module.domain.book.MoaBook;
import kr.co.welletro.eco_epub3_module.domain.book.PlainBook;
import kr.co.welletro.eco_epub3_module.domain.book.Yes24Book;
import kr.co.welletro.eco_epub3_module.manager.BookManager;
import kr.co.welletro.ecoepub3viewer.R;
import kr.co.welletro.ecoepub3viewer.model.ShelfBook;
import kr.co.welletro.ecoepub3viewer.model.rest.BaseResponse;
import kr.co.welletro.ecoepub3viewer.model.rest.ContentData;
import kr.co.welletro.ecoepub3viewer.support.AuthStore;
import kr.co.welletro.ecoepub3viewer.support.Toaster;
import kr.co.welletro.ecoepub3viewer.webservice.RestClient;

import net.sf.jazzlib.ZipFile;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity hosting the shelf. It relies on mActivity, mRealm, startLoading and stopLoading
 * inherited from BaseActivity.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code passed to requestPermissions when read access to external storage has not been
     * granted yet.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSIONS = 11;
    /**
     * Request code for the file browser, which onActivityResult matches in order to add the picked
     * file as a local book.
     */
    private static final int REQUEST_CODE_LOCAL_BOOK = 500;
    /**
     * Column count used when the grid option is checked in portrait orientation.
     */
    private static final int BOOK_SHELF_COLUMN_COUNT_PORTRAIT = 3;
    /**
     * Column count used in the grid for every orientation other than portrait.
     */
    private static final int BOOK_SHELF_COLUMN_COUNT_LANDSCAPE = 5;
    TextView mTvLogin;
    private RadioGroup mRgShelfType;
    SwipeRefreshLayout mSrlShelfBookContainer;
    RecyclerView mRvShelfBooks;
    /**
     * The adapter currently attached to the RecyclerView. It is replaced when the list/grid choice
     * changes, and every change to mShelfBooks is followed by notifyDataSetChanged on whichever
     * adapter is current.
     */
    RecyclerView.Adapter mShelfBookAdapter;
    private TextView mTvEmptyShelf;
    /**
     * The single backing list for both adapters. After loadBooks it holds the Realm books in
     * creationTime order, followed by library loans whose id was not already present.
     */
    List<ShelfBook> mShelfBooks = new ArrayList<>();
    /**
     * The entries of mShelfBooks that came from the loan service. Logout and return use it so that
     * only library entries are removed and local books stay on the shelf.
     */
    List<ShelfBook> mLibraryBooks = new ArrayList<>();
    /**
     * True when the activity was started by a VIEW intent. While it is true, loadBooks and the
     * loan callback leave the loading dialog alone, so the dialog opened in onCreate stays up
     * until the deferred book is auto-opened.
     */
    boolean mIsLaunchedByScheme = false;
    /**
     * Loan key taken from the launch URI. It stays non-null until the layout listener in
     * loadLibraryBooks clicks the matching row and then clears it.
     */
    String mDeferredLoanKey = null;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Views and the initial adapter must exist before onResume runs loadBooks, which notifies
        // mShelfBookAdapter and toggles the shelf views.
        initializeViews();

        // Intent 처리..
        Intent intent = getIntent();
        // Only intents with an action are inspected, and only ACTION_VIEW triggers the scheme
        // handling. A launcher start falls through to onResume with the default state.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_VIEW)) {
                // 외부에서 스킴을 통해 실행된 경우
                mIsLaunchedByScheme = true;

                // Uri 값 읽기
                Uri parsedUri = intent.getData();

                // Collects the URI scheme under the key "scheme" together with every query
                // parameter. The query loop runs after the scheme is put, so a query parameter
                // named scheme would replace it.
                Map<String, String> params = new HashMap<>();

                // Query 파라미터(HASH) 옵션 파싱하여 세션 얻기
                params.put("scheme", parsedUri.getScheme());
                // For a repeated query key, getQueryParameter returns the first value, so later
                // duplicates are ignored.
                for (String key : parsedUri.getQueryParameterNames()) {
                    params.put(key, parsedUri.getQueryParameter(key));
                }

                // 로딩 다이얼로그 표시
                startLoading();

                // Keys missing from the query come back null from the map. Only contentFileType,
                // loanKey and contentKey are checked for presence before use.
                String scheme = params.get("scheme");
                String contentFileType = params.get("contentFileType");

                String loanKey = params.get("loanKey");
                String contentKey = params.get("contentKey");

                String libCode = params.get("libraryCode");
                String libName = params.get("libraryName");
                String host = params.get("url");

                String userId = params.get("userId");
                String password = params.get("password");

                // The launch is accepted only when the scheme equals the download_book_type_name
                // string, ignoring case, and all three content parameters are present. For
                // example, a URI lacking loanKey takes the else branch.
                if (scheme.equalsIgnoreCase(getString(R.string.download_book_type_name)) && contentFileType != null && loanKey != null && contentKey != null) {
                    // PREF 로그인 정보 저장..
                    AuthStore.saveSession(userId, AuthStore.hash(password), libCode, host, true);
                    AuthStore.saveCredentials(libCode, libName, host);

                    // 내 보관함 렌딩북 로딩..
                    mDeferredLoanKey = loanKey;
                } else {
                    // Rejects the launch with a toast and closes the activity without loading the
                    // shelf.
                    Toaster.showToastResource(R.string.msg_invalid_param_value);

                    this.finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and on every return, for example from SearchLibraryActivity
        // after logging in. As a result, the label and the whole shelf always reflect the stored
        // session.
        if (AuthStore.isLoggedIn()) {
            mTvLogin.setText(R.string.logout);
        } else {
            mTvLogin.setText(R.string.login);
        }

        // 도서 정보 조회..
        loadBooks();
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        mTvLogin = (TextView) findViewById(R.id.tvLogin);
        mRgShelfType = (RadioGroup) findViewById(R.id.rgShelfType);
        mSrlShelfBookContainer = (SwipeRefreshLayout) findViewById(R.id.srlShelfBookContainer);
        mRvShelfBooks = (RecyclerView) findViewById(R.id.rvShelfBooks);
        mTvEmptyShelf = (TextView) findViewById(R.id.tvEmptyShelf);

        // Switching between list and grid builds a fresh adapter and layout manager. Both adapters
        // read mShelfBooks, so no data is reloaded.
        mRgShelfType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbShelfTypeList:
                        mShelfBookAdapter = new ShelfBookListAdapter();
                        mRvShelfBooks.setLayoutManager(new LinearLayoutManager(mActivity));
                        mRvShelfBooks.setAdapter(mShelfBookAdapter);

                        break;
                    case R.id.rbShelfTypeGrid:
                        mShelfBookAdapter = new ShelfBookGridAdapter();
                        // Starts from the landscape count and drops to 3 only for
                        // ORIENTATION_PORTRAIT, so undefined or square configurations get 5
                        // columns. The count is computed only at the moment the grid option is
                        // checked.
                        int columnCount = BOOK_SHELF_COLUMN_COUNT_LANDSCAPE;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            columnCount = BOOK_SHELF_COLUMN_COUNT_PORTRAIT;
                        }
                        mRvShelfBooks.setLayoutManager(new GridLayoutManager(mActivity, columnCount));
                        mRvShelfBooks.setAdapter(mShelfBookAdapter);

                        break;
                }
            }
        });

        // Swipe Refresh 컨테이너 지정..
        mSrlShelfBookContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the full load. The spinner is stopped either by the
                // logged-out branch of loadBooks or by the loan callbacks.
                loadBooks();
            }
        });

        // RecycleView 레이아웃/어댑터 지정..
        mShelfBookAdapter = new ShelfBookListAdapter();
        // List mode is the starting layout. The radio listener above runs only on later changes to
        // the checked option.
        mRvShelfBooks.setLayoutManager(new LinearLayoutManager(mActivity));
        // The divider decoration added next belongs to the RecyclerView, not to a layout manager,
        // so it stays attached after switching to the grid.
        mRvShelfBooks.setAdapter(mShelfBookAdapter);

        // RecycleView 아이템 구분선 지정..
        mRvShelfBooks.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .drawable(R.drawable.v_shelf_book_list_divider)
                .showLastDivider()
                .build());
    }

    public void onLoginClick(View view) {
        // When logged in, a confirmed logout clears the stored session and removes the library
        // books from memory only. In this activity only local books are ever written to Realm, so
        // nothing there needs deleting.
        if (AuthStore.isLoggedIn()) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.msg_logout)
                    .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // PREF 값 모두 삭제..
                            AuthStore.clearSession();

                            // 도서관에서 가져온 도서 목록 모두 삭제..
                            removeLibraryBooks();

                            // 로그인 문구 변경..
                            mTvLogin.setText(R.string.login);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            // 대출도서관 검색 액티비티..
            startActivity(new Intent(mActivity, SearchLibraryActivity.class));
        }
    }

    /**
     * Opens the file browser when storage read access is granted. Otherwise it requests the
     * permission and does not open the browser in this call.
     */
    public void onLocalBookClick(View view) {
        // READ_EXTERNAL_STORAGE was introduced in API 16, so devices below that open the browser
        // without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 파일 브라우저 액티비티 실행..
                startActivityForResult(new Intent(mActivity, FileBrowserActivity.class), REQUEST_CODE_LOCAL_BOOK);
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSIONS);
            }
        } else {
            // 파일 브라우저 액티비티 실행..
            startActivityForResult(new Intent(mActivity, FileBrowserActivity.class), REQUEST_CODE_LOCAL_BOOK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the local-book result is handled here. super is still called afterwards for every
        // request code.
        switch (requestCode) {
            case REQUEST_CODE_LOCAL_BOOK:
                // 기기도서 목록에서 가지고 온 로컬 도서 추가..
                if (resultCode == RESULT_OK) {
                    // The chosen path arrives in the INTENT_RESULT_FILE_PATH extra. A missing
                    // extra yields null, which addLocalBook reports with a toast.
                    addLocalBook(data.getStringExtra("INTENT_RESULT_FILE_PATH"));
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 로컬 파일 경로로 Book 목록(보관함) 추가..
     *
     * @param filePath
     */
    private void addLocalBook(String filePath) {
        if (filePath == null) {
            Toaster.showToastResource(R.string.msg_open_book_failed);
        } else {
            File file = new File(filePath);

            // Every failure in this block ends in the same local-book toast, and no book is added.
            // This includes the deliberate IllegalArgumentException for a missing file or
            // unsupported suffix, as well as parse and Realm errors.
            try {
                if (!file.exists()) {
                    throw new IllegalArgumentException();
                }

                String title, author, publisher;
                byte[] coverImageData = null;
                String fileType;

                // The type is chosen by a case-sensitive suffix check. For example, "a.epub" is
                // EPUB and "a.pdf" is PDF, while "A.EPUB" is rejected.
                if (filePath.endsWith(".epub")) {
                    EpubReader epubReader = new EpubReader();

                    // TODO: epub 파일의 경우 제목이 여러개일수 있음. 여러개인 경우 처리..
                    // TODO: 작가/출판사 등 한줄에 보여줄 때 모두 보여줄 것인지...
                    // TODO: Cover image의 경우 여러 이미지 지원하는 방법 사용할 것..
                    ZipFile zipFile = new ZipFile(file);
                    Book epubBook;
                    // The zip file is closed in finally whether or not readEpub throws, so a
                    // malformed EPUB does not leave the file open.
                    try {
                        epubBook = epubReader.readEpub(zipFile);
                    } finally {
                        zipFile.close();
                    }

                    title = epubBook.getTitle();
                    // Cover bytes are kept only when epublib reports a cover image. Otherwise
                    // coverImageData stays null, and setupCover shows the title text instead.
                    if (epubBook.getCoverImage() != null) {
                        coverImageData = epubBook.getCoverImage().getData();
                    }

                    // Author strings are joined with single spaces and then trimmed. For example,
                    // authors whose toString values are X and Y give "X Y", and no authors give an
                    // empty string, which the list adapter treats as absent.
                    String tempAuthor = "";
                    for (Author item : epubBook.getMetadata().getAuthors()) {
                        tempAuthor += item.toString() + " ";
                    }
                    author = tempAuthor.trim();

                    // Publishers are joined the same way as authors. An EPUB without publishers
                    // gets an empty string rather than null.
                    String tempPublisher = "";
                    for (String item : epubBook.getMetadata().getPublishers()) {
                        tempPublisher += item + " ";
                    }
                    publisher = tempPublisher.trim();

                    fileType = "EPUB";
                } else if (filePath.endsWith(".pdf")) {
                    // PDFs are not parsed. The file name becomes the title, author and publisher
                    // are empty strings, and no cover bytes are stored.
                    title = file.getName();
                    author = publisher = "";

                    fileType = "PDF";
                } else {
                    throw new IllegalArgumentException();
                }

                // 메모리에 도서 추가..
                ShelfBook shelfBook = new ShelfBook();
                // The id is derived from the file path by AuthStore.hash. Deleting later finds the
                // Realm row by this id, and loadLibraryBooks compares ids when skipping
                // duplicates.
                shelfBook.setId(AuthStore.hash(filePath));
                shelfBook.setImageUrl(null);
                shelfBook.setCoverImageData(coverImageData);
                shelfBook.setFilePath(filePath);
                shelfBook.setTitle(title);
                shelfBook.setAuthor(author);
                shelfBook.setPublisher(publisher);
                shelfBook.setLoanKey(null);
                shelfBook.setReturnDate(null);
                shelfBook.setLendingIndex(null);
                shelfBook.setExtendPossible(false);
                shelfBook.setFileType(null);
                shelfBook.setFileType(fileType);
                shelfBook.setDrmType("");
                // The local flag makes the list row show delete instead of return and extend. It
                // also makes setupCover skip the download step.
                shelfBook.setLocal(true);

                // The new book is appended at the end of the in-memory list, after any library
                // books. The next loadBooks instead places it among the local books, in Realm's
                // creationTime order.
                mShelfBooks.add(shelfBook);
                mShelfBookAdapter.notifyDataSetChanged();

                // 디비에 도서 추가..
                mRealm.beginTransaction();
                // copyToRealm persists a managed copy, while the unmanaged shelfBook object
                // remains the one in mShelfBooks.
                mRealm.copyToRealm(shelfBook);
                mRealm.commitTransaction();

                // Empty 뷰 상태 변경..
                updateEmptyShelfStatus();
            } catch (Exception e) {
                Toaster.showToastResource(R.string.msg_open_local_book_failed);
            }
        }
    }

    /**
     * 비어있는 보관함 상태 변경..
     */
    final void updateEmptyShelfStatus() {
        // Called after each change to mShelfBooks. Exactly one of the shelf container and the
        // empty-shelf text ends up visible.
        if (mShelfBooks.isEmpty()) {
            mSrlShelfBookContainer.setVisibility(View.GONE);
            mTvEmptyShelf.setVisibility(View.VISIBLE);
        } else {
            mSrlShelfBookContainer.setVisibility(View.VISIBLE);
            mTvEmptyShelf.setVisibility(View.GONE);
        }
    }

    /**
     * 커버 설정..
     *
     * @param coverContainer
     * @param coverImage
     * @param coverText
     * @param bookTypeIcon
     * @param progressBar
     * @param inactiveCurtain
     * @param book
     */
    final void setupCover(View coverContainer,
                          final ImageView coverImage, final TextView coverText,
                          ImageView bookTypeIcon, final ContentLoadingProgressBar progressBar,
                          final View inactiveCurtain
            , final ShelfBook book) {
        // 커버 클릭 리스너 지정..
        coverContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDrmBook throws for an unhandled DRM type. That error, or any synchronous
                // failure while starting a download or open, ends in the unknown-error toast.
                try {
                    final kr.co.welletro.eco_epub3_module.domain.book.Book drmBook = getDrmBook(book);

                    // Progress Bar 초기화..
                    progressBar.setProgress(0);
                    // The bar is reset to 0 and shown before the branch is chosen. Each listener's
                    // failure or success callback hides it again.
                    progressBar.setVisibility(View.VISIBLE);

                    // 로컬 도서가 아니고, 아직 다운로드 하지 않았다면 먼저 다운로드..
                    // TODO: 오프라인 지원시 에러처리 필요..
                    if (!book.isLocal() && !BookManager.isBookDownloaded(mActivity, drmBook.getContentId())) {
                        // A library book not yet on the device is downloaded from the stored
                        // library host first. Its content id equals the shelf id, which is the
                        // same key the adapters pass to isBookDownloaded for the curtain.
                        BookManager.downloadBook(mActivity, AuthStore.getLibraryHost(), drmBook, new OnDownloadBookListener() {
                            @Override
                            public void onDownloadFailed() {
                                // After a failed download the curtain stays visible, and the next
                                // tap tries the download again.
                                Toaster.showToastResource(R.string.msg_download_book_failed);

                                // Progress Bar 숨기기..
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onDownloadProgress(int progress) {
                                // Progress Bar 진행상황 변경..
                                progressBar.setProgress(progress);
                            }

                            @Override
                            public void onDownloadSucceeded() {
                                // Progress Bar 숨기기..
                                inactiveCurtain.setVisibility(View.GONE);
                                // Hiding the curtain here shows the cover as available without a
                                // rebind. A later bind reaches the same state through
                                // isBookDownloaded.
                                progressBar.setVisibility(View.GONE);

                                // After a download, the book opens only if the user confirms.
                                // Declining leaves it downloaded, so the next tap takes the
                                // direct-open branch.
                                new AlertDialog.Builder(mActivity)
                                        .setMessage(R.string.msg_open_book)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 도서 엶..
                                                try {
                                                    // 로딩 다이얼로그 표시..
                                                    startLoading();

                                                    // WrapperEpubViewerActivity is passed to BookManager
                                                    // as the viewer activity class. Both the failure and
                                                    // success callbacks stop the loading dialog that was
                                                    // started just before.
                                                    BookManager.openBook(mActivity, AuthStore.getLibraryHost(), drmBook, WrapperEpubViewerActivity.class, new OnOpenBookListener() {
                                                        @Override
                                                        public void onOpenFailed() {
                                                            Toaster.showToastResource(R.string.msg_open_book_failed);

                                                            // Progress Bar 숨기기..
                                                            progressBar.setVisibility(View.GONE);

                                                            // 로딩 다이얼로그 숨기기..
                                                            stopLoading();
                                                        }

                                                        @Override
                                                        public void onOpenProgress(int progress) {
                                                            // Progress Bar 진행상황 변경..
                                                            progressBar.setProgress(progress);
                                                        }

                                                        @Override
                                                        public void onOpenSucceeded() {
                                                            // Progress Bar 숨기기..
                                                            progressBar.setVisibility(View.GONE);

                                                            // 로딩 다이얼로그 숨기기..
                                                            stopLoading();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    Toaster.showToastResource(R.string.msg_open_book_failed);
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.no, null)
                                        .show();
                            }
                        });
                    } else {
                        // 로딩 다이얼로그 표시..
                        startLoading();

                        // 도서 엶..
                        // TODO: 오프라인 지원시 에러처리 필요..
                        BookManager.openBook(mActivity, AuthStore.getLibraryHost(), drmBook, WrapperEpubViewerActivity.class, new OnOpenBookListener() {
                            // This is the direct-open path for local files and for loans already
                            // downloaded. Failure and success both hide the bar and stop the
                            // loading dialog, while progress events only move the bar.
                            @Override
                            public void onOpenFailed() {
                                Toaster.showToastResource(R.string.msg_open_book_failed);

                                // Progress Bar 숨기기..
                                progressBar.setVisibility(View.GONE);

                                // 로딩 다이얼로그 숨기기..
                                stopLoading();
                            }

                            @Override
                            public void onOpenProgress(int progress) {
                                // Progress Bar 진행상황 변경..
                                progressBar.setProgress(progress);
                            }

                            @Override
                            public void onOpenSucceeded() {
                                // Progress Bar 숨기기..
                                progressBar.setVisibility(View.GONE);

                                // 로딩 다이얼로그 숨기기..
                                stopLoading();
                            }
                        });
                    }
                } catch (Exception e) {
                    Toaster.showToastResource(R.string.error_unknown);
                }
            }
        });

        // 커버 이미지 로딩..
        coverText.setText(book.getTitle());
        // Cover source priority: first the embedded bytes from a local EPUB, then the remote image
        // URL of a library book, and otherwise the title text alone.
        if (book.getCoverImageData() == null && book.getImageUrl() == null) {
            coverImage.setVisibility(View.GONE);
            coverText.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            coverText.setVisibility(View.GONE);

            if (book.getCoverImageData() != null) {
                // The stored bytes are decoded into a Bitmap each time the row is bound.
                Bitmap bitmap = BitmapFactory.decodeByteArray(book.getCoverImageData(), 0, book.getCoverImageData().length);
                coverImage.setImageBitmap(bitmap);
            } else {
                // A custom target is used so that a failed load, or a null resource, switches the
                // cover back to the title text instead of leaving an empty image.
                SimpleTarget target = new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                        coverImage.setVisibility(View.GONE);
                        coverText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource != null) {
                            coverImage.setImageDrawable(resource);
                        } else {
                            coverImage.setVisibility(View.GONE);
                            coverText.setVisibility(View.VISIBLE);
                        }
                    }
                };

                // The transparent placeholder keeps the cover area empty until the remote image
                // arrives, and crossFade animates its appearance.
                Glide.with(mActivity)
                        .load(book.getImageUrl())
                        .placeholder(android.R.color.transparent)
                        .crossFade()
                        .into(target);
            }
        }

        // 도서 타입(로컬/도서관) 설정..
        bookTypeIcon.setImageResource(book.isLocal() ? R.drawable.ico_trash_u_file : R.drawable.ico_t);
    }

    /**
     * 도서 목록 로드..
     */
    final void loadBooks() {
        // In launch-by-scheme mode the dialog opened in onCreate keeps running, so this method
        // does not start or stop it.
        if (!mIsLaunchedByScheme) {
            // 로딩 다이얼로그 표시..
            startLoading();
        }

        // 책장 초기화..
        mShelfBooks.clear();
        // Both lists are rebuilt from scratch on every load. Library books missing from the new
        // response disappear, and local books come back from Realm.
        mLibraryBooks.clear();
        // Both views are hidden until loadLocalBooks calls updateEmptyShelfStatus, which picks one
        // of them.
        mSrlShelfBookContainer.setVisibility(View.GONE);
        mTvEmptyShelf.setVisibility(View.GONE);

        // 로컬 도서 로드..
        loadLocalBooks();

        // When logged out, the load finishes synchronously here. When logged in, the dialog and
        // refresh spinner are cleared later in the loan callbacks.
        if (AuthStore.isLoggedIn()) {
            // 도서관 컨텐츠 로드..
            loadLibraryBooks();
        } else {
            if (!mIsLaunchedByScheme) {
                // 로딩 다이얼로그 숨기기..
                stopLoading();

                // SwipeRefreshLayout 새로고침 해제..
                mSrlShelfBookContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Fetches the current user's loans and merges them into the shelf. It runs after
     * loadLocalBooks, so local ids are already in mShelfBooks for the duplicate check.
     */
    private void loadLibraryBooks() {
        Call<BaseResponse> call = RestClient.getRestService(AuthStore.getLibraryHost()).loadLoanBooks(AuthStore.getAccessToken(), 1, 9999, "Y");
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so the handlers
        // touch the views and lists directly.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // 로딩 다이얼로그 숨기기..
                stopLoading();

                // SwipeRefreshLayout 새로고침 해제..
                mSrlShelfBookContainer.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    // For a non-2xx response body() is null, so this line throws and control goes
                    // to the catch. A body reporting no success adds nothing.
                    if (response.body().isSuccess()) {
                        // JSON 파싱 시작
                        for (ContentData item : response.body().getContents().getContentDataList()) {
                            final ShelfBook newShelfBook = new ShelfBook();
                            // The id is AuthStore.hash of the content key. This is the id
                            // getDrmBook uses as content id and the adapters use for the download
                            // check.
                            newShelfBook.setId(AuthStore.hash(item.getContentKey()));
                            newShelfBook.setImageUrl(item.getContentCoverUrl());
                            newShelfBook.setCoverImageData(null);
                            newShelfBook.setFilePath(null);
                            newShelfBook.setTitle(item.getContentTitle());
                            newShelfBook.setAuthor(item.getContentAuthor());
                            newShelfBook.setPublisher(item.getContentPublisher());
                            newShelfBook.setLoanKey(item.getLoanKey());
                            newShelfBook.setReturnDate(item.getReturnPlanDate());
                            newShelfBook.setContentKey(item.getContentKey());
                            newShelfBook.setLendingIndex(item.getLendingIdx());
                            // Only "Y", in any letter case, makes the loan extendable. A null or
                            // any other value gives false.
                            newShelfBook.setExtendPossible("Y".equalsIgnoreCase(item.getLoanExtendsAvailableYn()));
                            newShelfBook.setFileType(item.getContentFileType());
                            // The server's owner code is stored as the DRM type, which getDrmBook
                            // later maps through Drm.getDrm.
                            newShelfBook.setDrmType(item.getOwnerCode());
                            newShelfBook.setLocal(false);

                            // 현재 내 보관함에 같은 ID 도서가 있는지 판단..
                            boolean isExistOnShelf = false;
                            // Linear scan of the current shelf by id. An item whose id is already
                            // present is skipped, including a second loan with the same content
                            // key in one response.
                            for (ShelfBook loanItem : mShelfBooks) {
                                if (loanItem.getId().equals(newShelfBook.getId())) {
                                    isExistOnShelf = true;

                                    break;
                                }
                            }

                            // 현재 내 보관함에 도서가 없다면 추가..
                            if (!isExistOnShelf) {
                                // The item is added to both lists so that logout and return can
                                // find and remove it through mLibraryBooks.
                                mLibraryBooks.add(newShelfBook);
                                mShelfBooks.add(newShelfBook);

                                mShelfBookAdapter.notifyDataSetChanged();
                            }
                        }

                        // Empty 뷰 상태 변경..
                        updateEmptyShelfStatus();

                        // Intent에 Loan Key 값이 있다면 해당 도서로 스크롤 후, 자동으로 도서 열기..
                        if (mDeferredLoanKey != null) {
                            // The loop has no break, so each row whose loan key matches registers
                            // its own layout listener.
                            for (int i = 0; i < mShelfBooks.size(); i ++) {
                                ShelfBook shelfBook = mShelfBooks.get(i);
                                if (mDeferredLoanKey.equals(shelfBook.getLoanKey())) {
                                    final int position = i;
                                    // Waits for the next global layout so the rows for the freshly
                                    // notified data exist before a view holder is looked up.
                                    mRvShelfBooks.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // The key and flag are cleared first. This stops later
                                            // loadBooks runs, such as the one in onResume after
                                            // returning from the viewer, from auto-opening again,
                                            // and lets them manage the dialog normally.
                                            mDeferredLoanKey = null;
                                            mIsLaunchedByScheme = false;

                                            mRvShelfBooks.scrollToPosition(position);

                                            // findViewHolderForAdapterPosition returns null when
                                            // the row is not laid out yet after the scroll, and in
                                            // that case no click happens.
                                            RecyclerView.ViewHolder viewHolder = mRvShelfBooks.findViewHolderForAdapterPosition(position);
                                            // performClick runs the cover listener installed by
                                            // setupCover, which downloads or opens the loaned
                                            // book. Those callbacks then stop the dialog left
                                            // running in scheme mode.
                                            if (viewHolder instanceof ShelfBookListViewHolder) {
                                                ((ShelfBookListViewHolder) viewHolder).vgCoverContainer.performClick();
                                            } else if (viewHolder instanceof ShelfBookGridViewHolder) {
                                                ((ShelfBookGridViewHolder) viewHolder).vgCoverContainer.performClick();
                                            }

                                            // Unregisters the listener so that, from the checked
                                            // API level up, it fires only once.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                mRvShelfBooks.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // 로딩 다이얼로그 숨기기..
                    stopLoading();

                    // SwipeRefreshLayout 새로고침 해제..
                    mSrlShelfBookContainer.setRefreshing(false);
                }

                // In normal mode this ends the dialog and spinner. In scheme mode the flag is
                // still true here, because it is cleared only in the later layout callback, so the
                // dialog stays up for the auto-open.
                if (!mIsLaunchedByScheme) {
                    // 로딩 다이얼로그 숨기기..
                    stopLoading();

                    // SwipeRefreshLayout 새로고침 해제..
                    mSrlShelfBookContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Copies every Realm ShelfBook, sorted by creationTime, into unmanaged objects. The in-memory
     * lists can then be cleared and edited without Realm transactions.
     */
    private void loadLocalBooks() {
        RealmResults<ShelfBook> localShelfBooks = mRealm.where(ShelfBook.class).findAllSorted("creationTime");
        mShelfBooks.addAll(mRealm.copyFromRealm(localShelfBooks));
        mShelfBookAdapter.notifyDataSetChanged();

        // Empty 뷰 상태 변경..
        updateEmptyShelfStatus();
    }

    /**
     * The grid adapter binds only the cover parts. Return, extend and delete actions are offered
     * only in list mode.
     */
    class ShelfBookGridAdapter extends RecyclerView.Adapter<ShelfBookGridViewHolder> {
        @Override
        public ShelfBookGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new View
            View view = getLayoutInflater().inflate(R.layout.v_shelf_book_grid, parent, false);

            ShelfBookGridViewHolder holder = new ShelfBookGridViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(ShelfBookGridViewHolder holder, int position) {
            ShelfBook book = mShelfBooks.get(position);

            // 로컬 도서가 아니고, 아직 다운로드 하지 않았다면 커튼 처리..
            if (!book.isLocal() && !BookManager.isBookDownloaded(mActivity, book.getId())) {
                // The curtain covers library books whose file is not downloaded. book.getId() is
                // the same value getDrmBook sets as content id, so this check matches the one in
                // setupCover.
                holder.viewInactiveCurtain.setVisibility(View.VISIBLE);
            } else {
                holder.viewInactiveCurtain.setVisibility(View.GONE);
            }

            // 커버 설정..
            setupCover(holder.vgCoverContainer, holder.ivCoverImage, holder.tvCoverText, holder.ivBookType, holder.clpbProgress, holder.viewInactiveCurtain, book);
        }

        @Override
        public int getItemCount() {
            return mShelfBooks.size();
        }
    }

    /**
     * The list adapter binds the cover like the grid does, plus the title, author/publisher line,
     * status text and the action buttons for each book type.
     */
    class ShelfBookListAdapter extends RecyclerView.Adapter<ShelfBookListViewHolder> {
        @Override
        public ShelfBookListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View view = getLayoutInflater().inflate(R.layout.v_shelf_book_list, parent, false);

            ShelfBookListViewHolder holder = new ShelfBookListViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(ShelfBookListViewHolder holder, final int position) {
            // The click handlers below capture the book object, not the index, so removals between
            // bind and click still act on the right entry.
            final ShelfBook book = mShelfBooks.get(position);

            // 로컬 도서가 아니고, 아직 다운로드 하지 않았다면 커튼 처리..
            if (!book.isLocal() && !BookManager.isBookDownloaded(mActivity, book.getId())) {
                holder.viewInactiveCurtain.setVisibility(View.VISIBLE);
            } else {
                holder.viewInactiveCurtain.setVisibility(View.GONE);
            }

            // 커버 설정..
            setupCover(holder.vgCoverContainer, holder.ivCoverImage, holder.tvCoverText, holder.ivBookType, holder.clpbProgress, holder.viewInactiveCurtain, book);
            // 제목 설정..
            holder.tvTitle.setText(book.getTitle());

            // 작가/출판사 설정..
            String authorPublisher = "";
            // Joins the non-empty parts. For example, author A and publisher P give "A / P", only
            // one of them gives that one alone, and both empty give an empty line. Both values are
            // expected to be non-null.
            if (!book.getAuthor().isEmpty() && !book.getPublisher().isEmpty()) {
                authorPublisher = String.format("%s / %s", book.getAuthor(), book.getPublisher());
            } else if (!book.getAuthor().isEmpty()){
                authorPublisher = book.getAuthor();
            } else if (!book.getPublisher().isEmpty()){
                authorPublisher = book.getPublisher();
            }
            holder.tvAuthorPublisher.setText(authorPublisher);

            // 로컬 도서 처리..
            if (book.isLocal()) {
                // 상태 설정..
                holder.tvStatus.setText(R.string.my_book_library);
                // 버튼 상태 설정..
                holder.tvDelete.setVisibility(View.VISIBLE);
                // Local books can only be deleted, so the return and extend buttons are hidden.
                holder.tvReturn.setVisibility(View.GONE);
                holder.tvExtend.setVisibility(View.GONE);
                holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.msg_delete_book)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 메모리에서 도서 삭제..
                                        mShelfBooks.remove(book);
                                        // The list is updated in memory before the Realm delete,
                                        // and the empty-shelf view is refreshed in case this was
                                        // the last book.
                                        mShelfBookAdapter.notifyDataSetChanged();

                                        // Empty 뷰 상태 변경..
                                        updateEmptyShelfStatus();

                                        // 디비에서도 도서 삭제..
                                        mRealm.beginTransaction();
                                        // Looks up the persisted row by the same id that
                                        // addLocalBook stored and deletes it inside the
                                        // transaction.
                                        mRealm.where(ShelfBook.class).equalTo("id", book.getId()).findFirst().removeFromRealm();
                                        mRealm.commitTransaction();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                });
            } else {
                // 상태 설정..
                String dueDate = book.getReturnDate().split(" ")[0];
                // Shows only the text before the first space of the return date. For example, a
                // value "D T" is shown as "D".
                holder.tvStatus.setText(String.format("%s : %s", getString(R.string.return_date), dueDate));
                // 버튼 상태 설정..
                holder.tvDelete.setVisibility(View.GONE);
                holder.tvReturn.setVisibility(View.VISIBLE);
                // The extend button follows the extendable flag parsed from the server's Y/N
                // field.
                if (book.isExtendPossible()) {
                    holder.tvExtend.setVisibility(View.VISIBLE);
                } else {
                    holder.tvExtend.setVisibility(View.GONE);
                }

                holder.tvReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.msg_return_book)
                                .setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The return call runs only after confirmation. On success
                                        // the book is removed from both lists without reloading.
                                        returnBook(book);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                });

                holder.tvExtend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.msg_loan_extend)
                                .setPositiveButton(R.string.process, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The extension call runs only after confirmation. On
                                        // success the whole shelf is reloaded to pick up the new
                                        // return date.
                                        extendBook(book);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mShelfBooks.size();
        }
    }

    /**
     * 보관함 그리드 아이템 뷰 홀더..
     */
    class ShelfBookGridViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one grid cell, looked up by id in v_shelf_book_grid. setupCover receives the
         * cover-related ones as a group.
         */
        ViewGroup vgCoverContainer;
        ImageView ivCoverImage;
        TextView tvCoverText;
        ImageView ivBookType;
        ContentLoadingProgressBar clpbProgress;
        View viewInactiveCurtain;

        public ShelfBookGridViewHolder(View view) {
            super(view);

            vgCoverContainer = (ViewGroup) view.findViewById(R.id.vgCoverContainer);
            ivCoverImage = (ImageView) view.findViewById(R.id.ivCoverImage);
            tvCoverText = (TextView) view.findViewById(R.id.tvCoverText);
            ivBookType = (ImageView) view.findViewById(R.id.ivBookType);
            clpbProgress = (ContentLoadingProgressBar) view.findViewById(R.id.clpbProgress);
            viewInactiveCurtain = view.findViewById(R.id.viewInactiveCurtain);
        }
    }

    /**
     * 보관함 리스트 아이템 뷰 홀더..
     */
    class ShelfBookListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same cover views as the grid holder, plus the title, author/publisher and
         * status text, and the delete, return and extend buttons that only the list layout has.
         */
        ViewGroup vgCoverContainer;
        ImageView ivCoverImage;
        TextView tvCoverText;
        ImageView ivBookType;
        ContentLoadingProgressBar clpbProgress;
        View viewInactiveCurtain;
        TextView tvTitle;
        TextView tvAuthorPublisher;
        TextView tvStatus;
        TextView tvDelete;
        TextView tvReturn;
        TextView tvExtend;

        public ShelfBookListViewHolder(View view) {
            super(view);

            vgCoverContainer = (ViewGroup) view.findViewById(R.id.vgCoverContainer);
            ivCoverImage = (ImageView) view.findViewById(R.id.ivCoverImage);
            tvCoverText = (TextView) view.findViewById(R.id.tvCoverText);
            ivBookType = (ImageView) view.findViewById(R.id.ivBookType);
            clpbProgress = (ContentLoadingProgressBar) view.findViewById(R.id.clpbProgress);
            viewInactiveCurtain = view.findViewById(R.id.viewInactiveCurtain);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvAuthorPublisher = (TextView) view.findViewById(R.id.tvAuthorPublisher);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvDelete = (TextView) view.findViewById(R.id.tvDelete);
            tvReturn = (TextView) view.findViewById(R.id.tvReturn);
            tvExtend = (TextView) view.findViewById(R.id.tvExtend);
        }
    }

    /**
     * Builds the module's Book for a shelf entry. The switch picks the subclass by DRM type, only
     * the MOA case copies the loan key, and the common fields are filled afterwards.
     */
    final kr.co.welletro.eco_epub3_module.domain.book.Book getDrmBook(ShelfBook shelfBook) {
        kr.co.welletro.eco_epub3_module.domain.book.Book drmBook;
        // Drm.getDrm maps the stored type string. Any result other than the four handled values
        // throws IllegalArgumentException, which setupCover's catch turns into the unknown-error
        // toast.
        Drm drm = Drm.getDrm(shelfBook.getDrmType());

        switch (drm) {
            case MOA:
                drmBook = new MoaBook();

                ((MoaBook) drmBook).setLoanKey(shelfBook.getLoanKey());
                break;
            case TALSARA:
                // TODO: 구체적인 마카니 DRM 처리 필요..
                drmBook = new TalsaraBook();

                break;
            case YES24:
                // TODO: 구체적인 YES24 DRM 처리 필요..
                drmBook = new Yes24Book();

                break;
            case NONE:
                drmBook = new PlainBook();

                break;
            default:
                throw new IllegalArgumentException("Invalid type.");
        }

        // The content id is the shelf id, the same key the adapters pass to isBookDownloaded.
        drmBook.setContentId(shelfBook.getId());
        drmBook.setTitle(shelfBook.getTitle());
        // The file type string, either "EPUB" or "PDF" for local files or the server's
        // contentFileType for loans, is mapped through Book.Type.getType.
        drmBook.setType(kr.co.welletro.eco_epub3_module.domain.book.Book.Type.getType(shelfBook.getFileType()));
        drmBook.setDrm(drm);
        // The file path is set for local books and is null for library books, which BookManager
        // downloads instead.
        drmBook.setFilePath(shelfBook.getFilePath());

        return drmBook;
    }

    /**
     * 반납곤련 처리 메소드..
     *
     * @param book
     */
    final void returnBook(final ShelfBook book) {
        // Sends the content key, access token and lending index. The book is removed locally only
        // after the server reports success.
        Call<BaseResponse> call = RestClient.getRestService(AuthStore.getLibraryHost()).returnBook(book.getContentKey(), AuthStore.getAccessToken(), book.getLendingIndex());
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toaster.showToastResource(R.string.msg_return_book_failed);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    // A null body from a non-2xx response throws here and shows the generic
                    // return-failure toast.
                    if (response.body().isSuccess()) {
                        Toaster.showToastResource(R.string.msg_return_book_succeeded);

                        // 로컬에서 도서 삭제..
                        removeLibraryBook(book);
                    } else {
                        // A server refusal shows the server's own result message. Passing it
                        // through "%s" shows the text as it is, rather than using it as a format.
                        Toaster.showToast("%s", response.body().getResult().getResultMessage());
                    }
                } catch (Exception e) {
                    Toaster.showToastResource(R.string.msg_return_book_failed);
                }
            }
        });
    }

    /**
     * 도서 연장 처리..
     *
     * @param book
     */
    final void extendBook(final ShelfBook book) {
        // Sends the same identifiers as a return, plus the current return date and DRM type.
        Call<BaseResponse> call = RestClient.getRestService(AuthStore.getLibraryHost()).extendBook(book.getContentKey(), AuthStore.getAccessToken(), book.getLendingIndex(), book.getReturnDate(), book.getDrmType());
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toaster.showToastResource(R.string.msg_load_book_failed);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    // A successful extension reloads everything rather than patching the row. A
                    // refusal shows the server's message.
                    if (response.body().isSuccess()) {
                        Toaster.showToastResource(R.string.msg_load_book_succeeded);

                        // 도서 목록 다시 읽기..
                        loadBooks();
                    } else {
                        Toaster.showToast("%s", response.body().getResult().getResultMessage());
                    }
                } catch (Exception e) {
                    Toaster.showToastResource(R.string.msg_load_book_failed);
                }
            }
        });
    }

    /**
     * 도서 목록(보관함)에서 도서관 도서 모두 삭제..
     */
    final void removeLibraryBooks() {
        // List.remove uses equals and removes the first match. Local books are never in
        // mLibraryBooks, so they stay.
        for (ShelfBook item : mLibraryBooks) {
            mShelfBooks.remove(item);
        }
        // Clearing the list keeps a later logout or reload from trying to remove entries that are
        // already gone.
        mLibraryBooks.clear();

        mShelfBookAdapter.notifyDataSetChanged();

        // Empty 뷰 상태 변경..
        updateEmptyShelfStatus();
    }

    /**
     * 도서 목록(보관함)에서 주어진 도서 삭제..
     *
     * @param book
     */
    final void removeLibraryBook(ShelfBook book) {
        // The book is removed from both lists, so a later logout does not look for it again in
        // mShelfBooks.
        mLibraryBooks.remove(book);
        mShelfBooks.remove(book);

        mShelfBookAdapter.notifyDataSetChanged();

        // Empty 뷰 상태 변경..
        updateEmptyShelfStatus();
    }
}
