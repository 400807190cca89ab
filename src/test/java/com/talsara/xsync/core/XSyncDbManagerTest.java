/*
 * Checks that XSyncDbManager stores a later access time and refuses an earlier one with a specific
 * error code.
 */
package com.talsara.xsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.talsara.xsync.XSyncException;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSyncDbManagerTest {

	@Test
	public void laterAccessTimeIsStoredAndAnEarlierOneRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		XSyncDbManager manager = new XSyncDbManager("dev0123456789");
		// Reset sets a baseline of 2,000,000 ms, and 3,000,000 ms is later, so it is stored.
		// 2,500,000 ms falls after the baseline but before the stored update, so its refusal shows
		// that the check is against the latest stored time.
		manager.resetAccessTime(context, new Date(2000000L));
		manager.updateAccessTime(context, new Date(3000000L));
		try {
			manager.updateAccessTime(context, new Date(2500000L));
			fail();
		} catch (XSyncException e) {
			assertEquals(0x8004C605L, e.getErrorCode());
		}
	}
}
