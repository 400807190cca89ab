package com.talsara.xsync.core;

/**
 * RC4 출력 단계. XSyncCipherState 가 만든 state 로 data[off, off+len) 을 제자리에서 암복호화한다.
 * 실행 모드는 결과에 영향을 주지 않는다.
 */
public class XSyncCipher {

	public static void cipher(byte[] state, int len, int off, byte[] data, int mode) {
		int end = Math.min(off + len, data.length);
		int i = 0, j = 0;
		for (int n = off; n < end; n++) {
			i = (i + 1) & 0xff;
			j = (j + (state[i] & 0xff)) & 0xff;
			byte tmp = state[i];
			state[i] = state[j];
			state[j] = tmp;
			data[n] ^= state[(state[i] + state[j]) & 0xff];
		}
	}
}
