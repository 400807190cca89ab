/*
 * Opens a book in the inherited EPUB viewer from a serialized string passed in the intent extra
 * EPUB_BOOK_DATA. onCreate parses that string into the inherited mEpubViewerParam and saves it
 * through DatabaseHelper under the book's content id. onDataUpdate later writes a new root path
 * for a content id. The bookmark, highlight, spine and search hooks only log their arguments, and
 * any failure while opening logs the trace and closes the viewer.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import java.util.Date;

import kr.co.welletro.eco_epub3_module.dao.DatabaseHelper;
import kr.co.welletro.eco_epub3_module.ui.EpubViewerActivity;
import kr.co.welletro.eco_epub3_module.util.EpubViewerParamParser;

/**
 * 이페스 에피뷰어를 포함한 Wrapper Activity
 */
public class WrapperEpubViewerActivity extends EpubViewerActivity {

    /**
     * Created in onCreate and again on every onDataUpdate call.
     */
    DatabaseHelper dbHelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Target Intent
        Intent intent = getIntent();

        // Data
        Bundle data = intent.getExtras();

        // BookData 값을 전달받음
        String bookData = data.getString("EPUB_BOOK_DATA");

        // BookData 값 로그
        Log.d("WrapperEpubViewer", "BookData:"+bookData);

        // Parsing, the stored-data lookup and saving share this block, so any of them failing
        // closes the viewer through the catch.
        try {
            // BookData값을 파싱하여 에피뷰어엑티비티에 Parameter값을 전달하기위한 모델 객체를 생성
            mEpubViewerParam = EpubViewerParamParser.parse(bookData);

            // 이페스(ECO_EPub3) 라이브러리에서 사용중인 로컬저장소 만들기
            dbHelper = new DatabaseHelper(this);

            // A viewer recreated (by a rotation) goes on with the book data stored since, not the intent's
            if (savedInstanceState != null) {
                // The intent's data is parsed first only to learn the content id; the stored
                // string for that id then replaces both bookData and the parsed param.
                bookData = dbHelper.getBookDataById(mEpubViewerParam.getContentId());
                mEpubViewerParam = EpubViewerParamParser.parse(bookData);
            }

            // 이페스(ECO_EPub3) 라이브러리에서 사용중인 로컬저장소에 도서정보 저장
            dbHelper.insertOrUpdateBook(mEpubViewerParam.getContentId(),mEpubViewerParam.getBookRootPath(), bookData);

        }catch (Exception e) {
            // The override below only logs the trace; the viewer closes, as it has no book.
            onErrorActivityFinish(Log.getStackTraceString(e));
            finish();
        }


    }

    @Override
    public void onDataUpdate(String contentId, String rootPath) {
        try {
            // A new helper each call means this works even when onCreate failed before assigning
            // one; update errors are logged and otherwise ignored.
            dbHelper = new DatabaseHelper(this);
            dbHelper.updateBookById(contentId, rootPath);
        }catch (Exception e){
            Log.d("error", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onErrorActivityFinish(String exceptionData) {
        // Only logs; closing the screen is left to the caller, as onCreate does right after
        // calling this.
        Log.d("error", exceptionData);
    }

    @Override
    public void onObserver_AddBookMark(Context context, int resId, String contentId, String idref, String cfi, Date createDateTime) {
        // Observer hooks only log the resource id; no bookmark or highlight is stored or sent from
        // here.
        Log.d("API Test","onObserver_AddBookMark, bookmarkId: " + resId);
    }

    @Override
    public void onObserver_AddHighlight(Context context, int resId, String contentId, String idref, String cfi, String endCfi, String highlightContent, Date createDateTime) {
        Log.d("API Test","onObserver_AddHighlight, highlightId: " + resId);
    }

    @Override
    public void onObserver_DeleteBookMark(Context context, int resId) {
        Log.d("API Test","onObserver_DeleteBookMark, bookmarkId: " + resId);
    }

    @Override
    public void onObserver_DeleteHighlight(Context context, int resId) {
        Log.d("API Test","onObserver_DeleteHighlight, highlightId: " + resId);
    }

    @Override
    public void onObserver_ModifyHighlight(Context context, int resId, String contentId, String highlightContent, Date modifyDateTime) {
        Log.d("API Test","onObserver_ModifyHighlight, highlightId: " + resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is left entirely to the inherited viewer.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareSpine(String idref) {
        Log.d("API Test", "onPrepareSpine, idref: " + idref);
    }

    @Override
    public void onSearchComplete() {
        Log.d("API Test","onSearchComplete");
    }

}
