package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$16 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$16(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        // 8 is View.GONE, so the curl view takes no layout space. setVisible(false, true) also
        // stops the drawable.
        this.this$1.this$0.mImageViewLeftPageCurl.setVisibility(8);
        this.this$1.this$0.mImageViewLeftPageCurl.getDrawable().setVisible(false, true);
    }
}
