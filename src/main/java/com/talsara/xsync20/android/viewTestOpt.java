package com.talsara.xsync20.android;

/**
 * viewTest 의 콘텐츠 종류. opt 는 스피너(R.array.optSelector) 순서이다.
 */
public enum viewTestOpt {
	textbook, cartoon, audioContent, videoContent, landscape;

	public static final viewTestOpt[] opt = values();
}
