/*
 * Zip entry that adds a local-header offset and can set its time from a packed DOS date-time.
 */
package com.talsara.xsync.core;

import java.util.Calendar;

public class ZipEntry extends java.util.zip.ZipEntry {

	/** local file header offset */
	long offset;

	public ZipEntry(String name) {
		super(name);
	}

	public ZipEntry(java.util.zip.ZipEntry entry) {
		super(entry);
	}

	public long getOffset() {
		return offset;
	}

	public void setDOSTime(int dostime) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// DOS packing: year−1980 in bits 25–31, month 1–12 in bits 21–24 (Calendar wants 0–11),
		// day in 16–20, hour in 11–15, minute in 5–10, and seconds halved in 0–4, so the shift
		// doubles them.
		cal.set(((dostime >> 25) & 0x7f) + 1980, ((dostime >> 21) & 0x0f) - 1, (dostime >> 16) & 0x1f,
				(dostime >> 11) & 0x1f, (dostime >> 5) & 0x3f, (dostime << 1) & 0x3e);
		setTime(cal.getTimeInMillis());
	}
}
