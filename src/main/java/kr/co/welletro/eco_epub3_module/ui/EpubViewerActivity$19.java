package kr.co.welletro.eco_epub3_module.ui;

import android.view.View;

class EpubViewerActivity$19 implements View.OnClickListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$19(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Search button: runs the same search as the enter key in the search field.
     */
    @Override
    public void onClick(View view) {
        this.this$0.searchCurrentText();
    }
}
