package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

class EpubViewerActivity$10 implements View.OnFocusChangeListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$10(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Moves the highlight panel between the top and bottom of its parent as the memo field gains
     * or loses focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.this$0.mHighlightView.getLayoutParams();
            if (!hasFocus) {
                // Losing focus also dismisses the soft keyboard for the memo field.
                InputMethodManager inputMethodManager = (InputMethodManager)this.this$0.getSystemService("input_method");
                inputMethodManager.hideSoftInputFromWindow(this.this$0.mEditTextMemo.getWindowToken(), 0);
                // Only a panel normally placed at the bottom is moved. A top panel stays put in
                // both cases.
                if (this.this$0.isHighlightViewShowInBottom) {
                    layoutParams.addRule(10, 0);
                    layoutParams.addRule(12);
                }
            } else if (this.this$0.isHighlightViewShowInBottom) {
                layoutParams.addRule(10);
                layoutParams.addRule(12, 0);
            }

            // Any failure here finishes the activity.
            this.this$0.mHighlightView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }

    }
}
