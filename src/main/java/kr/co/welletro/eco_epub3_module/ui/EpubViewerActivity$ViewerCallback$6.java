package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$6 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$6(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        try {
            // Marks the current page bookmarked, ignoring any exception.
            this.this$1.this$0.setCurrentPageBookmarked(true);
        } catch(Exception e) {
            ;
        }

    }
}
