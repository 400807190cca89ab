package dorlato.verify;

import java.io.File;

/**
 * A module that checks itself; JAR_SEARCH_PATH lists the folders searched for its jar.
 */
public interface Testable {
	public static final String JAR_SEARCH_PATH = "." + File.pathSeparator + "lib"
			+ File.pathSeparator + System.getProperty("java.home") + File.separator + "lib" + File.separator + "ext";
}
