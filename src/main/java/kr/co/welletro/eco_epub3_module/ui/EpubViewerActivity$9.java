package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import kr.co.welletro.eco_epub3_module.R;

class EpubViewerActivity$9 implements View.OnTouchListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$9(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Touch handler for the previous-page and next-page zones.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            switch(event.getAction()) {
                case 0:
                    // Consuming ACTION_DOWN is what makes this view receive the matching
                    // ACTION_UP.
                    return true;
                case 1:
                    // An open highlight panel is closed first, and the page still turns on the
                    // same tap.
                    if (this.this$0.mHighlightView.getVisibility() == View.VISIBLE) {
                        this.this$0.initHighlightView(-1, "", "", "", this.this$0.mHighlightColorGreen, "", 4);
                    }

                    if (view.getId() == R.id.page_prev) {
                        this.this$0.mEpubWebView.openPagePrev();
                    } else if (view.getId() == R.id.page_next) {
                        this.this$0.mEpubWebView.openPageNext();
                    }

                    return true;
                case 2:
                    // let long moves pass through to the views below
                    return this.this$0.mTouchMoveLength > 400.0D ? false : true;
                default:
                    return false;
            }
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
            return false;
        }
    }
}
