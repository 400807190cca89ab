package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$2 implements Runnable {
    final EpubViewerActivity this$0;

    EpubViewerActivity$2(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Opens the deferred position. isDefered is set only if the web view exists; otherwise nothing
     * happens.
     */
    @Override
    public void run() {
        if (this.this$0.mEpubWebView != null) {
            this.this$0.mEpubWebView.openPageCfi(this.this$0.mDeferedIdref, this.this$0.mDeferedCfi);
            this.this$0.isDefered = true;
        }

    }
}
