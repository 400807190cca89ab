/*
 * Keeps login state in static fields loaded from shared preferences when the class initializes,
 * and writes changes back through PrefsStore. isLoggedIn looks only at whether an access token is
 * held in memory. clearSession drops the token from memory and storage but leaves the library host
 * alone. Class initialization reads preferences, so ContextHolder must already hold a context or
 * NotInitializedException is thrown.
 */
package kr.co.welletro.ecoepub3viewer.support;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import kr.co.welletro.ecoepub3viewer.R;

public final class AuthStore extends ContextHolder {

	/**
	 * Loaded once at class initialization; after that it changes only through clearSession and
	 * saveSession.
	 */
	private static String accessToken = PrefsStore
			.getPref(R.string.preference_key_account_user_accesstoken);
	/**
	 * Read from the user_secret key, the same key that saveCredentials and saveSession write the
	 * host to.
	 */
	private static String libraryHost = PrefsStore.getPref(R.string.preference_key_account_user_secret);

	static {
		PrefsStore.getPref(R.string.preference_key_account_user_session);
		PrefsStore.getPref(R.string.preference_key_account_user_id);
	}

	public static void clearSession() {
		accessToken = null;
		PrefsStore.putPref(R.string.preference_key_account_user_accesstoken, null);
		PrefsStore.putPref(R.string.preference_key_account_user_session, null);
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static String getLibraryHost() {
		return libraryHost;
	}

	public static String hash(String input) {
		return md5(input);
	}

	public static boolean isLoggedIn() {
		return (accessToken != null);
	}

	/**
	 * Stores the library code, name and host under the id, passwd and secret keys; only the host
	 * is also updated in memory, and the access token is not touched.
	 */
	public static void saveCredentials(String libraryCode, String libraryName, String libraryHost) {
		PrefsStore.putPref(R.string.preference_key_account_user_id, libraryCode);
		PrefsStore.putPref(R.string.preference_key_account_user_passwd, libraryName);
		PrefsStore.putPref(R.string.preference_key_account_user_secret, libraryHost);

		AuthStore.libraryHost = libraryHost;
	}

	/**
	 * When always is false, the token and host live only in memory, so a new process reloads the
	 * previously stored values at class initialization.
	 */
	public static void saveSession(String token, String session, String libraryCode, String libraryHost,
			boolean always) {
		if (always) {
			PrefsStore.putPref(R.string.preference_key_account_user_accesstoken, token);
			PrefsStore.putPref(R.string.preference_key_account_user_session, session);
			PrefsStore.putPref(R.string.preference_key_account_user_secret, libraryHost);
			PrefsStore.putPref(R.string.preference_key_account_user_id, libraryCode);
		}

		accessToken = token;
		AuthStore.libraryHost = libraryHost;
	}

	private static String md5(String pass) {
		String result;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			md.update(pass.getBytes());

			StringBuffer sb = new StringBuffer();
			for (byte b : md.digest()) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
				// each byte becomes exactly two digits: 0x0a gives 266, "10a", then "0a".
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			}
			result = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			Random rand = new Random();
			result = String.valueOf(rand.nextInt());
		}

		return result;
	}
}
