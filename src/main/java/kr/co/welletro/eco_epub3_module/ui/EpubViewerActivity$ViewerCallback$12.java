package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$12 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$12(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        try {
            // 4 is View.INVISIBLE, so the next-page control is hidden but keeps its space. It is
            // also disabled so it ignores taps.
            this.this$1.this$0.mLayoutOpenPageNext.setVisibility(4);
            this.this$1.this$0.mLayoutOpenPageNext.setEnabled(false);
        } catch (Exception e) {
            ;
        }

    }
}
