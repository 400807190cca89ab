package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$10 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$10(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        try {
            // 4 is View.INVISIBLE, so the previous-page control is hidden but keeps its layout
            // space. It is also disabled so it ignores taps.
            this.this$1.this$0.mLayoutOpenPagePrev.setVisibility(4);
            this.this$1.this$0.mLayoutOpenPagePrev.setEnabled(false);
        } catch (Exception e) {
            ;
        }

    }
}
