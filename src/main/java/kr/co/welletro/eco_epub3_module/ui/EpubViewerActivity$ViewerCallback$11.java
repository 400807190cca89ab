package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$11 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$11(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        try {
            // 0 is View.VISIBLE. The next-page control is shown and re-enabled, undoing the hide
            // step.
            this.this$1.this$0.mLayoutOpenPageNext.setVisibility(0);
            this.this$1.this$0.mLayoutOpenPageNext.setEnabled(true);
        } catch (Exception e) {
            ;
        }

    }
}
