/*
 * Stores the last access time for license checks in a local database, keeping it only as hex text
 * of the ciphered millisecond value. Both conversions build a fresh cipher state from a key
 * derived from the device key, so the same device key and running mode must be used to read back
 * what was written. resetAccessTime replaces the stored record outright. updateAccessTime rejects
 * any time earlier than the stored one and otherwise overwrites it, creating the record when none
 * exists.
 */
package com.talsara.xsync.core;

import android.content.Context;
import android.database.Cursor;

import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;

import java.util.Date;

/**
 * <pre>
 * 라이선스 유효기간을 위한 SQLite Database 매니저
 * </pre>
 */
public class XSyncDbManager {

	private String deviceKey = null;
	private KeyGenerator keyGenerator = new KeyGenerator();
	/**
	 * Passed to every cipher call; the one-argument constructor leaves it at 0.
	 */
	private int cipherRunningMode = 0;

	public XSyncDbManager(String aDeviceKey) throws XSyncException {
		if (aDeviceKey == null) {
			throw new XSyncException(0x80070057L, "device key is null");
		}
		this.deviceKey = aDeviceKey;
	}

	public XSyncDbManager(String aDeviceKey, int cipherRunningMode) throws XSyncException {
		if (aDeviceKey == null) {
			throw new XSyncException(0x80070057L, "device key is null");
		}
		// Only this constructor limits the device key to 32 characters.
		if (aDeviceKey.length() > 32) {
			throw new XSyncException(0x80070057L, "too long device key.");
		}
		this.deviceKey = aDeviceKey;
		this.cipherRunningMode = cipherRunningMode;
	}

	private String date2String(Date aDate) throws XSyncException {
		// The time is written as decimal milliseconds, e.g. 1000 becomes the four bytes of "1000",
		// which are ciphered and then hex-dumped for storage.
		String dateString = aDate.getTime() + "";
		byte[] dataArray = dateString.getBytes();
		// A new state per call means each value is ciphered from the key's starting state,
		// independent of earlier calls.
		XSyncCipherState xSyncCipher = new XSyncCipherState(getLicenseKey());
		XSyncCipher.cipher(xSyncCipher.getState(), dataArray.length, 0, dataArray, this.cipherRunningMode);
		return Util.dumpHex(dataArray);
	}

	private byte[] getLicenseKey() throws XSyncException {
		return this.keyGenerator.generateKey(this.deviceKey.getBytes());
	}

	private Date string2Date(String aDataString) throws XSyncException {
		byte[] dataArray = Util.parseHexaString(aDataString);
		XSyncCipherState xSyncCipher = new XSyncCipherState(getLicenseKey());
		XSyncCipher.cipher(xSyncCipher.getState(), dataArray.length, 0, dataArray, this.cipherRunningMode);
		System.out.println("DATA STRING ::: [" + aDataString + "][" + new String(dataArray) + "]");
		// Throws NumberFormatException if the deciphered bytes are not digits, as with a different
		// device key; updateAccessTime wraps that as a db update error.
		long dateValue = Long.parseLong(new String(dataArray));
		return new Date(dateValue);
	}

	/**
	 * 접속시도 시간으로 변경한다.
	 * 
	 * @param aDate
	 */
	public void resetAccessTime(Context aContext, Date aDate) throws XSyncException {
		if (aContext == null) {
			throw new XSyncException(0x80004005L, "android context is null.");
		}
		XSyncDbAdapter xSyncDbAdapter = null;
		try {
			xSyncDbAdapter = new XSyncDbAdapter(aContext);
			xSyncDbAdapter.open();
			// The old record is removed before the new one is written, so here the stored time may
			// move backwards, unlike in updateAccessTime.
			xSyncDbAdapter.deleteAccessTime();
			xSyncDbAdapter.createAccessTime(date2String(aDate));
		} catch (XSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new XSyncException(0x8004C707L, "xsync db reset error!", e);
		} finally {
			if (xSyncDbAdapter != null) {
				xSyncDbAdapter.close();
			}
		}
	}

	/**
	 * 접속시도 시간으로 변경한다.
	 * 
	 * @param aDate
	 */
	public void updateAccessTime(Context aContext, Date aDate) throws XSyncException {
		if (aContext == null) {
			throw new XSyncException(0x80004005L, "android context is null.");
		}
		XSyncDbAdapter xSyncDbAdapter = null;
		try {
			xSyncDbAdapter = new XSyncDbAdapter(aContext);
			xSyncDbAdapter.open();
			Cursor cursor = xSyncDbAdapter.fetchAllAccessTime();
			if (cursor.getCount() == 0) {
				/*
				 * update시에 데이터 삭제로 레코드가 없을수도 있다. 이런 경우 초기화한다.
				 */
				xSyncDbAdapter.createAccessTime(date2String(aDate));
				cursor.close();
			} else {
				cursor.moveToFirst();
				// Column 1 holds the hex string, and only the first row is read.
				String dataString = cursor.getString(1);
				Date preAccessTime = string2Date(dataString);
				cursor.close();
				// Equal times pass: with a stored value of 5000 ms, a new time of 4999 ms throws
				// and 5000 ms does not.
				if (preAccessTime.getTime() > aDate.getTime()) {
					/*
					 * 시간을 변경한 경우 접속시간이 마지막 접속시간보다 작을 수 밖에 없다. 이럴 경우 라이선스 관련 오류를 발생한다.
					 */
					throw new XSyncException(0x8004C605L, "drm time rollback. license expire!");
				}
				xSyncDbAdapter.updateAccessTime(date2String(aDate));
			}
		} catch (XSyncException e) {
			// XSyncException is rethrown as is, so the rollback error keeps its own code; any
			// other failure is wrapped.
			throw e;
		} catch (Exception e) {
			throw new XSyncException(0x8004C707L, "xsync db update error!", e);
		} finally {
			if (xSyncDbAdapter != null) {
				// Runs on success and failure alike, so the adapter opened above is always closed.
				xSyncDbAdapter.close();
			}
		}
	}

}
