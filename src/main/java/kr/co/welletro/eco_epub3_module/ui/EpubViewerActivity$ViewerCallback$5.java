package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$5 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;
    final boolean val$isBookmarked;

    EpubViewerActivity$ViewerCallback$5(EpubViewerActivity$ViewerCallback callback, boolean isBookmarked) {
        this.this$1 = callback;
        this.val$isBookmarked = isBookmarked;
    }

    public void run() {
        try {
            this.this$1.this$0.setCurrentPageBookmarked(this.val$isBookmarked);
            // The flag is set only after the bookmark state is applied. If that call throws, it
            // stays unset.
            this.this$1.this$0.isBookmarkLoadedFinish = true;
        } catch(Exception e) {
            ;
        }

    }
}
