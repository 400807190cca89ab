package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class EpubViewerActivity$12 implements View.OnTouchListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$12(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Any touch on this view restarts the 5000 ms auto-hide countdown.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            this.this$0.delayedActionHide(5000);
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }

        // Consumes the touch so it does not reach views below.
        return true;
    }
}
