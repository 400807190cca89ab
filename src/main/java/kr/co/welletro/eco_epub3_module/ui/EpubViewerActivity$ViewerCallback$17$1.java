package kr.co.welletro.eco_epub3_module.ui;

import android.graphics.drawable.AnimationDrawable;

class EpubViewerActivity$ViewerCallback$17$1 implements Runnable {
    final EpubViewerActivity$ViewerCallback$17 this$2;

    EpubViewerActivity$ViewerCallback$17$1(EpubViewerActivity$ViewerCallback$17 outer) {
        this.this$2 = outer;
    }

    /**
     * Unlike the left curl, setOneShot is not called here, so the drawable's own setting applies.
     */
    public void run() {
        ((AnimationDrawable)this.this$2.this$1.this$0.mImageViewRightPageCurl.getDrawable()).start();
    }
}
