/*
 * Shared base for the app's screens. onCreate opens the default Realm and onDestroy closes it, so
 * each activity holds one Realm for its whole lifetime. A subclass that calls initializeViews
 * after setting its layout gets the toolbar as a custom action bar and the loading overlay that
 * startLoading and stopLoading toggle.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import io.realm.Realm;

import kr.co.welletro.eco_epub3_module.manager.ScreenUtil;
import kr.co.welletro.ecoepub3viewer.R;

public class BaseActivity extends AppCompatActivity {
    protected Activity mActivity;
    protected View mViewLoadingContainer;
    protected Realm mRealm;
    protected Toolbar mToolbar;

    protected void initializeViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mViewLoadingContainer = findViewById(R.id.fl_loading_container);

        setSupportActionBar(mToolbar);

        // set custom action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Screens narrower than 550, in the units ScreenUtil.getScreenWidth returns, are locked to
        // portrait. Wider screens keep the default orientation.
        if (ScreenUtil.getScreenWidth(mActivity) < 550) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity must be set here, before initializeViews passes it to ScreenUtil.
        mActivity = this;

        mRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    /**
     * Needs initializeViews to have run on a layout containing fl_loading_container. Otherwise
     * mViewLoadingContainer is null.
     */
    @SuppressWarnings("unused")
    protected void startLoading() {
        mViewLoadingContainer.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unused")
    protected void stopLoading() {
        mViewLoadingContainer.setVisibility(View.GONE);
    }
}
