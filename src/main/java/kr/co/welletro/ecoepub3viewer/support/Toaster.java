/*
 * Shows short toasts and reads string resources through the shared context from ContextHolder.
 */
package kr.co.welletro.ecoepub3viewer.support;

import android.widget.Toast;

public class Toaster extends ContextHolder {

	public static String getResourceString(int resId) {
		return getContext().getString(resId);
	}

	/**
	 * format goes through String.format, so a literal percent sign must be written as %%.
	 */
	public static void showToast(String format, Object ... args) {
		Toast.makeText(getContext(), String.format(format, args), Toast.LENGTH_SHORT).show();
	}

	public static void showToastResource(int resId) {
		// The resource text is also used as a format string, so a % in it is treated as a format
		// specifier.
		showToast(getContext().getString(resId));
	}
}
