package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class EpubViewerActivity$11 implements View.OnTouchListener {
    final EpubViewerActivity this$0;
    private long touchDownTime;

    EpubViewerActivity$11(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Tells a short tap apart from a drag or long press.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            switch(event.getAction()) {
                case 0:
                    // Start time of the tap, checked on ACTION_UP against the 500 ms limit.
                    this.touchDownTime = System.currentTimeMillis();
                    break;
                case 1:
                    // a short tap without much movement
                    if (this.this$0.mTouchLength < 400.0D && System.currentTimeMillis()- this.touchDownTime < 500L) {
                        // An open highlight panel takes priority: the tap only closes it. Action
                        // bars toggle only after bookmarks finish loading.
                        if (this.this$0.mHighlightView.getVisibility() == View.VISIBLE) {
                            this.this$0.initHighlightView(-1, "", "", "", this.this$0.mHighlightColorGreen, "", 4);
                        } else if (this.this$0.isBookmarkLoadedFinish) {
                            this.this$0.setActionVisibility(this.this$0.IS_VISIBLE ^ true);
                        }
                    }
            }
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }

        // Never consumes the event, so the view underneath still receives every touch.
        return false;
    }
}
