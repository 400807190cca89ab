package kr.co.welletro.eco_epub3_module.ui;

import java.util.Iterator;

import kr.co.welletro.eco_epub3_module.Model.Highlight;

class EpubViewerActivity$4 implements Runnable {
    final EpubViewerActivity this$0;

    EpubViewerActivity$4(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Redraws every saved highlight. Does nothing when mEpubViewerParam is null.
     */
    @Override
    public void run() {
        if (this.this$0.mEpubViewerParam != null) {
            Iterator<Highlight> iterator = this.this$0.mEpubViewerParam.getHighlightList().iterator();

            while(iterator.hasNext()) {
                Highlight highlight = iterator.next();
                if (this.this$0.mEpubWebView != null) {
                    // Each highlight is removed before it is added again, so a repeat run does not
                    // draw it twice.
                    this.this$0.mEpubWebView.removeHighlight(highlight.getId());
                    this.this$0.mEpubWebView.addHighlight(highlight.getIdref(), highlight.getCfi(), highlight.getId(), highlight.getColor());
                }
            }
        }

    }
}
