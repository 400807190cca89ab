/*
 * Splash screen that shows activity_intro, then after one second opens MainActivity and finishes
 * itself, so Back does not return here.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import kr.co.welletro.ecoepub3viewer.R;

public class IntroActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The delay is 1000 ms. The Runnable is never cancelled, so it still runs if the user
        // leaves before it fires.
        new Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    startActivity(intent);

                    finish();
                }
            }, 1000);
    }
}
