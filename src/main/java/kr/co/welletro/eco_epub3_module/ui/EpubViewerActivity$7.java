package kr.co.welletro.eco_epub3_module.ui;

import android.content.DialogInterface;
import android.util.Log;

import kr.co.welletro.eco_epub3_module.R;
import kr.co.welletro.eco_epub3_module.manager.Serializer;

class EpubViewerActivity$7 implements DialogInterface.OnClickListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$7(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Confirms deletion of the highlight identified by mHighlightId.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Only the first entry with a matching id is removed. The loop stops right away, so
            // removing by index cannot skip an element.
            for(int i = 0; i < this.this$0.mEpubViewerParam.getHighlightList().size(); i++) {
                if (this.this$0.mEpubViewerParam.getHighlightList().get(i).getId() == this.this$0.mHighlightId) {
                    this.this$0.mEpubViewerParam.getHighlightList().remove(i);
                    break;
                }
            }

            // The updated list is saved before the observer is told and the web view mark is
            // removed.
            this.this$0.onDataUpdate(this.this$0.mEpubViewerParam.getContentId(), Serializer.serialize(this.this$0.mEpubViewerParam));
            this.this$0.onObserver_DeleteHighlight(this.this$0, this.this$0.mHighlightId);
            this.this$0.mEpubWebView.removeHighlight(this.this$0.mHighlightId);
            this.this$0.showToast(this.this$0.getResources().getString(R.string.toast_remove_highlight), 0);
            // Closes the panel with the same reset arguments used elsewhere.
            this.this$0.initHighlightView(-1, "", "", "", this.this$0.mHighlightColorGreen, "", 4);
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }
    }
}
