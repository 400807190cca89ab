package kr.co.welletro.eco_epub3_module.ui;

import android.view.View;

class EpubViewerActivity$3 implements Runnable {
    final EpubViewerActivity this$0;

    EpubViewerActivity$3(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Hides the action bar and resets alpha to 1, so the bar is fully opaque when next shown.
     */
    @Override
    public void run() {
        this.this$0.mActionBarContainer.setVisibility(View.GONE);
        this.this$0.mActionBarContainer.setAlpha(1.0F);
    }
}
