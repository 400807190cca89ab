package kr.co.welletro.eco_epub3_module.manager;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /** the width of the activity's display in dp */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }
}
