package kr.co.welletro.eco_epub3_module.ui;

import kr.co.welletro.eco_epub3_module.R$string;

/**
 * Marks pagination as in progress by disabling the page seek bar and showing the pagination
 * message. Any exception is ignored.
 */
class EpubViewerActivity$ViewerCallback$1 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$1(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        try {
            this.this$1.this$0.mSeekBarPager.setEnabled(false);
            this.this$1.this$0.mTextViewPager.setText(this.this$1.this$0.getResources().getString(R$string.doing_pagination));
        } catch(Exception e) {
            ;
        }

    }
}
