package kr.co.welletro.eco_epub3_module.ui;

import kr.co.welletro.eco_epub3_module.ui.components.BaseEpubWebView$PaginationState;

class EpubViewerActivity$ViewerCallback$2 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;

    EpubViewerActivity$ViewerCallback$2(EpubViewerActivity$ViewerCallback callback) {
        this.this$1 = callback;
    }

    public void run() {
        try {
            // The seek bar is 0-based and page numbers are 1-based, so page 3 sets progress 2.
            this.this$1.this$0.mSeekBarPager.setProgress(this.this$1.this$0.mCurrentPageNumber - 1);
            // Max, enabling and the "n / total" label change only when pagination is DONE and no
            // new pass is needed. Otherwise only the progress moves. Page 3 of 10 gives max 9 and
            // "3 / 10".
            if(this.this$1.this$0.mPaginationWebView.getPaginationState() == BaseEpubWebView$PaginationState.DONE && !this.this$1.this$0.mPaginationWebView.isPaginationNeeded()) {
                this.this$1.this$0.mSeekBarPager.setMax(this.this$1.this$0.mTotalPage - 1);
                this.this$1.this$0.mSeekBarPager.setEnabled(true);
                this.this$1.this$0.mTextViewPager.setText(String.valueOf(this.this$1.this$0.mCurrentPageNumber) + " / " + String.valueOf(this.this$1.this$0.mTotalPage));
            }
        } catch(Exception e) {
            ;
        }

    }
}
