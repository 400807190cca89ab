package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.widget.SeekBar;

import kr.co.welletro.eco_epub3_module.ui.components.BaseEpubWebView.PaginationState;

/**
 * Page seek bar. Progress is zero-based and page numbers are one-based: progress 0 is page 1.
 */
class EpubViewerActivity$14 implements SeekBar.OnSeekBarChangeListener {
    int cursor;
    final EpubViewerActivity this$0;

    EpubViewerActivity$14(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While pagination is running or pending, cursor is not updated. Releasing the bar then
        // snaps back to where the drag started.
        if (this.this$0.mPaginationWebView.getPaginationState() == PaginationState.DONE && !this.this$0.mPaginationWebView.isPaginationNeeded()) {
            try {
                this.cursor = progress;
                this.this$0.mTextViewPager.setText(String.valueOf(progress + 1) + " / " + String.valueOf(this.this$0.mTotalPage));
                this.this$0.delayedActionHide(5000);
            } catch (Exception e) {
                this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            // Auto-hide is off during the drag and comes back on release.
            this.this$0.isAutoHide = false;
            this.cursor = seekBar.getProgress();
            this.this$0.delayedActionHide(5000);
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // The bar is set to the last accepted position before that page is opened.
            seekBar.setProgress(this.cursor);
            this.this$0.isAutoHide = true;
            this.this$0.mEpubWebView.openPageNumber(this.cursor + 1);
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }

    }
}
