package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.view.WindowManager;
import android.widget.SeekBar;

class EpubViewerActivity$15 implements SeekBar.OnSeekBarChangeListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$15(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            WindowManager.LayoutParams attributes = this.this$0.getWindow().getAttributes();
            // Maps progress to a window brightness of 0..1. Progress 0 is raised to 1, giving
            // 1/255 ≈ 0.0039 rather than 0; progress 255 gives 1.0.
            attributes.screenBrightness = (float)Math.max(progress, 1) / 255.0F;
            this.this$0.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
