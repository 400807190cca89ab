package kr.co.welletro.eco_epub3_module.ui;

import android.view.View;

class EpubViewerActivity$13 implements View.OnClickListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$13(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Clicking this view hides the action bars.
     */
    @Override
    public void onClick(View view) {
        this.this$0.setActionVisibility(false);
    }
}
