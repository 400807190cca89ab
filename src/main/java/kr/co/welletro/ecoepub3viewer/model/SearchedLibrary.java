/*
 * Holds one library entry (code, host, login type, name) and maps a login-type code to the labels
 * for the two login inputs and to a secured flag, all read from string resources through the
 * application context.
 */
package kr.co.welletro.ecoepub3viewer.model;

import kr.co.welletro.ecoepub3viewer.EcoEpub3Viewer;
import kr.co.welletro.ecoepub3viewer.R;

public class SearchedLibrary {

	/**
	 * Codes are matched by string value in the switch statements below, so "0" and 0 are not
	 * interchangeable.
	 */
	public static final String LOGIN_TYPE_0 = "0";

	public static final String LOGIN_TYPE_1 = "1";

	public static final String LOGIN_TYPE_2 = "2";

	public static final String LOGIN_TYPE_3 = "3";

	/**
	 * Types 0 and 2 get the sign-in label and types 1 and 3 get the auth-code label; any other
	 * type returns an empty string, and a null type throws NullPointerException from the string
	 * switch.
	 */
	public static String getLoginPasswordText(String type) {
		String output = "";
		switch (type) {
			case LOGIN_TYPE_0:
			case LOGIN_TYPE_2:
				output = EcoEpub3Viewer.getAppContext().getString(R.string.err_title_signin);
				break;
			case LOGIN_TYPE_1:
			case LOGIN_TYPE_3:
				output = EcoEpub3Viewer.getAppContext().getString(R.string.err_title_authcode);
				break;
		}
		return output;
	}

	/**
	 * Types 0 and 3 get the user-id label and types 1 and 2 get the card-number label; an unknown
	 * type returns an empty string.
	 */
	public static String getLoginUserIdText(String type) {
		String output = "";
		switch (type) {
			case LOGIN_TYPE_0:
			case LOGIN_TYPE_3:
				output = EcoEpub3Viewer.getAppContext().getString(R.string.err_title_userid);
				break;
			case LOGIN_TYPE_1:
			case LOGIN_TYPE_2:
				output = EcoEpub3Viewer.getAppContext().getString(R.string.err_title_cardnumber);
				break;
		}
		return output;
	}

	/**
	 * Returns true for types 0 and 2 and false for types 1 and 3; an unknown type falls through to
	 * the initial true.
	 */
	public static boolean isLoginSecured(String type) {
		boolean output = true;
		switch (type) {
			case LOGIN_TYPE_0:
			case LOGIN_TYPE_2:
				output = true;
				break;
			case LOGIN_TYPE_1:
			case LOGIN_TYPE_3:
				output = false;
				break;
		}
		return output;
	}

	private String code;

	private String host;

	private String loginType;

	private String name;

	public String getCode() {
		return code;
	}

	public String getHost() {
		return host;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setName(String name) {
		this.name = name;
	}
}
