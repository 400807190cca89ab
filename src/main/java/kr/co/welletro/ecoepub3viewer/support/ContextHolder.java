/*
 * Shares one static application context among its subclasses; getContext throws
 * NotInitializedException until setContext has been given a non-null context.
 */
package kr.co.welletro.ecoepub3viewer.support;

import android.content.Context;

public abstract class ContextHolder {

	private static Context context = null;

	protected final static Context getContext() {
		if (context == null)
			throw new NotInitializedException();
		return context;
	}

	public final static void setContext(final Context context) {
		ContextHolder.context = context;
	}
}
