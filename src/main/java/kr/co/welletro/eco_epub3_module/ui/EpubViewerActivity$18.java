package kr.co.welletro.eco_epub3_module.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Iterator;

import kr.co.welletro.eco_epub3_module.Model.Pagination;
import kr.co.welletro.eco_epub3_module.R;
import kr.co.welletro.eco_epub3_module.manager.Serializer;

class EpubViewerActivity$18 implements View.OnClickListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$18(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Applies the settings panel: theme, font size, curl effect and orientation. Only changed
     * values are written back to the stored settings.
     */
    @Override
    public void onClick(View view) {
        try {
            String theme = this.this$0.getThemeByString(this.this$0.mSpinnerTheme.getSelectedItem().toString());
            String fontSize = this.this$0.mSpinnerFontSize.getSelectedItem().toString();
            boolean isChanged = false;
            boolean isPaginationNeeded = false;
            boolean isOrientationChanged = false;
            if (!this.this$0.mEpubViewerParam.getSetting().getTheme().equals(theme)) {
                this.this$0.mEpubViewerParam.getSetting().setTheme(theme);
                isChanged = true;
            }

            // A font size change reuses the first cached pagination whose font size matches. It
            // reports that cache's page count and spine items as if pagination had just finished.
            if (!this.this$0.mEpubViewerParam.getSetting().getFontSize().equals(fontSize)) {
                this.this$0.mEpubViewerParam.getSetting().setFontSize(fontSize);
                Iterator<Pagination> iterator = this.this$0.mEpubViewerParam.getPaginationCacheList().iterator();

                // a new pagination is needed unless one is cached for this font size
                isPaginationNeeded = true;
                while(iterator.hasNext()) {
                    Pagination pagination = iterator.next();
                    if (pagination.getFontSize().equals(this.this$0.mEpubViewerParam.getSetting().getFontSize())) {
                        this.this$0.mEpubWebView.getEpubViewerCallback().onPaginationDone(pagination.getTotalPage(), pagination.getJsonSpineItems());
                        isPaginationNeeded = false;
                        break;
                    }
                }

                isChanged = true;
            }

            if (this.this$0.mEpubViewerParam.getSetting().isHasCurlEffect() != this.this$0.mSwitchCurlEffect.isChecked()) {
                this.this$0.mEpubViewerParam.getSetting().setHasCurlEffect(this.this$0.mSwitchCurlEffect.isChecked());
                isChanged = true;
            }

            // An orientation change is flagged separately, because it is applied only after
            // everything else.
            if (this.this$0.mIsVerticalOrientation != this.this$0.mSwitchOrientation.isChecked()) {
                this.this$0.mIsVerticalOrientation = this.this$0.mSwitchOrientation.isChecked();
                isChanged = true;
                isOrientationChanged = true;
            }

            // Styles, the pagination flag and orientation are pushed to both web views together.
            // They are then serialized and saved under the content id, once per click.
            if (isChanged) {
                // If only theme, curl effect or orientation changed, isPaginationNeeded stays
                // false.
                this.this$0.mPaginationWebView.setPaginationNeeded(isPaginationNeeded);
                this.this$0.mEpubWebView.setViewerStyle(this.this$0.mEpubViewerParam.getSetting());
                this.this$0.mPaginationWebView.setViewerStyle(this.this$0.mEpubViewerParam.getSetting());
                this.this$0.mEpubViewerParam.setVerticalOrientation(this.this$0.mIsVerticalOrientation);
                this.this$0.onDataUpdate(this.this$0.mEpubViewerParam.getContentId(), Serializer.serialize(this.this$0.mEpubViewerParam));
                Toast.makeText(this.this$0, R.string.setting_changed, Toast.LENGTH_SHORT).show();
            }

            this.this$0.setActionVisibility(false);
            // The orientation request comes last, after the settings are saved and the bars
            // hidden. Changing orientation can recreate the activity. Value 1 requests portrait, 0
            // landscape.
            if (isOrientationChanged) {
                this.this$0.setRequestedOrientation(this.this$0.mIsVerticalOrientation ? 1 : 0);
            }
        } catch (Exception e) {
            this.this$0.onErrorActivityFinish(Log.getStackTraceString(e));
        }

    }
}
