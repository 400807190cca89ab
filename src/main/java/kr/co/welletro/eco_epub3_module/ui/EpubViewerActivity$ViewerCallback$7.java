package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$7 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$7(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        try {
            // Opens the highlight view with empty idref, cfi, content and memo, the green color,
            // and last argument 4 instead of the 0 used elsewhere.
            this.this$1.this$0.initHighlightView(-1, "", "", "", this.this$1.this$0.mHighlightColorGreen, "", 4);
        } catch(Exception e) {
            ;
        }

    }
}
