package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$1 implements Runnable {
    final EpubViewerActivity this$0;

    EpubViewerActivity$1(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void run() {
        this.this$0.setActionVisibility(false);
    }
}
