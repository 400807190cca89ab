package kr.co.welletro.eco_epub3_module.ui;

import android.content.DialogInterface;

class EpubViewerActivity$8 implements DialogInterface.OnClickListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$8(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Cancels the delete dialog, leaves the highlight in place and closes the panel.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.this$0.initHighlightView(-1, "", "", "", this.this$0.mHighlightColorGreen, "", 4);
    }
}
