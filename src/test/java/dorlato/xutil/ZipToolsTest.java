/*
 * Exercises the zip and manifest utilities. ZipUtil's command line runs in a temporary folder, and
 * its res.zip is checked for certificate paths and a renamed copy of the jutil folder. decompress
 * must recreate nested folders from a zip stream, and MetaInfoUtil must print a jar's main
 * manifest attributes between banner lines.
 */
package dorlato.xutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dorlato.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipUtilWritesItsZipAndMetaInfoUtilPrintsTheManifest() throws Exception {
		File dir = tmp.getRoot();
		// The run reads the jutil folder from its working directory, and its file is expected in
		// the archive under jutil_altName.
		new File(dir, "jutil").mkdir();
		Tools.write(new File(dir, "jutil/readme.txt"), "read me".getBytes());
		assertTrue(Tools.run(dir, ZipUtil.class).endsWith("exit=0"));
		List<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(new File(dir, "res.zip"));
		for (ZipEntry entry : Collections.list(zip.entries())) {
			names.add(entry.getName());
		}
		zip.close();
		// containsAll allows extra entries, so the list is only what the archive must at least
		// hold; the string form of the names is the failure message.
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("DC/rootca/dcrootca.der",
				"DC/mfgca/cablecardca001.der", "CVC/rootca/cvcrootca.der", "CVC/cvcca/cvcca.der", "CVC/appcvcca/appcvcca.der",
				"jutil_altName/readme.txt")));

		ByteArrayOutputStream nested = new ByteArrayOutputStream();
		ZipOutputStream zout = new ZipOutputStream(nested);
		// The entry path has two folder levels with no directory entries of their own, so
		// decompress must create the parent folders itself.
		zout.putNextEntry(new ZipEntry("docs/notes/readme.txt"));
		zout.write("read me".getBytes());
		zout.close();
		ZipUtil.decompress(new ByteArrayInputStream(nested.toByteArray()), new File(dir, "unzipped"));
		assertEquals("read me", new String(Tools.read(new File(dir, "unzipped/docs/notes/readme.txt"))));

		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Implementation-Title", "dorlato4jce");
		// A per-entry section is added, and the expected output has no line for it, so only main
		// attributes may be printed.
		manifest.getEntries().put("dorlato/A.class", new Attributes());
		File jar = tmp.newFile("module.jar");
		// Closing the stream with no entries still writes the manifest, giving a jar that holds
		// only the manifest.
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MetaInfoUtil.main(new String[] {jar.getPath()});
		} finally {
			System.setOut(out);
		}
		// LNSP is the utility's own line separator, so the expected text does not depend on the
		// platform.
		String nl = MetaInfoUtil.LNSP;
		assertEquals("******************* META-INF/MANIFEST.MF *******************" + nl + "Manifest-Version: 1.0" + nl
				+ "Implementation-Title: dorlato4jce" + nl + "************************************************************" + nl,
				printed.toString());
	}
}
