package kr.co.welletro.ecoepub3viewer.support;

import android.widget.Toast;

public class Toaster extends ContextHolder {

	// resId is not used; always the same fixed string resource is returned
	public static String getResourceString(int resId) {
		return getContext().getString(2131099854);
	}

	public static void showToast(String format, Object ... args) {
		Toast.makeText(getContext(), String.format(format, args), Toast.LENGTH_SHORT).show();
	}

	public static void showToastResource(int resId) {
		showToast(getContext().getString(resId));
	}
}
