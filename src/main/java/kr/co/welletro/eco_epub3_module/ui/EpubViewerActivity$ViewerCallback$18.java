package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$18 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$18(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        // 8 is View.GONE, so the curl takes no space. Hiding the drawable also stops its
        // animation.
        this.this$1.this$0.mImageViewRightPageCurl.setVisibility(8);
        this.this$1.this$0.mImageViewRightPageCurl.getDrawable().setVisible(false, true);
    }
}
