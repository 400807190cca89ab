/*
 * Runs an EPUB reader screen in which one web view shows the book and a second web view, opened on
 * the same book root, works out page counts, while overlay bars offer the table of contents,
 * bookmarks, search, highlights and display settings. The page script calls back through
 * ViewerCallback on a script thread; the callback stores the page, pagination and selection state
 * in fields of the activity and posts view changes to the UI thread with runOnUiThread or the
 * shared Handler. Bookmarks, highlights, settings, cached paginations and the last position all
 * live in mEpubViewerParam, and after each change the whole object is serialized and handed to
 * onDataUpdate, while the onObserver_ hooks report single adds, edits and deletions. A subclass
 * must set mEpubViewerParam between super.onCreate and onPostCreate, because onPostCreate opens
 * nothing while it is null.
 */
package kr.co.welletro.eco_epub3_module.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import kr.co.welletro.eco_epub3_module.Model.Bookmark;
import kr.co.welletro.eco_epub3_module.Model.EpubViewerParam;
import kr.co.welletro.eco_epub3_module.Model.Highlight;
import kr.co.welletro.eco_epub3_module.Model.Pagination;
import kr.co.welletro.eco_epub3_module.Model.SearchResult;
import kr.co.welletro.eco_epub3_module.R;
import kr.co.welletro.eco_epub3_module.manager.Serializer;
import kr.co.welletro.eco_epub3_module.ui.components.BaseEpubWebView;
import kr.co.welletro.eco_epub3_module.ui.components.BaseEpubWebView.PaginationState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The EPUB viewer. The app extends it, gives it the book through mEpubViewerParam in onCreate and
 * is told of every change through the hooks.
 */
public abstract class EpubViewerActivity extends FragmentActivity {

    /** request code of the TOC and bookmark host */
    static final int REQUEST_CONTENTS = 0;

    /**
     * Holds the book root path, the setting, the bookmarks, the highlights, the pagination cache
     * and the last position. Each handler that changes it serializes the whole object through
     * Serializer and passes the result to onDataUpdate. Many handlers use it without a null check.
     */
    protected EpubViewerParam mEpubViewerParam;

    /**
     * The web view the reader sees. The activity asks it to open pages, draw highlights, take the
     * bookmark list and run searches.
     */
    BaseEpubWebView mEpubWebView;
    /**
     * A second web view opened on the same book. Its pagination state and isPaginationNeeded flag
     * decide whether the pager bar shows real page numbers or the in-progress label.
     */
    BaseEpubWebView mPaginationWebView;
    View mActionBarContainer;
    View mSearchContainer;
    View mSettingContainer;
    View mHighlightView;
    View mLayoutOpenPagePrev;
    View mLayoutOpenPageNext;
    View mBookmarkButton;
    ImageView mImageViewLeftPageCurl;
    ImageView mImageViewRightPageCurl;
    SeekBar mSeekBarPager;
    TextView mTextViewPager;
    TextView mTextViewHighlightContent;
    EditText mEditTextMemo;
    EditText mEditTextSearch;
    Spinner mSpinnerTheme;
    Spinner mSpinnerFontSize;
    CompoundButton mSwitchCurlEffect;
    CompoundButton mSwitchOrientation;
    ArrayAdapter<String> mFontSizeAdapter;
    SearchResultAdapter mSearchResultAdapter;
    /**
     * Created while the activity is constructed on the UI thread, so the runnables it posts run on
     * that thread. It carries the auto-hide timer and the deferred open of the last position.
     */
    private final Handler mHandler = new Handler();

    /**
     * Font sizes run from minFontSize to maxFontSize in steps of 10, so the list built in onCreate
     * has nine entries, 70 to 150. The up and down buttons depend on every step being in that
     * list.
     */
    final int minFontSize = 70;
    final int maxFontSize = 150;
    /**
     * Highlight colours as #AARRGGBB strings that Color.parseColor accepts. The leading 80 alpha
     * byte, 128 of 255, leaves each colour about half transparent.
     */
    final String mHighlightColorGreen = "#8000C853";
    final String mHighlightColorBlue = "#802979FF";
    final String mHighlightColorRed = "#80FF1744";
    final String mHighlightColorPurple = "#80D500F9";
    final String mHighlightColorYellow = "#80FFEA00";

    /**
     * Whether the top and bottom bars are meant to be shown. A short tap on the page flips it once
     * bookmarks are loaded.
     */
    boolean mIsActionVisible = false;
    /**
     * Turned off while the user drags the pager seek bar, so delayedActionHide posts no hide timer
     * during the drag.
     */
    boolean isAutoHide = true;
    /**
     * Set by the first onBookmarkChecked. Until then a tap on the page never toggles the bars.
     */
    boolean isBookmarkLoadedFinish = false;
    /**
     * Set in onPostCreate once both web views are opened. The font size buttons do nothing before
     * it.
     */
    boolean isTocLoadedFinish = false;
    /**
     * True between the creation and the destruction of the text selection action mode.
     */
    boolean isActionModeStarted = false;
    /**
     * The edge the highlight panel was pinned to when the selection began. The memo focus listener
     * reads it to lift a bottom panel to the top while the memo has focus and to put it back
     * afterwards.
     */
    boolean isHighlightViewShowInBottom = true;
    /**
     * Set once the deferred open of the last position has run.
     */
    boolean isDefered = false;
    /**
     * Portrait when true. It is copied from mEpubViewerParam in onPostCreate and changed
     * afterwards only by the settings panel.
     */
    boolean mIsVerticalOrientation = true;
    boolean mIsCurrentPageBookmarked = false;

    /**
     * Page count of the whole book from the last pagination, never below 1. The pager seek bar
     * runs from 0 to mTotalPage - 1.
     */
    int mTotalPage = 1;
    /**
     * 1-based page number on screen, as reported by onPageChanged. The seek bar progress is this
     * number minus 1.
     */
    int mCurrentPageNumber = 1;
    /**
     * Position of the page on screen, written by onPageChanged on the script thread and read by
     * onPause and the bookmark toggle. It stays null until the first page report.
     */
    String mCurrentIdref;
    String mCurrentCfi;
    String mCurrentText = "";
    /**
     * The last position read, held for mOpenDeferedRunnable, which opens it after onPostCreate has
     * returned.
     */
    String mDeferedIdref;
    String mDeferedCfi;
    /**
     * Keyword of the running search. Results carrying a different keyword are dropped, and the
     * result rows bold this keyword.
     */
    String mCurrentKeyword = "";

    /**
     * State of the highlight panel, always written together by initHighlightView. An id of -1
     * means a selection not yet saved; any other id is a stored highlight.
     */
    int mHighlightId = -1;
    String mHighlightIdref = "";
    String mHighlightCfi = "";
    String mHighlightContent = "";
    String mHighlightColor = mHighlightColorGreen;
    String mHighlightMemo = "";

    /**
     * Screen height in pixels, read in onCreate, used to tell whether a selection began in the
     * upper or the lower half.
     */
    int mWindowHeight;
    /**
     * Where the current gesture went down. dispatchTouchEvent sets it before any view sees the
     * event.
     */
    float mTouchDownX;
    float mTouchDownY;
    /**
     * Straight-line distance in pixels from the down point to the up point of the last gesture;
     * mTouchMoveLength is the same distance to the latest move point. Both are reset to 0 on each
     * down.
     */
    double mTouchLength;
    double mTouchMoveLength;

    /** the book data changed: store it */
    public abstract void onDataUpdate(String contentId, String bookData);

    /** something failed: the app decides whether the viewer closes */
    public abstract void onErrorActivityFinish(String exceptionData);

    /**
     * Called after a new bookmark has been added and saved; resId is its id in the bookmark list.
     */
    public abstract void onObserver_AddBookMark(Context context, int resId, String contentId, String idref, String cfi, Date createDateTime);

    /**
     * Called after a new highlight has been saved. This class passes the highlight's start CFI as
     * both cfi and endCfi.
     */
    public abstract void onObserver_AddHighlight(Context context, int resId, String contentId, String idref, String cfi, String endCfi, String highlightContent, Date createDateTime);

    /**
     * Called once for each bookmark the toggle removes, with that bookmark's id.
     */
    public abstract void onObserver_DeleteBookMark(Context context, int resId);

    /**
     * Called after the user confirms removing a stored highlight, with its id.
     */
    public abstract void onObserver_DeleteHighlight(Context context, int resId);

    /**
     * Called after the colour or memo of a stored highlight is saved; the date is the time of the
     * save.
     */
    public abstract void onObserver_ModifyHighlight(Context context, int resId, String contentId, String highlightContent, Date modifyDateTime);

    /** the spine item idref is about to load */
    public abstract void onPrepareSpine(String idref);

    /** the search has gone through the whole book */
    public abstract void onSearchComplete();

    /**
     * Posted by delayedActionHide. Each interaction removes and reposts it, so the bars fade only
     * after a quiet period.
     */
    final Runnable mHideActionRunnable = new Runnable() {
        @Override
        public void run() {
            setActionVisibility(false);
        }
    };

    /**
     * Posted instead of run inline in onPostCreate, so the open happens on a later turn of the UI
     * loop, after onPostCreate has returned.
     */
    final Runnable mOpenDeferedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEpubWebView != null) {
                mEpubWebView.openPageCfi(mDeferedIdref, mDeferedCfi);
                isDefered = true;
            }

        }
    };

    /**
     * End action of the fade-out. Alpha goes back to 1 once the container is GONE.
     */
    final Runnable mActionBarGoneRunnable = new Runnable() {
        @Override
        public void run() {
            mActionBarContainer.setVisibility(View.GONE);
            mActionBarContainer.setAlpha(1f);
        }
    };

    /**
     * Draws every stored highlight again, removing each id before adding it so a highlight is not
     * added on top of itself. Each call passes the highlight's idref; the web view decides what
     * shows on the loaded spine item.
     */
    final Runnable mRedrawHighlightsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEpubViewerParam != null) {
                Iterator<Highlight> iterator = mEpubViewerParam.getHighlightList().iterator();

                while(iterator.hasNext()) {
                    Highlight highlight = iterator.next();
                    if (mEpubWebView != null) {
                        mEpubWebView.removeHighlight(highlight.getId());
                        mEpubWebView.addHighlight(highlight.getIdref(), highlight.getCfi(), highlight.getId(), highlight.getColor());
                    }
                }
            }

        }
    };

    /** started by the page's text selection in place of the system menu */
    public final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // No menu items are added, so no item click is handled.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        // Returning true starts the action mode with an empty menu. The highlight panel takes the
        // place of the system selection menu.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Log.d("ActionBar", "onCreateActionMode");
            isActionModeStarted = true;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mHighlightView.getLayoutParams();
            // show the highlight view on the opposite half of the touched position
            if (mTouchDownY > mWindowHeight / 2) {
                // Example: on a screen 1920 pixels high a selection begun at y 1200 lies below
                // 960, so the panel is pinned to the top. addRule with 0 clears the opposite rule
                // so the two are never set together.
                isHighlightViewShowInBottom = false;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            } else {
                isHighlightViewShowInBottom = true;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            mHighlightView.setLayoutParams(layoutParams);
            // Resets the panel to a new, empty green highlight; onTextSelected fills in the text,
            // idref and CFI later.
            initHighlightView(-1, "", "", "", mHighlightColorGreen, "", View.VISIBLE);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Log.d("ActionBar", "onDestroyActionMode");
            isActionModeStarted = false;
        }

        // Returns false because the menu is left unchanged.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            Log.d("ActionBar", "onPrepareActionMode");
            return false;
        }
    };

    /**
     * Handles the panel's buttons on touch-up instead of click. Each up first copies the memo box
     * into mHighlightMemo, so a colour change or a save keeps the text typed so far. Returning
     * false lets each view handle the event as usual, so the memo box still takes focus.
     */
    final View.OnTouchListener mHighlightTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On touch-down the page script is asked for the CFI of the current selection.
                mEpubWebView.getCurrentSelectionCfi();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                int viewId = view.getId();
                mHighlightMemo = mEditTextMemo.getText().toString();
                if (viewId == R.id.remove_highlight) {
                    touchUpHighlightRemove();
                } else if (viewId == R.id.save_highlight) {
                    touchUpHighlightSave();
                } else if (viewId == R.id.color_green) {
                    // A colour button redraws the panel with the same highlight in the new colour;
                    // nothing is stored until the save button.
                    initHighlightView(mHighlightId, mHighlightIdref, mHighlightCfi, mHighlightContent, mHighlightColorGreen, mHighlightMemo, View.VISIBLE);
                } else if (viewId == R.id.color_blue) {
                    initHighlightView(mHighlightId, mHighlightIdref, mHighlightCfi, mHighlightContent, mHighlightColorBlue, mHighlightMemo, View.VISIBLE);
                } else if (viewId == R.id.color_red) {
                    initHighlightView(mHighlightId, mHighlightIdref, mHighlightCfi, mHighlightContent, mHighlightColorRed, mHighlightMemo, View.VISIBLE);
                } else if (viewId == R.id.color_purple) {
                    initHighlightView(mHighlightId, mHighlightIdref, mHighlightCfi, mHighlightContent, mHighlightColorPurple, mHighlightMemo, View.VISIBLE);
                } else if (viewId == R.id.color_yellow) {
                    initHighlightView(mHighlightId, mHighlightIdref, mHighlightCfi, mHighlightContent, mHighlightColorYellow, mHighlightMemo, View.VISIBLE);
                } else if (viewId == R.id.highlight_memo) {
                    mEditTextMemo.requestFocus();
                }
            }

            return false;
        }
    };

    /**
     * Used by the two side zones that turn pages. Consuming the down event makes the zone receive
     * the rest of the gesture; on up it closes an open highlight panel and then turns the page.
     */
    final View.OnTouchListener mPageZoneTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap on a side zone while the panel is open both closes the panel and
                        // turns the page.
                        if (mHighlightView.getVisibility() == View.VISIBLE) {
                            initHighlightView(-1, "", "", "", mHighlightColorGreen, "", View.INVISIBLE);
                        }

                        if (view.getId() == R.id.page_prev) {
                            mEpubWebView.openPagePrev();
                        } else if (view.getId() == R.id.page_next) {
                            mEpubWebView.openPageNext();
                        }

                        return true;
                    // mTouchMoveLength comes from dispatchTouchEvent: a move 300 pixels from the
                    // down point is still consumed here, one 500 pixels away returns false.
                    case MotionEvent.ACTION_MOVE:
                        // let long moves pass through to the views below
                        return mTouchMoveLength <= 400;
                    default:
                        return false;
                }
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
                return false;
            }
        }
    };

    /**
     * While the memo box has focus, a panel that was pinned to the bottom is moved to the top.
     * When focus leaves, the keyboard is hidden and such a panel returns to the bottom; a panel
     * pinned to the top stays put.
     */
    final View.OnFocusChangeListener mMemoFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mHighlightView.getLayoutParams();
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mEditTextMemo.getWindowToken(), 0);
                    if (isHighlightViewShowInBottom) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                } else if (isHighlightViewShowInBottom) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                }

                mHighlightView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }

        }
    };

    /**
     * Counts a gesture as a tap when it ends less than 400 pixels from its start and within 500
     * ms. A tap closes an open highlight panel, or else toggles the bars once bookmarks are
     * loaded. It returns false in every case, so the web view still scrolls and selects text.
     */
    final View.OnTouchListener mWebViewTouchListener = new View.OnTouchListener() {
        // Time in milliseconds of the last down event on the page.
        private long touchDownTime;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.touchDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // a short tap without much movement
                        if (mTouchLength < 400 && System.currentTimeMillis()- this.touchDownTime < 500L) {
                            // Example: a finger lifted 30 pixels away after 200 ms is a tap; one
                            // lifted after 600 ms is not, so a long press never toggles the bars.
                            if (mHighlightView.getVisibility() == View.VISIBLE) {
                                initHighlightView(-1, "", "", "", mHighlightColorGreen, "", View.INVISIBLE);
                            } else if (isBookmarkLoadedFinish) {
                                setActionVisibility(!mIsActionVisible);
                            }
                        }
                }
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }

            return false;
        }
    };

    /**
     * A touch that reaches a bar or panel itself restarts the 5-second hide timer. Returning true
     * consumes it, so it goes no further to the views behind.
     */
    final View.OnTouchListener mActionBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                delayedActionHide(5000);
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }

            return true;
        }
    };

    final View.OnClickListener mHideActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setActionVisibility(false);
        }
    };

    /**
     * While dragging only the label follows the thumb and the chosen page is held in cursor; the
     * page opens once, on release. The label changes only when pagination is done and not pending.
     * Example: with 240 pages, releasing at progress 99 shows 100 / 240 and opens page 100.
     */
    final SeekBar.OnSeekBarChangeListener mPagerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // 0-based page chosen by the drag; the page number opened is cursor + 1.
        int cursor;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mPaginationWebView.getPaginationState() == PaginationState.DONE && !mPaginationWebView.isPaginationNeeded()) {
                try {
                    this.cursor = progress;
                    mTextViewPager.setText(String.valueOf(progress + 1) + " / " + String.valueOf(mTotalPage));
                    delayedActionHide(5000);
                } catch (Exception e) {
                    onErrorActivityFinish(Log.getStackTraceString(e));
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            try {
                // Auto-hide stays off for the whole drag, so the bars do not fade under the
                // finger; onStopTrackingTouch turns it back on.
                isAutoHide = false;
                this.cursor = seekBar.getProgress();
                delayedActionHide(5000);
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // Puts the thumb on the chosen page before opening it; onPageChanged sets it again
                // when the page is shown.
                seekBar.setProgress(this.cursor);
                isAutoHide = true;
                mEpubWebView.openPageNumber(this.cursor + 1);
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }

        }
    };

    /**
     * Sets the window brightness to progress / 255 with progress 0 raised to 1, so the value stays
     * above 0. Example: progress 0 gives 1/255, about 0.004, and 255 gives 1.0.
     */
    final SeekBar.OnSeekBarChangeListener mBrightnessSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.screenBrightness = Math.max(progress, 1) / 255f;
                getWindow().setAttributes(attributes);
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    final View.OnClickListener mFontSizeUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Ignored until onPostCreate has opened the book. The current size is read from
                // the spinner's label, so the labels must stay plain numbers.
                if (isTocLoadedFinish) {
                    int fontSize = Integer.parseInt(mSpinnerFontSize.getSelectedItem().toString());
                    // At or above maxFontSize the click does nothing. The new size must exist in
                    // mFontSizeAdapter as a string, e.g. "110" from "100".
                    if (fontSize < maxFontSize) {
                        String newFontSize = Integer.toString(fontSize + 10);
                        mSpinnerFontSize.setSelection(mFontSizeAdapter.getPosition(newFontSize));
                    }
                }
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }

        }
    };

    final View.OnClickListener mFontSizeDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Ignored until onPostCreate has opened the book; the size is parsed from the
                // spinner's label text.
                if (isTocLoadedFinish) {
                    int fontSize = Integer.parseInt(mSpinnerFontSize.getSelectedItem().toString());
                    // At or below minFontSize the click does nothing. The new size must exist in
                    // mFontSizeAdapter as a string, e.g. "90" from "100".
                    if (fontSize > minFontSize) {
                        String newFontSize = Integer.toString(fontSize - 10);
                        mSpinnerFontSize.setSelection(mFontSizeAdapter.getPosition(newFontSize));
                    }
                }
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }

        }
    };

    /**
     * Compares each control of the settings panel with the stored setting and writes back those
     * that differ. If anything changed, both web views get the new style, the pagination web view
     * is told whether to paginate again and the whole parameter is saved. The bars are hidden in
     * every case.
     */
    final View.OnClickListener mSettingApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String theme = getThemeByString(mSpinnerTheme.getSelectedItem().toString());
                String fontSize = mSpinnerFontSize.getSelectedItem().toString();
                boolean isChanged = false;
                boolean isPaginationNeeded = false;
                boolean isOrientationChanged = false;
                // The theme is compared as the code getThemeByString makes from the spinner name.
                if (!mEpubViewerParam.getSetting().getTheme().equals(theme)) {
                    mEpubViewerParam.getSetting().setTheme(theme);
                    isChanged = true;
                }

                // A font size change reuses the first cached pagination of this layout. It
                // reports that cache's page count and spine items as if pagination had just finished.
                if (!mEpubViewerParam.getSetting().getFontSize().equals(fontSize)) {
                    mEpubViewerParam.getSetting().setFontSize(fontSize);
                    Iterator<Pagination> iterator = mEpubViewerParam.getPaginationCacheList().iterator();

                    // a new pagination is needed unless one is cached for this font size and orientation
                    isPaginationNeeded = true;
                    while(iterator.hasNext()) {
                        Pagination pagination = iterator.next();
                        // isCurrentLayout compares against the font size set just above.
                        if (isCurrentLayout(pagination)) {
                            mEpubWebView.getEpubViewerCallback().onPaginationDone(pagination.getTotalPage(), pagination.getJsonSpineItems());
                            isPaginationNeeded = false;
                            break;
                        }
                    }

                    isChanged = true;
                }

                if (mEpubViewerParam.getSetting().isHasCurlEffect() != mSwitchCurlEffect.isChecked()) {
                    mEpubViewerParam.getSetting().setHasCurlEffect(mSwitchCurlEffect.isChecked());
                    isChanged = true;
                }

                // The switch is compared with the field, not the stored parameter; the parameter
                // takes the new value below only when something changed.
                if (mIsVerticalOrientation != mSwitchOrientation.isChecked()) {
                    mIsVerticalOrientation = mSwitchOrientation.isChecked();
                    isChanged = true;
                    isOrientationChanged = true;
                }

                if (isChanged) {
                    // isPaginationNeeded stays false when only the theme, the curl effect or the
                    // orientation changed, or when a cached pagination was found.
                    mPaginationWebView.setPaginationNeeded(isPaginationNeeded);
                    mEpubWebView.setViewerStyle(mEpubViewerParam.getSetting());
                    mPaginationWebView.setViewerStyle(mEpubViewerParam.getSetting());
                    mEpubViewerParam.setVerticalOrientation(mIsVerticalOrientation);
                    onDataUpdate(mEpubViewerParam.getContentId(), Serializer.serialize(mEpubViewerParam));
                    Toast.makeText(EpubViewerActivity.this, R.string.setting_changed, Toast.LENGTH_SHORT).show();
                }

                setActionVisibility(false);
                // The orientation request comes last, after the settings are saved and the bars
                // hidden. Changing orientation can recreate the activity.
                if (isOrientationChanged) {
                    setRequestedOrientation(mIsVerticalOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }

        }
    };

    final View.OnClickListener mSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            searchCurrentText();
        }
    };

    /**
     * Opens the page of the chosen hit and closes the search panel; the bars are left as they are.
     */
    final AdapterView.OnItemClickListener mSearchResultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchResult searchResult = mSearchResultAdapter.getItem(position);
            mEpubWebView.openPageCfi(searchResult.getIdref(), searchResult.getCfi());
            mSearchContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Enter starts the search on key-down only, so one press searches once. Returning false lets
     * the text box handle the key as well.
     */
    final View.OnKeyListener mSearchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // enter key pressed
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                searchCurrentText();
            }

            return false;
        }
    };

    /**
     * Lays the viewer out; the subclass sets mEpubViewerParam after this and the book opens in
     * onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_viewer);
        // Read once here; the selection callback compares the touch position with half of it.
        mWindowHeight = getResources().getDisplayMetrics().heightPixels;

        mEpubWebView = (BaseEpubWebView) findViewById(R.id.epub_web_view);
        mPaginationWebView = (BaseEpubWebView) findViewById(R.id.pagination_web_view);
        mActionBarContainer = findViewById(R.id.action_bar_container);
        mSearchContainer = findViewById(R.id.search_container);
        mSettingContainer = findViewById(R.id.setting_container);
        mHighlightView = findViewById(R.id.highlight_view);
        mLayoutOpenPagePrev = findViewById(R.id.page_prev);
        mLayoutOpenPageNext = findViewById(R.id.page_next);
        mBookmarkButton = findViewById(R.id.btn_bookmark);
        mImageViewLeftPageCurl = (ImageView) findViewById(R.id.left_page_curl);
        mImageViewRightPageCurl = (ImageView) findViewById(R.id.right_page_curl);
        mSeekBarPager = (SeekBar) findViewById(R.id.seekbar_pager);
        mTextViewPager = (TextView) findViewById(R.id.text_pager);
        mTextViewHighlightContent = (TextView) findViewById(R.id.highlight_content);
        mEditTextMemo = (EditText) findViewById(R.id.highlight_memo);
        mEditTextSearch = (EditText) findViewById(R.id.search_text);
        mSpinnerTheme = (Spinner) findViewById(R.id.spinner_theme);
        mSpinnerFontSize = (Spinner) findViewById(R.id.spinner_font_size);
        mSwitchCurlEffect = (CompoundButton) findViewById(R.id.switch_curl_effect);
        mSwitchOrientation = (CompoundButton) findViewById(R.id.switch_orientation);

        // The page web view gets the tap listener and the two side zones get the page-turn
        // listener.
        mEpubWebView.setOnTouchListener(mWebViewTouchListener);
        mLayoutOpenPagePrev.setOnTouchListener(mPageZoneTouchListener);
        mLayoutOpenPageNext.setOnTouchListener(mPageZoneTouchListener);
        // Touches on empty parts of the bars and panels keep them open.
        for (int id : new int[] {R.id.action_bar_top, R.id.search_container, R.id.setting_container, R.id.action_bar_bottom}) {
            findViewById(id).setOnTouchListener(mActionBarTouchListener);
        }
        findViewById(R.id.setting_close).setOnClickListener(mHideActionClickListener);
        // The panel's buttons and memo box share one touch listener that switches on the view id.
        for (int id : new int[] {R.id.remove_highlight, R.id.save_highlight, R.id.color_green, R.id.color_blue, R.id.color_red, R.id.color_purple, R.id.color_yellow, R.id.highlight_memo}) {
            findViewById(id).setOnTouchListener(mHighlightTouchListener);
        }
        mEditTextMemo.setOnFocusChangeListener(mMemoFocusListener);
        mSeekBarPager.setOnSeekBarChangeListener(mPagerSeekBarListener);
        ((SeekBar) findViewById(R.id.seekbar_brightness)).setOnSeekBarChangeListener(mBrightnessSeekBarListener);
        findViewById(R.id.font_size_up).setOnClickListener(mFontSizeUpListener);
        findViewById(R.id.font_size_down).setOnClickListener(mFontSizeDownListener);
        findViewById(R.id.setting_apply).setOnClickListener(mSettingApplyListener);
        findViewById(R.id.search_button).setOnClickListener(mSearchClickListener);
        mEditTextSearch.setOnKeyListener(mSearchKeyListener);
        findViewById(R.id.btn_toc).setOnClickListener(mBarClickListener);
        findViewById(R.id.btn_bookmark).setOnClickListener(mBarClickListener);
        findViewById(R.id.btn_search).setOnClickListener(mBarClickListener);
        findViewById(R.id.btn_setting).setOnClickListener(mBarClickListener);

        mSearchResultAdapter = new SearchResultAdapter(this);
        ListView searchList = (ListView) findViewById(R.id.search_result_list);
        searchList.setAdapter(mSearchResultAdapter);
        searchList.setOnItemClickListener(mSearchResultClickListener);

        // Builds the size labels 70, 80, ..., 150 as strings so that getPosition can find a size
        // by its text; a size not in the list gets position -1.
        ArrayList<String> fontSizes = new ArrayList<String>();
        for (int size = minFontSize; size <= maxFontSize; size += 10) {
            fontSizes.add(String.valueOf(size));
        }
        mFontSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fontSizes);
        mSpinnerFontSize.setAdapter(mFontSizeAdapter);
        // Theme names come from a string array; getThemeByString turns each shown name into the
        // stored code.
        mSpinnerTheme.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.viewer_themes)));
    }

    /**
     * Opens the book of mEpubViewerParam: the setting on the panel, pagination (from the cache when
     * one was made at this font size and orientation) and the last position read, or the first spine item.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mEpubViewerParam == null) {
            return;
        }
        try {
            // Fills the settings panel from the stored setting before opening, so a later Apply
            // finds no change unless the user edits a control.
            mIsVerticalOrientation = mEpubViewerParam.isVerticalOrientation();
            mSwitchOrientation.setChecked(mIsVerticalOrientation);
            mSwitchCurlEffect.setChecked(mEpubViewerParam.getSetting().isHasCurlEffect());
            mSpinnerFontSize.setSelection(mFontSizeAdapter.getPosition(mEpubViewerParam.getSetting().getFontSize()));
            String[] themes = getResources().getStringArray(R.array.viewer_themes);
            // The loop continues after a match, so if two names give the same code the last one is
            // selected.
            for (int i = 0; i < themes.length; i++) {
                if (getThemeByString(themes[i]).equals(mEpubViewerParam.getSetting().getTheme())) {
                    mSpinnerTheme.setSelection(i);
                }
            }
            // Changing the requested orientation can recreate the activity, and then onCreate and
            // onPostCreate run again.
            setRequestedOrientation(mIsVerticalOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            String root = mEpubViewerParam.getBookRootPath();
            // Each web view gets its own ViewerCallback, so a script call knows through caller
            // which view it came from.
            mEpubWebView.open(root, new ViewerCallback(mEpubWebView));
            mPaginationWebView.open(root, new ViewerCallback(mPaginationWebView));
            isTocLoadedFinish = true;
            mEpubWebView.setViewerStyle(mEpubViewerParam.getSetting());
            mPaginationWebView.setViewerStyle(mEpubViewerParam.getSetting());
            mEpubWebView.setBookmarkList(mEpubViewerParam.getBookmarkList());

            // Takes the first cached pagination that matches the current font size and
            // orientation.
            Pagination cached = null;
            for (Pagination pagination : mEpubViewerParam.getPaginationCacheList()) {
                if (cached == null && isCurrentLayout(pagination)) {
                    cached = pagination;
                }
            }
            if (cached != null) {
                mPaginationWebView.setPaginationNeeded(false);
                // On a cache hit the reading view gets the page counts at once, through the same
                // method a finished pagination calls, and the pagination web view does not start.
                mEpubWebView.getEpubViewerCallback().onPaginationDone(cached.getTotalPage(), cached.getJsonSpineItems());
            } else {
                // Otherwise the pagination web view works through the book;
                // ViewerCallback.onPaginationDone records and caches the result.
                mPaginationWebView.startPagination();
            }

            // A saved position is opened through the Handler; with none, loadSpine opens the book.
            if (mEpubViewerParam.getLastIdref() != null) {
                mDeferedIdref = mEpubViewerParam.getLastIdref();
                mDeferedCfi = mEpubViewerParam.getLastCfi();
                mHandler.post(mOpenDeferedRunnable);
            } else {
                mEpubWebView.loadSpine();
            }
        } catch (Exception e) {
            // Any failure while opening shows a long toast and then leaves the decision to close
            // to the subclass.
            showToast(getResources().getString(R.string.fail_to_open_book), Toast.LENGTH_LONG);
            onErrorActivityFinish(Log.getStackTraceString(e));
        }
    }

    /** keeps the last position read */
    @Override
    protected void onPause() {
        super.onPause();
        // mCurrentIdref is null until the first onPageChanged, so a viewer closed before any page
        // was shown keeps the position saved earlier.
        if (mEpubViewerParam != null && mCurrentIdref != null) {
            mEpubViewerParam.setLastPosition(mCurrentIdref, mCurrentCfi);
            onDataUpdate(mEpubViewerParam.getContentId(), Serializer.serialize(mEpubViewerParam));
        }
    }

    /** remembers where a touch went down and how far it has moved, for the touch listeners */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before any child sees the event, so the listeners read distances of the gesture in
        // progress. Example: down at (100, 500) and up at (130, 540) gives mTouchLength 50.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mTouchLength = 0;
                mTouchMoveLength = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mTouchMoveLength = Math.hypot(event.getX() - mTouchDownX, event.getY() - mTouchDownY);
                break;
            case MotionEvent.ACTION_UP:
                mTouchLength = Math.hypot(event.getX() - mTouchDownX, event.getY() - mTouchDownY);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** the TOC host answers RESULT_FIRST_USER with tocHref, the bookmark list the next code with bookmarkIdref and bookmarkCfi */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The result code, not the request code, tells which list was used. Any other code,
            // such as RESULT_CANCELED, opens nothing.
            if (resultCode == RESULT_FIRST_USER) {
                mEpubWebView.openPageHref(data.getStringExtra("tocHref"));
            } else if (resultCode == RESULT_FIRST_USER + 1) {
                mEpubWebView.openPageCfi(data.getStringExtra("bookmarkIdref"), data.getStringExtra("bookmarkCfi"));
            }
        } catch (Exception e) {
            onErrorActivityFinish(Log.getStackTraceString(e));
        }
    }

    /**
     * Shows the bars at full opacity with a fresh 5-second hide timer, or fades them out over 200
     * ms and closes the search and settings panels at once. Any pending hide is cancelled first in
     * both cases.
     */
    void setActionVisibility(boolean visible) {
        mIsActionVisible = visible;
        mHandler.removeCallbacks(mHideActionRunnable);
        if (visible) {
            mActionBarContainer.setAlpha(1f);
            mActionBarContainer.setVisibility(View.VISIBLE);
            delayedActionHide(5000);
        } else {
            mSearchContainer.setVisibility(View.GONE);
            mSettingContainer.setVisibility(View.GONE);
            // The container becomes GONE only when the fade ends, in mActionBarGoneRunnable.
            mActionBarContainer.animate().alpha(0f).setDuration(200).withEndAction(mActionBarGoneRunnable);
        }
    }

    /** hides the bars after delay ms, unless auto-hide is off */
    void delayedActionHide(int delay) {
        // Removing first keeps at most one hide pending, so each call pushes the hide back instead
        // of adding another.
        mHandler.removeCallbacks(mHideActionRunnable);
        if (isAutoHide) {
            mHandler.postDelayed(mHideActionRunnable, delay);
        }
    }

    void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    /** the theme code stored in the setting for a name shown in the theme list */
    String getThemeByString(String themeName) {
        return themeName.toLowerCase(Locale.US);
    }

    /** a pagination made at the current font size and orientation */
    boolean isCurrentLayout(Pagination pagination) {
        // Example: a cache made at font size "100" in portrait matches only while the setting is
        // "100" and the parameter's orientation flag is true. The font size is compared as text.
        return pagination.getFontSize().equals(mEpubViewerParam.getSetting().getFontSize())
                && pagination.isVerticalOrientation() == mEpubViewerParam.isVerticalOrientation();
    }

    /**
     * Keeps the flag and the selected state of the bookmark button in step; the toggle reads the
     * flag to choose between adding and removing.
     */
    void setCurrentPageBookmarked(boolean bookmarked) {
        mIsCurrentPageBookmarked = bookmarked;
        mBookmarkButton.setSelected(bookmarked);
    }

    /**
     * Shows the highlight panel for a highlight (id -1: a new one) or, with visibility INVISIBLE,
     * closes it.
     */
    void initHighlightView(int id, String idref, String cfi, String content, String color, String memo, int visibility) {
        // All panel fields are written before the views, so the touch handlers always read one
        // consistent highlight.
        mHighlightId = id;
        mHighlightIdref = idref;
        mHighlightCfi = cfi;
        mHighlightContent = content;
        mHighlightColor = color;
        mHighlightMemo = memo;
        mTextViewHighlightContent.setText(content);
        // parseColor takes the #AARRGGBB string, so the content box shows the highlight colour
        // with its transparency.
        mTextViewHighlightContent.setBackgroundColor(android.graphics.Color.parseColor(color));
        // setText runs only when the memo differs, so a colour change during typing leaves the
        // text box and its cursor alone.
        if (!mEditTextMemo.getText().toString().equals(memo)) {
            mEditTextMemo.setText(memo);
        }
        mHighlightView.setVisibility(visibility);
    }

    /** saves the highlight of the panel: a new one, or the colour and memo of a stored one */
    void touchUpHighlightSave() {
        try {
            // A new highlight with an empty CFI is not saved, and the panel stays open.
            if (mHighlightId == -1) {
                if (mHighlightCfi.length() == 0) {
                    return;
                }
                // The new id is one more than the largest stored id: with ids 1, 2 and 5 the next
                // is 6, and an empty list gives 1.
                int id = 0;
                for (Highlight highlight : mEpubViewerParam.getHighlightList()) {
                    id = Math.max(id, highlight.getId());
                }
                Highlight highlight = new Highlight(id + 1, mHighlightIdref, mHighlightCfi, mHighlightContent, mHighlightColor, mHighlightMemo, System.currentTimeMillis());
                mEpubViewerParam.getHighlightList().add(highlight);
                // The whole parameter is saved before the observer is told, and the highlight is
                // drawn last.
                onDataUpdate(mEpubViewerParam.getContentId(), Serializer.serialize(mEpubViewerParam));
                onObserver_AddHighlight(this, highlight.getId(), mEpubViewerParam.getContentId(), highlight.getIdref(), highlight.getCfi(), highlight.getCfi(), highlight.getContent(), new Date(highlight.getCreateTime()));
                mEpubWebView.addHighlight(highlight.getIdref(), highlight.getCfi(), highlight.getId(), highlight.getColor());
            } else {
                // Each highlight with the panel's id gets the new colour and memo and is redrawn
                // by removing and adding it.
                for (Highlight highlight : mEpubViewerParam.getHighlightList()) {
                    if (highlight.getId() == mHighlightId) {
                        highlight.setColor(mHighlightColor);
                        highlight.setMemo(mHighlightMemo);
                        onDataUpdate(mEpubViewerParam.getContentId(), Serializer.serialize(mEpubViewerParam));
                        onObserver_ModifyHighlight(this, highlight.getId(), mEpubViewerParam.getContentId(), highlight.getContent(), new Date());
                        mEpubWebView.removeHighlight(highlight.getId());
                        mEpubWebView.addHighlight(highlight.getIdref(), highlight.getCfi(), highlight.getId(), highlight.getColor());
                    }
                }
            }
            // Both paths close the panel and reset it to a new green highlight.
            initHighlightView(-1, "", "", "", mHighlightColorGreen, "", View.INVISIBLE);
        } catch (Exception e) {
            onErrorActivityFinish(Log.getStackTraceString(e));
        }
    }

    /** asks before removing the stored highlight of the panel; a new one is only dropped */
    void touchUpHighlightRemove() {
        if (mHighlightId == -1) {
            initHighlightView(-1, "", "", "", mHighlightColorGreen, "", View.INVISIBLE);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_remove_highlight)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Only the first highlight with that id is removed.
                            for(int i = 0; i < mEpubViewerParam.getHighlightList().size(); i++) {
                                if (mEpubViewerParam.getHighlightList().get(i).getId() == mHighlightId) {
                                    mEpubViewerParam.getHighlightList().remove(i);
                                    break;
                                }
                            }

                            onDataUpdate(mEpubViewerParam.getContentId(), Serializer.serialize(mEpubViewerParam));
                            // mHighlightId still holds the panel's id here because the panel is
                            // reset only afterwards.
                            onObserver_DeleteHighlight(EpubViewerActivity.this, mHighlightId);
                            mEpubWebView.removeHighlight(mHighlightId);
                            showToast(getResources().getString(R.string.toast_remove_highlight), Toast.LENGTH_SHORT);
                            initHighlightView(-1, "", "", "", mHighlightColorGreen, "", View.INVISIBLE);
                        } catch (Exception e) {
                            onErrorActivityFinish(Log.getStackTraceString(e));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        initHighlightView(-1, "", "", "", mHighlightColorGreen, "", View.INVISIBLE);
                    }
                })
                .show();
    }

    /** sends the keyword of the search box to the page script */
    void searchCurrentText() {
        // The text is trimmed, so a keyword of only spaces starts nothing.
        String keyword = mEditTextSearch.getText().toString().trim();
        if (keyword.length() == 0) {
            return;
        }
        // mCurrentKeyword is set before the search, so onSearchResult drops results of an earlier
        // keyword that arrive late.
        mCurrentKeyword = keyword;
        mSearchResultAdapter.clear();
        mEpubWebView.search(keyword);
        delayedActionHide(5000);
    }

    /** the bookmark toggle: bookmarks the current page, or removes the bookmarks of this page */
    void toggleBookmark() {
        if (!mIsCurrentPageBookmarked) {
            // Adding goes through the callback's onAddBookmark, the same method the page script
            // calls, so id, saving and observer are handled in one place.
            mEpubWebView.getEpubViewerCallback().onAddBookmark(mCurrentIdref, mCurrentCfi, mCurrentText);
            return;
        }
        Iterator<Bookmark> iterator = mEpubViewerParam.getBookmarkList().iterator();
        while (iterator.hasNext()) {
            Bookmark bookmark = iterator.next();
            // Every bookmark at exactly this idref and CFI is removed, and the observer is told
            // about each one.
            if (bookmark.getIdref().equals(mCurrentIdref) && bookmark.getCfi().equals(mCurrentCfi)) {
                iterator.remove();
                onObserver_DeleteBookMark(this, bookmark.getId());
            }
        }
        // Saved once after the loop; the web view then gets the updated bookmark list.
        onDataUpdate(mEpubViewerParam.getContentId(), Serializer.serialize(mEpubViewerParam));
        mEpubWebView.setBookmarkList(mEpubViewerParam.getBookmarkList());
        setCurrentPageBookmarked(false);
    }

    /**
     * Handles the four bar buttons: contents, bookmark, search and settings. Search and settings
     * are shown one at a time, each hiding the other, and both restart the hide timer.
     */
    private final View.OnClickListener mBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int id = view.getId();
                if (id == R.id.btn_toc) {
                    Intent intent = new Intent(EpubViewerActivity.this, ContentsActivity.class);
                    // The contents screen gets the table of contents and a copy of the bookmark
                    // list; its choice returns through onActivityResult.
                    intent.putExtra(ContentsActivity.EXTRA_TOC, mEpubWebView.getTocList());
                    intent.putExtra(ContentsActivity.EXTRA_BOOKMARKS, new ArrayList<Bookmark>(mEpubViewerParam.getBookmarkList()));
                    startActivityForResult(intent, REQUEST_CONTENTS);
                    setActionVisibility(false);
                } else if (id == R.id.btn_bookmark) {
                    toggleBookmark();
                } else if (id == R.id.btn_search) {
                    mSettingContainer.setVisibility(View.GONE);
                    mSearchContainer.setVisibility(View.VISIBLE);
                    delayedActionHide(5000);
                } else if (id == R.id.btn_setting) {
                    mSearchContainer.setVisibility(View.GONE);
                    mSettingContainer.setVisibility(View.VISIBLE);
                    delayedActionHide(5000);
                }
            } catch (Exception e) {
                onErrorActivityFinish(Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Lists search hits with the keyword in bold. Each row is rebuilt from the stored passage: the
     * text before the keyword, the keyword inside b tags and the rest, rendered with
     * Html.fromHtml. Example: passage "the quick fox" and keyword "Quick" give "the <b>quick</b>
     * fox".
     */
    class SearchResultAdapter extends ArrayAdapter<SearchResult> {
        SearchResultAdapter(Context context) {
            super(context, R.layout.item_search_result, new ArrayList<SearchResult>());
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // convertView is reused when the list offers one; inflating with a null parent skips
            // the parent's layout parameters.
            if(convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_search_result, null);
            }

            SearchResult item = this.getItem(position);
            TextView textView = (TextView)view.findViewById(R.id.search_result_text);
            // The keyword is found case-insensitively, but the bold part keeps the passage's own
            // letters.
            String text = item.getSurroundingText().toLowerCase();
            int keywordIndex = text.indexOf(mCurrentKeyword.toLowerCase());
            text = "";
            // An offset over 80 means onSearchResult cut the passage at offset - 80, so text was
            // dropped in front: offset 200 gives a passage from character 120, shown after "...".
            if(item.getOffset() - 80 > 0) {
                text = "...";
            }

            text = text + item.getSurroundingText().substring(0, keywordIndex);
            text = text + "<b>" + item.getSurroundingText().substring(keywordIndex, keywordIndex + mCurrentKeyword.length()) + "</b>";
            textView.setText(Html.fromHtml(text + item.getSurroundingText().substring(keywordIndex + mCurrentKeyword.length())));
            return view;
        }
    }

    /**
     * The JavaScript bridge of one BaseEpubWebView: the page script calls it, and it posts to the UI
     * thread what the viewer does about it.
     */
    public class ViewerCallback {
        /**
         * The web view whose script this bridge serves.
         */
        final BaseEpubWebView caller;

        public ViewerCallback(BaseEpubWebView caller) {
            this.caller = caller;
        }

        @JavascriptInterface
        public void onPaginationStarted() {
            // The caller is marked as paginating on the script thread; the pager is then disabled
            // and the in-progress label shown on the UI thread.
            caller.setPaginationState(PaginationState.PAGINATING);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mSeekBarPager.setEnabled(false);
                        mTextViewPager.setText(getResources().getString(R.string.doing_pagination));
                    } catch(Exception e) {
                    }

                }
            });
        }

        /** a spine item of the pagination has this many pages: the next one is paginated, or pagination is done */
        @JavascriptInterface
        public void onSpinePaginated(final String idref, final int pageCount) {
            runOnUiThread(new Runnable() {
                public void run() {
                    caller.spinePaginated(idref, pageCount);
                }
            });
        }

        /** the page on screen: its number over the whole book, its spine item, its CFI and its first words */
        @JavascriptInterface
        public void onPageChanged(int currentPage, String idref, String cfi, String text) {
            // The position fields are written here on the script thread, so onPause and the
            // bookmark toggle see the new page; the posted code reads the fields again when it
            // runs.
            mCurrentPageNumber = currentPage;
            mCurrentIdref = idref;
            mCurrentCfi = cfi;
            mCurrentText = text;
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mSeekBarPager.setProgress(mCurrentPageNumber - 1);
                        // The seek bar range and the label change only when pagination is done and
                        // not pending; otherwise only the thumb moves and the label keeps its
                        // in-progress text.
                        if(mPaginationWebView.getPaginationState() == BaseEpubWebView.PaginationState.DONE && !mPaginationWebView.isPaginationNeeded()) {
                            mSeekBarPager.setMax(mTotalPage - 1);
                            mSeekBarPager.setEnabled(true);
                            mTextViewPager.setText(String.valueOf(mCurrentPageNumber) + " / " + String.valueOf(mTotalPage));
                        }
                    } catch(Exception e) {
                    }

                }
            });
        }

        /** jsonSpineItems: [{"idref", "pages"}, ...] in spine order */
        @JavascriptInterface
        public void onPaginationDone(int totalPage, String jsonSpineItems) {
            // Called by either script, and directly by onPostCreate and the settings apply with a
            // cached result. The total is raised to at least 1, so the seek bar max, mTotalPage -
            // 1, is never negative: a total of 0 gives max 0.
            mTotalPage = Math.max(totalPage, 1);
            // The pagination web view is marked done whichever view reported, so the pager
            // switches to the new count.
            mPaginationWebView.setPaginationState(PaginationState.DONE);
            mPaginationWebView.setPaginationNeeded(false);
            mEpubWebView.setSpinePages(jsonSpineItems);
            // An entry is added to the cache only when none matches the current font size and
            // orientation, so a cached result passed back in here is not stored twice.
            boolean cached = false;
            for (Pagination pagination : mEpubViewerParam.getPaginationCacheList()) {
                cached |= isCurrentLayout(pagination);
            }
            if (!cached) {
                mEpubViewerParam.getPaginationCacheList().add(new Pagination(mEpubViewerParam.getSetting().getFontSize(), mEpubViewerParam.isVerticalOrientation(), totalPage, jsonSpineItems));
                onDataUpdate(mEpubViewerParam.getContentId(), Serializer.serialize(mEpubViewerParam));
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mSeekBarPager.setProgress(mCurrentPageNumber - 1);
                        mSeekBarPager.setMax(mTotalPage - 1);
                        mSeekBarPager.setEnabled(true);
                        mTextViewPager.setText(String.valueOf(mCurrentPageNumber) + " / " + String.valueOf(mTotalPage));
                    } catch(Exception e) {
                    }

                }
            });
        }

        @JavascriptInterface
        public void onTextSelected(final String selectedElementText, final String idref, final String cfi) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Null or empty selections are ignored. Carriage returns are dropped and
                        // each newline becomes ".. ", so "end\nStart" shows as "end.. Start".
                        if(selectedElementText != null && !"".equals(selectedElementText)) {
                            String content = selectedElementText.replace("\r", "").replace("\n", ".. ");
                            // The panel keeps the colour last chosen instead of going back to
                            // green.
                            initHighlightView(-1, idref, cfi, content, mHighlightColor, "", View.VISIBLE);
                        }
                    } catch(Exception e) {
                    }

                }
            });
        }

        @JavascriptInterface
        public void onBookmarkChecked(final boolean isBookmarked) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        setCurrentPageBookmarked(isBookmarked);
                        isBookmarkLoadedFinish = true;
                    } catch(Exception e) {
                    }

                }
            });
        }

        /** bookmarks the page at idref and cfi, whose first words are text */
        @JavascriptInterface
        public void onAddBookmark(String idref, String cfi, String text) {
            // No bookmark is made without a known position, as when the toggle runs before the
            // first onPageChanged.
            if (idref == null || cfi == null) {
                return;
            }
            // The new id is one more than the largest stored id, and 1 for an empty list.
            int id = 0;
            for (Bookmark bookmark : mEpubViewerParam.getBookmarkList()) {
                id = Math.max(id, bookmark.getId());
            }
            Bookmark bookmark = new Bookmark(id + 1, idref, cfi, text, System.currentTimeMillis());
            mEpubViewerParam.getBookmarkList().add(bookmark);
            // The list is changed and saved on the calling thread; only the button state is posted
            // to the UI thread.
            onDataUpdate(mEpubViewerParam.getContentId(), Serializer.serialize(mEpubViewerParam));
            onObserver_AddBookMark(EpubViewerActivity.this, bookmark.getId(), mEpubViewerParam.getContentId(), idref, cfi, new Date(bookmark.getCreateTime()));
            mEpubWebView.setBookmarkList(mEpubViewerParam.getBookmarkList());
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        setCurrentPageBookmarked(true);
                    } catch(Exception e) {
                    }

                }
            });
        }

        @JavascriptInterface
        public void onSelectionCleared() {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Closes the highlight view with empty idref, cfi, content and memo and the green color.
                        initHighlightView(-1, "", "", "", mHighlightColorGreen, "", View.INVISIBLE);
                    } catch(Exception e) {
                    }

                }
            });
        }

        @JavascriptInterface
        public void onHighlightClicked(int id) {
            // The id is looked up on the script thread and the panel is posted for each match; the
            // posted code reads the list again by index when it runs.
            for (int i = 0; i < mEpubViewerParam.getHighlightList().size(); i++) {
                if (mEpubViewerParam.getHighlightList().get(i).getId() == id) {
                    final int index = i;
                    runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        initHighlightView(mEpubViewerParam.getHighlightList().get(index).getId(), mEpubViewerParam.getHighlightList().get(index).getIdref(), mEpubViewerParam.getHighlightList().get(index).getCfi(), mEpubViewerParam.getHighlightList().get(index).getContent(), mEpubViewerParam.getHighlightList().get(index).getColor(), mEpubViewerParam.getHighlightList().get(index).getMemo(), View.VISIBLE);
                    } catch(Exception e) {
                    }

                }
            });
                }
            }
        }

        @JavascriptInterface
        public void onPrevPageAvailable(boolean available) {
            // The flag picks which of the two runnables is posted.
            runOnUiThread(available ? new Runnable() {
                public void run() {
                    try {
                        // The previous-page control is shown and re-enabled, undoing the hide step.
                        mLayoutOpenPagePrev.setVisibility(View.VISIBLE);
                        mLayoutOpenPagePrev.setEnabled(true);
                    } catch (Exception e) {
                    }

                }
            } : new Runnable() {
                public void run() {
                    try {
                        // The previous-page control is hidden but keeps its layout space. It is also
                        // disabled so it ignores taps.
                        mLayoutOpenPagePrev.setVisibility(View.INVISIBLE);
                        mLayoutOpenPagePrev.setEnabled(false);
                    } catch (Exception e) {
                    }

                }
            });
        }

        @JavascriptInterface
        public void onNextPageAvailable(boolean available) {
            // The flag picks which of the two runnables is posted.
            runOnUiThread(available ? new Runnable() {
                public void run() {
                    try {
                        // The next-page control is shown and re-enabled, undoing the hide step.
                        mLayoutOpenPageNext.setVisibility(View.VISIBLE);
                        mLayoutOpenPageNext.setEnabled(true);
                    } catch (Exception e) {
                    }

                }
            } : new Runnable() {
                public void run() {
                    try {
                        // The next-page control is hidden but keeps its space. It is also disabled so it
                        // ignores taps.
                        mLayoutOpenPageNext.setVisibility(View.INVISIBLE);
                        mLayoutOpenPageNext.setEnabled(false);
                    } catch (Exception e) {
                    }

                }
            });
        }

        /** the script moves to the spine item idref */
        @JavascriptInterface
        public void onPrepareSpine(final String idref) {
            // The spine is set on the script thread; on the UI thread the subclass hook runs
            // before the caller loads that spine item.
            caller.setSpine(idref);
            runOnUiThread(new Runnable() {
                public void run() {
                    EpubViewerActivity.this.onPrepareSpine(idref);
                    caller.loadSpine();
                }
            });
        }

        /** the spine item is laid out: its highlights are drawn */
        @JavascriptInterface
        public void onSpineLoaded(String idref) {
            // Redraws every stored highlight, not only those of idref.
            runOnUiThread(mRedrawHighlightsRunnable);
        }

        /** {"keyword", "idref", "result": [{"cfi", "offset", "surroundingText"}, ...]} */
        @JavascriptInterface
        public void onSearchResult(final String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // A JSONException stops the rest of this message; hits already added stay
                        // in the list.
                        JSONObject resultObject = new JSONObject(result);
                        String keyword = resultObject.getString("keyword");
                        // Results for any keyword other than the current one are ignored.
                        if(mCurrentKeyword.equals(keyword)) {
                            String idref = resultObject.getString("idref");
                            JSONArray resultArray = resultObject.getJSONArray("result");

                            for(int i = 0; i < resultArray.length(); ++i) {
                                JSONObject entry = resultArray.getJSONObject(i);
                                String cfi = entry.getString("cfi");
                                int offset = entry.getInt("offset");
                                String surroundingText = entry.getString("surroundingText");
                                // Keeps at most 150 characters starting 80 before the hit: offset
                                // 200 in a 1000-character passage keeps characters 120 to 269, and
                                // offset 30 keeps 0 to 149.
                                int start = Math.max(0, offset - 80);
                                surroundingText = surroundingText.substring(start, Math.min(surroundingText.length(), start + 150));
                                // The keyword test runs case-insensitively on the passage as
                                // received, before trimming.
                                if(entry.getString("surroundingText").toLowerCase().indexOf(mCurrentKeyword.toLowerCase()) >= 0) {
                                    SearchResult searchResult = new SearchResult();
                                    searchResult.setKeyword(keyword);
                                    searchResult.setIdref(idref);
                                    searchResult.setCfi(cfi);
                                    searchResult.setOffset(offset);
                                    searchResult.setSurroundingText(surroundingText);
                                    if(mSearchResultAdapter != null) {
                                        mSearchResultAdapter.add(searchResult);
                                        mSearchResultAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSearchComplete() {
            // The end of the search is handed to the subclass on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    EpubViewerActivity.this.onSearchComplete();
                }
            });
        }

        /** a page curl plays, towards the previous page or the next */
        @JavascriptInterface
        public void onPageCurl(boolean toPrev) {
            // Nothing plays while the curl effect is off in the setting.
            if (mEpubViewerParam.getSetting().isHasCurlEffect()) {
                runOnUiThread(toPrev ? new Runnable() {
                public void run() {
                    // setVisible(true, true) restarts the drawable from its first frame.
                    mImageViewLeftPageCurl.setVisibility(View.VISIBLE);
                    mImageViewLeftPageCurl.getDrawable().setVisible(true, true);
                    // Starting is posted to the view, so it runs after the view has become
                    // visible.
                    mImageViewLeftPageCurl.post(new Runnable() {
                        public void run() {
                            ((AnimationDrawable)mImageViewLeftPageCurl.getDrawable()).setOneShot(true);
                            ((AnimationDrawable)mImageViewLeftPageCurl.getDrawable()).start();
                        }
                    });
                }
            } : new Runnable() {
                public void run() {
                    // setVisible(true, true) resets the drawable to its first frame.
                    mImageViewRightPageCurl.setVisibility(View.VISIBLE);
                    mImageViewRightPageCurl.getDrawable().setVisible(true, true);
                    mImageViewRightPageCurl.post(new Runnable() {
                        public void run() {
                            ((AnimationDrawable)mImageViewRightPageCurl.getDrawable()).start();
                        }
                    });
                }
            });
            }
        }

        @JavascriptInterface
        public void onPageCurlEnd(boolean toPrev) {
            // Runs whether or not the curl effect is on, hiding the left curl after a move to the
            // previous page and the right curl otherwise.
            runOnUiThread(toPrev ? new Runnable() {
                public void run() {
                    // The curl view takes no layout space. setVisible(false, true) also stops the drawable.
                    mImageViewLeftPageCurl.setVisibility(View.GONE);
                    mImageViewLeftPageCurl.getDrawable().setVisible(false, true);
                }
            } : new Runnable() {
                public void run() {
                    // The curl takes no space. Hiding the drawable also stops its animation.
                    mImageViewRightPageCurl.setVisibility(View.GONE);
                    mImageViewRightPageCurl.getDrawable().setVisible(false, true);
                }
            });
        }
    }
}
