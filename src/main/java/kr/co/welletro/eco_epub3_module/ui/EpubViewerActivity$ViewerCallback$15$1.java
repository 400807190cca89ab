package kr.co.welletro.eco_epub3_module.ui;

import android.graphics.drawable.AnimationDrawable;

class EpubViewerActivity$ViewerCallback$15$1 implements Runnable {
    final EpubViewerActivity$ViewerCallback$15 this$2;

    EpubViewerActivity$ViewerCallback$15$1(EpubViewerActivity$ViewerCallback$15 outer) {
        this.this$2 = outer;
    }

    /**
     * setOneShot(true) plays the left curl frames once and stops on the last one.
     */
    public void run() {
        ((AnimationDrawable)this.this$2.this$1.this$0.mImageViewLeftPageCurl.getDrawable()).setOneShot(true);
        ((AnimationDrawable)this.this$2.this$1.this$0.mImageViewLeftPageCurl.getDrawable()).start();
    }
}
