package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$3 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$3(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    /**
     * Same update without the pagination check: it always sets progress, max, enabled state and
     * label. Page 3 of 10 gives progress 2, max 9 and "3 / 10".
     */
    public void run() {
        try {
            this.this$1.this$0.mSeekBarPager.setProgress(this.this$1.this$0.mCurrentPageNumber - 1);
            this.this$1.this$0.mSeekBarPager.setMax(this.this$1.this$0.mTotalPage - 1);
            this.this$1.this$0.mSeekBarPager.setEnabled(true);
            this.this$1.this$0.mTextViewPager.setText(String.valueOf(this.this$1.this$0.mCurrentPageNumber) + " / " + String.valueOf(this.this$1.this$0.mTotalPage));
        } catch(Exception e) {
            ;
        }

    }
}
