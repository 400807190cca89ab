package kr.co.welletro.eco_epub3_module.ui;

import android.view.MotionEvent;
import android.view.View;

import kr.co.welletro.eco_epub3_module.R;

class EpubViewerActivity$6 implements View.OnTouchListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$6(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Touch handler for the buttons on the highlight panel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == 0) {
            // On ACTION_DOWN the current selection CFI is requested from the web view.
            this.this$0.mEpubWebView.getCurrentSelectionCfi();
        } else if (event.getAction() == 1) {
            int viewId = view.getId();
            // The memo text is read before branching, so switching color keeps what the user has
            // typed.
            this.this$0.mHighlightMemo = this.this$0.mEditTextMemo.getText().toString();
            if (viewId == R.id.remove_highlight) {
                this.this$0.touchUpHighlightRemove();
            } else if (viewId == R.id.save_highlight) {
                this.this$0.touchUpHighlightSave();
            } else if (viewId == R.id.color_green) {
                // Each color button reopens the panel with the same id, idref, CFI, content and
                // memo; only the color changes.
                this.this$0.initHighlightView(this.this$0.mHighlightId, this.this$0.mHighlightIdref, this.this$0.mHighlightCfi, this.this$0.mHighlightContent, this.this$0.mHighlightColorGreen, this.this$0.mHighlightMemo, 0);
            } else if (viewId == R.id.color_blue) {
                this.this$0.initHighlightView(this.this$0.mHighlightId, this.this$0.mHighlightIdref, this.this$0.mHighlightCfi, this.this$0.mHighlightContent, this.this$0.mHighlightColorBlue, this.this$0.mHighlightMemo, 0);
            } else if (viewId == R.id.color_red) {
                this.this$0.initHighlightView(this.this$0.mHighlightId, this.this$0.mHighlightIdref, this.this$0.mHighlightCfi, this.this$0.mHighlightContent, this.this$0.mHighlightColorRed, this.this$0.mHighlightMemo, 0);
            } else if (viewId == R.id.color_purple) {
                this.this$0.initHighlightView(this.this$0.mHighlightId, this.this$0.mHighlightIdref, this.this$0.mHighlightCfi, this.this$0.mHighlightContent, this.this$0.mHighlightColorPurple, this.this$0.mHighlightMemo, 0);
            } else if (viewId == R.id.color_yellow) {
                this.this$0.initHighlightView(this.this$0.mHighlightId, this.this$0.mHighlightIdref, this.this$0.mHighlightCfi, this.this$0.mHighlightContent, this.this$0.mHighlightColorYellow, this.this$0.mHighlightMemo, 0);
            } else if (viewId == R.id.highlight_memo) {
                this.this$0.mEditTextMemo.requestFocus();
            }
        }

        // Returns false, so the views still get their own touch handling.
        return false;
    }
}
