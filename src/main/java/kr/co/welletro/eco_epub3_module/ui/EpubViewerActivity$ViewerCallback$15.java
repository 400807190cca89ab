package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$15 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$15(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        // 0 is View.VISIBLE. setVisible(true, true) restarts the drawable from its first frame.
        this.this$1.this$0.mImageViewLeftPageCurl.setVisibility(0);
        this.this$1.this$0.mImageViewLeftPageCurl.getDrawable().setVisible(true, true);
        // start() is posted, so it runs after this visibility change rather than inside it.
        this.this$1.this$0.mImageViewLeftPageCurl.post(new EpubViewerActivity$ViewerCallback$15$1(this));
    }
}
