package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$17 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$17(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        // 0 is View.VISIBLE. setVisible(true, true) resets the drawable to its first frame.
        this.this$1.this$0.mImageViewRightPageCurl.setVisibility(0);
        this.this$1.this$0.mImageViewRightPageCurl.getDrawable().setVisible(true, true);
        // start() is posted to run after the view is made visible.
        this.this$1.this$0.mImageViewRightPageCurl.post(new EpubViewerActivity$ViewerCallback$17$1(this));
    }
}
