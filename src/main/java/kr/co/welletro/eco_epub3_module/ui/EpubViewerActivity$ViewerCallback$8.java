package kr.co.welletro.eco_epub3_module.ui;

import kr.co.welletro.eco_epub3_module.Model.Highlight;

class EpubViewerActivity$ViewerCallback$8 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;
    final int val$index;

    EpubViewerActivity$ViewerCallback$8(EpubViewerActivity$ViewerCallback callback, int index) {
        this.this$1 = callback;
        this.val$index = index;
    }

    public void run() {
        try {
            // The highlight at index is fetched once per field. An out-of-range index or null list
            // throws before initHighlightView, is caught, and nothing opens.
            this.this$1.this$0.initHighlightView(((Highlight)this.this$1.this$0.mEpubViewerParam.getHighlightList().get( this.val$index)).getId(), ((Highlight)this.this$1.this$0.mEpubViewerParam.getHighlightList().get( this.val$index)).getIdref(), ((Highlight)this.this$1.this$0.mEpubViewerParam.getHighlightList().get( this.val$index)).getCfi(), ((Highlight)this.this$1.this$0.mEpubViewerParam.getHighlightList().get( this.val$index)).getContent(), ((Highlight)this.this$1.this$0.mEpubViewerParam.getHighlightList().get( this.val$index)).getColor(), ((Highlight)this.this$1.this$0.mEpubViewerParam.getHighlightList().get( this.val$index)).getMemo(), 0);
        } catch(Exception e) {
            ;
        }

    }
}
