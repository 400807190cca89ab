package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.view.View;

class EpubViewerActivity$17 implements View.OnClickListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$17(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Decreases font size by one step of 10, and only after the table of contents has loaded.
     */
    @Override
    public void onClick(View view) {
        try {
            if (this.this$0.isTocLoadedFinish) {
                int fontSize = Integer.parseInt(this.this$0.mSpinnerFontSize.getSelectedItem().toString());
                // At or below minFontSize the click does nothing. The new size must exist in
                // fsAdapter as a string, e.g. "90" from "100".
                if (fontSize > this.this$0.minFontSize) {
                    String newFontSize = Integer.toString(fontSize - 10);
                    this.this$0.mSpinnerFontSize.setSelection(this.this$0.fsAdapter.getPosition(newFontSize));
                }
            }
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }

    }
}
