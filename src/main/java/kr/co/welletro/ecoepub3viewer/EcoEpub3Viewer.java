/*
 * Application subclass that keeps the application context in a static field, hands it to the
 * support helpers and sets Realm's default configuration before any other component runs.
 */
package kr.co.welletro.ecoepub3viewer;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import kr.co.welletro.ecoepub3viewer.support.AuthStore;
import kr.co.welletro.ecoepub3viewer.support.PrefsStore;
import kr.co.welletro.ecoepub3viewer.support.Toaster;
import kr.co.welletro.ecoepub3viewer.realm.Migration;

public class EcoEpub3Viewer extends Application {

	private static Context sContext;

	public static Context getAppContext() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sContext = getApplicationContext();
		// Each setContext call here writes the same static field declared in ContextHolder, so the
		// first one already serves PrefsStore, AuthStore and Toaster alike.
		Toaster.setContext(sContext);
		PrefsStore.setContext(sContext);
		AuthStore.setContext(sContext);
		Toaster.setContext(sContext);

		// Schema version 1 with Migration means a database file with an older schema is upgraded
		// by Migration when it is opened.
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder(sContext)
				.name("eco_epub3_viewer")
				.schemaVersion(1L).migration(new Migration()).build());
	}

}
