/*
 * Renders an exception's printed stack trace, causes included, as one string.
 */
package dorlato.xutil;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {

	public static String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
