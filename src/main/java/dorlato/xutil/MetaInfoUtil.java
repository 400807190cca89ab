/*
 * Pulls the manifest out of a JAR or ZIP file by asking ZipUtil.decompressFileWithEnv for that one
 * entry, then returns its text line by line, optionally only up to the first blank line; main
 * prints it for a given path.
 */
package dorlato.xutil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MetaInfoUtil {
	public final static String LNSP = System.getProperty("line.separator");
	
	public static String MANIFEST = "META-INF/MANIFEST.MF";
	public static String TITLE = "dorlato4jce";
	
	public static String getManifest(final String jarName) throws IOException {
		return getManifest(jarName,true);
	}
	
	public static String getManifest(final String jarName, final boolean eline) throws IOException {		
		Map map = new HashMap();
		// The key with a null value selects the entry; it stays null if the archive has no
		// manifest, which yields the null return below.
		map.put(MANIFEST,null);
		
		ZipUtil.decompressFileWithEnv(new File(jarName), map);
		
		byte[] manifest = (byte[]) map.get(MANIFEST);
		
		if (manifest != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(manifest)));
			StringBuffer sb = new StringBuffer();
			
			String line = null;
			while ( (line = br.readLine()) != null) {
				// With eline, lines are trimmed and reading stops at the first empty one, so only
				// the main section is kept.
				if (eline) {
					line = line.trim();
					if (line.length() == 0) {
						break;
					}
				}
				sb.append(line).append(LNSP);
			}
			
			br.close();
			return sb.toString();
		}
		
		return null;
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.out.println("* usage: java dorlato.xutil.MetaInfoUtil JARFILE");
			System.out.println("     eg. java -jar ./dorlato4jce.jar ./dorlato4jce.jar");
			System.exit(0);
		}
		
		System.out.println("******************* " + MANIFEST + " *******************");
		System.out.print(getManifest(args[0]));
		System.out.println("************************************************************");
	}
}
