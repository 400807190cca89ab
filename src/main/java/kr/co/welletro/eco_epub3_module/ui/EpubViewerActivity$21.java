package kr.co.welletro.eco_epub3_module.ui;

import android.view.KeyEvent;
import android.view.View;

class EpubViewerActivity$21 implements View.OnKeyListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$21(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Only the key-down event triggers a search, so one press searches once.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // enter key pressed
        if (keyCode == 66 && event.getAction() == 0) {
            this.this$0.searchCurrentText();
        }

        // Returns false so the field still handles the key itself.
        return false;
    }
}
