/*
 * Checks PerformanceMeasurement's nested time slots and the unit scaling of its Speed class,
 * reading the printed results back from Robolectric's captured log under the test tag.
 */
package com.talsara.xsync;

import static org.junit.Assert.assertEquals;

import com.talsara.xsync.PerformanceMeasurement.DataUnit;
import com.talsara.xsync.PerformanceMeasurement.Speed;
import com.talsara.xsync.PerformanceMeasurement.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PerformanceMeasurementTest {

	@Test
	public void nestedSlotsKeepTheirOwnDataSize() {
		PerformanceMeasurement pm = new PerformanceMeasurement();
		// The outer slot opens with 3,000,000 bytes and the inner one with 5, and each endTime
		// closes the most recent slot.
		pm.startTime(3000000);
		pm.startTime(5);
		pm.endTime();
		pm.endTime(0);
		pm.displayResult(TimeUnit.automatic, DataUnit.automatic, "outer");

		// Log entry 1 is the outer slot's size line. 3,000,000 bytes is 2.86 in 1,048,576-byte
		// units, so the expected 2MB shows that it is truncated and that the inner slot's 5 bytes
		// are not added.
		assertEquals("outer Processed data size: 2MB", ShadowLog.getLogsForTag("--XSync20Test--").get(1).msg);
	}

	@Test
	public void speedIsScaledStepByStepInTheRightUnits() {
		Speed speed = new Speed(3000000L, 150000L);

		// Both the size and the time are expected to scale down to 2, giving MB and min units and
		// a speed of 2 / 2 = 1.
		assertEquals(1, speed.getScaledSpeed(DataUnit.automatic, TimeUnit.automatic));
		assertEquals("MB/min", speed.getDUStr() + "/" + speed.getTUStr());
		assertEquals(2, speed.scaledDataSize);
		assertEquals(2, speed.scaledTime);
	}
}
