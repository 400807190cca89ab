/*
 * Formats the current time for the GMT+09:00 zone; setting the zone on the formatter keeps the
 * hour in agreement with the literal +09:00 suffix whatever the JVM default zone is.
 */
package dorlato.drm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	/** now in Korean time, as 2009-05-01T13:20:00+09:00 */
	public static String getTimeStamp_0900() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+09:00'");
		format.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
		return format.format(new Date());
	}
}
