package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

class EpubViewerActivity$5 implements ActionMode.Callback {
    final EpubViewerActivity this$0;

    EpubViewerActivity$5(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /**
     * Runs when text selection starts. The return value of true lets the action mode begin.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d("ActionBar", "onCreateActionMode");
        this.this$0.isActionModeStarted = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.this$0.mHighlightView.getLayoutParams();
        // show the highlight view on the opposite half of the touched position
        if (this.this$0.TOUCH_DOWN_POS_Y > this.this$0.mWindowHeight / 2) {
            this.this$0.isHighlightViewShowInBottom = false;
            layoutParams.addRule(10);
            layoutParams.addRule(12, 0);
        } else {
            this.this$0.isHighlightViewShowInBottom = true;
            layoutParams.addRule(10, 0);
            layoutParams.addRule(12);
        }

        this.this$0.mHighlightView.setLayoutParams(layoutParams);
        // Opens the panel for a new highlight: id -1, green color, empty content and memo.
        this.this$0.initHighlightView(-1, "", "", "", this.this$0.mHighlightColorGreen, "", 0);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d("ActionBar", "onDestroyActionMode");
        this.this$0.isActionModeStarted = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Log.d("ActionBar", "onPrepareActionMode");
        return false;
    }
}
