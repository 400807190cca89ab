package com.talsara.xsync.core;

/**
 * zip 파일 형식을 다루는 클래스의 표시
 */
public interface ZipConstants {
}
