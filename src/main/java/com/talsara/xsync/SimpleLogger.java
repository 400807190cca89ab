package com.talsara.xsync;

import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * 간단한 로그출력을 위한 클래스<br>
 * android logger 클래스 래핑
 */
public class SimpleLogger {
	/** 디버깅용 레벨 */
	public static final int DEBUG = 0;
	/** 정보출력용 레벨 */
	public static final int INFO = 1;
	/** 경고출력용 레벨 */
	public static final int WARN = 2;
	/** 오류출력용 레벨 */
	public static final int ERROR = 3;
	/** 로그안찍기용 레벨 */
	public static final int OFF = 5;

	private static final String TAG = "XSync";
	
	/**
	 * 로그클래스 싱글톤 패턴을 위한 인스턴스 
	 */
	private static SimpleLogger instance = null;

	/**
	 * 현재 로그레벨 
	 */
	private int level = ERROR;
	
	/**
	 * 로그날짜 출력 포멧 
	 */
	private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.s");

	/**
	 * 싱글톤 생성을 막기위한 생성자
	 */
	private SimpleLogger() { 
	}

	/**
	 * 싱글톤 
	 */
	public static synchronized SimpleLogger getInstance() {
		// Lazy creation. synchronized keeps two threads from each making an instance.
		if (instance == null) {
			instance = new SimpleLogger();
		}
		return instance;
	}

	/**
	 * DEBUG 레벨로 로그를 출력한다.<br>
	 * @param source
	 * @param msg
	 */
	public void debug(Object source, String msg) {
		// A message prints when the current level is at or below its own level. The default,
		// ERROR, shows only errors; OFF (5) hides all. source must be non-null, since its class
		// name is printed.
		if (level <= DEBUG) { 
			Log.d(
				TAG,
				dataFormat.format(System.currentTimeMillis()) + 
				" DEBUG [" + source.getClass().getName() + "] " + msg);
		}
	}

	/**
	 * ERROR 레벨로 로그를 출력한다.<br>
	 * @param source
	 * @param msg
	 */
	public void error(Object source, String msg) {
		if (level <= ERROR) { 
			Log.e(
				TAG,
				dataFormat.format(System.currentTimeMillis()) + 
				" ERROR [" + source.getClass().getName() + "] " + msg);
		}
	}

	/**
	 * 로그의 날짜 포멧정보를 반환한다.<br>
	 * @return 로그 날짜 포멧 정보 
	 */
	public SimpleDateFormat getDataFormat() {
		// Returns the shared format itself, so changes to it affect later log lines.
		return dataFormat;
	}

	/**
	 * 현재 로그 레벨정보를 반환한다.
	 * @return 로그레벨 
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * INFO 레벨로 로그를 찍는다.<br>
	 * @param source
	 * @param msg
	 */
	public void info(Object source, String msg) {
		if (level <= INFO) { 
			Log.i(
				TAG,
				dataFormat.format(System.currentTimeMillis()) + 
				" INFO [" + source.getClass().getName() + "] " + msg);
		}
	}

	/**
	 * 로그 날짜 포멧 정보를 설정한다.<br>
	 * 예) new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.s")<br> 
	 * @param dataFormat
	 */
	public void setDataFormat(SimpleDateFormat dataFormat) {
		// Replaces the format used by all later log lines.
		this.dataFormat = dataFormat;
	}

	/**
	 * 로그레벨을 설정한다.<br>
	 * @param level 로그레벨
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * WARN 레벨로 로그를 찍는다.<br>
	 * @param source
	 * @param msg
	 */
	public void warn(Object source, String msg) {
		if (level <= WARN) { 
			Log.w(
				TAG, 
				dataFormat.format(System.currentTimeMillis()) + 
				" WARN [" + source.getClass().getName() + "] " + msg);
		}
	}
}
