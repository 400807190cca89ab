/*
 * Packs files and directory trees into ZIP streams and unpacks ZIP streams to a directory, to an
 * in-memory list, or only the entries named in a map. The public compress methods open a
 * ZipOutputStream and feed each root through addToZip, which recurses into directories; the
 * decompress methods wrap the input in a buffered ZipInputStream and copy each entry in
 * BUFFER_SIZE chunks. The three mutable static sizes are shared by every call.
 */
package dorlato.xutil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A utility class for ZIP data.
 */
public class ZipUtil {

	public final static String ZIP_SEPARATOR = "/";
	public final static char ZIP_SEPARATOR_CHAR = '/';

	/**
	 * Size of the chunk array used by each copy loop; it is static and not final, so changing it
	 * affects every later call.
	 */
	public static int BUFFER_SIZE;

	static {
		BUFFER_SIZE = 1024;
	}

	public static int R_BUFFER_SIZE;
	public static int W_BUFFER_SIZE;

	static {
		R_BUFFER_SIZE = 1024;
		W_BUFFER_SIZE = 1024;
	}

	/**
	 * Writes one entry for f under path and, for a directory, recurses into its children; a
	 * directory entry uses entryName or else its own name with a trailing slash, while a file
	 * entry always takes the file's own name.
	 */
	private static void addToZip(File f, String path, String entryName,
			ZipOutputStream nout) throws IOException {
		if (f.isDirectory()) {
			if (entryName == null) {
				entryName = f.getName();
			}
			if (!entryName.endsWith(ZIP_SEPARATOR)) {
				entryName += ZIP_SEPARATOR;
			}
		} else {
			entryName = f.getName();
		}
		String newEntryName = path + entryName;
		ZipEntry zipEntry = new ZipEntry(newEntryName);
		zipEntry.setTime(f.lastModified());
		// The entry header must be written before any content, and a directory entry gets no data;
		// for example, directory conf holding a.txt at path "" yields conf/ followed by
		// conf/a.txt.
		nout.putNextEntry(zipEntry);
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				addToZipWithPrefix(files[i], newEntryName, nout);
			}
		} else {
			BufferedInputStream bin = new BufferedInputStream(
					new FileInputStream(f), R_BUFFER_SIZE);
			int readed;
			long total = 0L;
			byte[] buf = new byte[BUFFER_SIZE];
			// Copies until the bytes written reach the file's length; a read of -1 before then
			// means the file ended early and aborts with EOFException.
			while (total < f.length()) {
				readed = bin.read(buf);
				if (readed < 0) {
					throw new EOFException("reach illegal eof : "
							+ f.getName() + " (idx." + total + ")");
				}
				nout.write(buf, 0, readed);
				total += readed;
			}
			bin.close();
		}
	}

	private static void addToZipWithPrefix(File f, String path,
			ZipOutputStream zout) throws IOException {
		addToZip(f, path, null, zout);
	}

	private static void addToZipRoot(File f, ZipOutputStream zout)
			throws IOException {
		addToZipWithPrefix(f, "", zout);
	}

	private static void extractAll(ZipInputStream zin, File base)
			throws IOException {
		// entries must stay inside the base directory
		String basePath = base.getCanonicalPath() + File.separator;
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			File newFile = new File(base, entry.getName().replace(
					ZIP_SEPARATOR_CHAR, File.separatorChar));
			// Canonical paths resolve .. and links, so with base /tmp/out an entry ../etc/x
			// becomes /tmp/etc/x, lacks the prefix /tmp/out/, and is rejected before anything is
			// written.
			if (!newFile.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("illegal entry path : [ZIP]/" + entry.getName());
			}
			if (entry.isDirectory()) {
				if (!newFile.exists()) {
					newFile.mkdirs();
				}
			} else {
				// Creates missing parent directories, since a file entry may come before, or
				// without, its directory entry.
				newFile.getParentFile().mkdirs();
				BufferedOutputStream bout = new BufferedOutputStream(
						new FileOutputStream(newFile));
				int readed;
				long total = 0L;
				byte[] buf = new byte[BUFFER_SIZE];
				while ((readed = zin.read(buf)) >= 0) {
					bout.write(buf, 0, readed);
					total += readed;
				}
				// getSize returns -1 when the header records no size, so the check then never
				// fires; otherwise a shorter copy means a truncated entry.
				if (total < entry.getSize()) {
					throw new EOFException(
							"reach illegal eof : [ZIP]/" + entry.getName()
									+ " (idx." + total + ")");
				}
				bout.flush();
				bout.close();
			}
		}
	}

	/**
	 * compress data to ZIP format.
	 */
	public static void compressFile(File rawFile, File zipFile)
			throws IOException {
		FileOutputStream bout = new FileOutputStream(zipFile);
		compressFile(rawFile, new BufferedOutputStream(bout, W_BUFFER_SIZE));
		bout.flush();
		bout.close();
	}

	/**
	 * compress data to ZIP format.
	 */
	public static void compressFile(File rawFile, OutputStream bzout)
			throws IOException {
		// Closing the ZipOutputStream writes the central directory and closes the stream passed
		// in.
		ZipOutputStream zout = new ZipOutputStream(bzout);
		addToZipRoot(rawFile, zout);
		zout.flush();
		zout.close();
	}

	/**
	 * compress data to ZIP format.
	 */
	public static void compressFiles(File[] rawFiles, File zipFile)
			throws IOException {
		FileOutputStream bout = new FileOutputStream(zipFile);
		compressFiles(rawFiles, new BufferedOutputStream(bout, W_BUFFER_SIZE));
		bout.flush();
		bout.close();
	}

	/**
	 * compress data to ZIP format.
	 */
	public static void compressFiles(File[] rawFiles, OutputStream bzout)
			throws IOException {
		ZipOutputStream zout = new ZipOutputStream(bzout);
		for (int i = 0; i < rawFiles.length; i++) {
			addToZipRoot(rawFiles[i], zout);
		}
		zout.flush();
		zout.close();
	}

	/**
	 * compress data to ZIP format. The given entries are written first, then
	 * the contents of "altPathContents" under the name "altDirName".
	 */
	public static void compressFilesWithEnv(Map additionalFiles,
			File altPathContents, String altDirName, File zipFile)
			throws IOException {
		// Map entries go first in the map's iteration order, a null value giving an empty entry;
		// then altPathContents is added with altDirName as its top-level name when it is a
		// directory, as main does with jutil stored under jutil_altName.
		ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), W_BUFFER_SIZE));

		Set keys = additionalFiles.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			byte[] value = (byte[]) additionalFiles.get(key);

			zout.putNextEntry(new ZipEntry(key));
			if (value != null) {
				zout.write(value, 0, value.length);
			}
		}
		addToZip(altPathContents, "", altDirName, zout);

		zout.flush();
		zout.close();
	}

	/**
	 * compress data to ZIP format.
	 */
	public static void compressFilesWithList(List list, File zipFile)
			throws IOException {
		ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), W_BUFFER_SIZE));

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			ZipEntryContent zec = (ZipEntryContent) iter.next();
			zout.putNextEntry(new ZipEntry(zec.name));

			// Directory items get only a header, so their content may be null; any other item
			// needs a non-null content array.
			if (!zec.isDirectory) {
				zout.write(zec.content, 0, zec.content.length);
			}
		}

		zout.flush();
		zout.close();
	}

	/**
	 * decompress data to specified base directory.
	 */
	public static void decompress(InputStream zipStream, File baseDir)
			throws IOException {
		ZipInputStream bzin = new ZipInputStream(new BufferedInputStream(
				zipStream, R_BUFFER_SIZE));
		// The finally closes the ZipInputStream and with it the caller's stream, even when
		// extraction fails.
		try {
			extractAll(bzin, baseDir);
		} finally {
			bzin.close();
		}
	}

	/**
	 * One archive entry held in memory: its name, whether it is a directory, and its bytes.
	 */
	public static class ZipEntryContent {
		public boolean isDirectory = false;
		public String name;
		public byte[] content;

		public ZipEntryContent(String name, boolean isDirectory, byte[] content) {
			this.name = name;
			this.isDirectory = isDirectory;
			this.content = content;
		}
	}

	/**
	 * decompress data as List.
	 */
	public static List decompressAsList(InputStream zipStream)
			throws IOException {
		// Buffers every entry of the archive in memory, so the whole uncompressed size must fit in
		// the heap; directory entries come back with empty arrays.
		ZipInputStream bzin = new ZipInputStream(new BufferedInputStream(
				zipStream, R_BUFFER_SIZE));

		List entries = new ArrayList();
		ZipEntry entry;

		while ((entry = bzin.getNextEntry()) != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int readed;
			long total = 0L;
			byte[] buf = new byte[BUFFER_SIZE];
			while ((readed = bzin.read(buf)) >= 0) {
				baos.write(buf, 0, readed);
				total += readed;
			}
			if (total < entry.getSize()) {
				throw new EOFException("reach illegal eof : [ZIP]/"
						+ entry.getName() + " (idx." + total + ")");
			}

			baos.flush();
			baos.close();
			entries.add(new ZipEntryContent(entry.getName(), entry
					.isDirectory(), baos.toByteArray()));
		}

		bzin.close();
		return entries;
	}

	/**
	 * decompress data to specified base directory.
	 */
	public static void decompressFile(File zipFile, File baseDir)
			throws IOException {
		decompress(new FileInputStream(zipFile), baseDir);
	}

	/**
	 * decompress data as List.
	 */
	public static List decompressFileAsList(File zipFile) throws IOException {
		return decompressAsList(new FileInputStream(zipFile));
	}

	/**
	 * decompress contents of specified ZIP filename with specified target names.
	 */
	public static void decompressFileWithEnv(File zipFile, Map names)
			throws IOException {
		decompressWithEnv(new FileInputStream(zipFile), names);
	}

	/**
	 * decompress contents of specified ZIP input stream with specified target
	 * names.
	 */
	public static void decompressWithEnv(InputStream zipStream, Map names)
			throws IOException {
		// names is both input and output: its keys pick entries by exact, case-sensitive name, and
		// each match has its value replaced by the entry's bytes.
		ZipInputStream bzin = new ZipInputStream(new BufferedInputStream(
				zipStream, R_BUFFER_SIZE));
		ZipEntry entry;

		while ((entry = bzin.getNextEntry()) != null) {
			String key = entry.getName();
			if (names.containsKey(key)) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int readed;
				long total = 0L;
				byte[] buf = new byte[BUFFER_SIZE];
				while ((readed = bzin.read(buf)) >= 0) {
					baos.write(buf, 0, readed);
					total += readed;
				}
				if (total < entry.getSize()) {
					throw new EOFException("reach illegal eof : [ZIP]/"
							+ entry.getName() + " (idx." + total + ")");
				}
				baos.flush();
				baos.close();

				// Keys with no matching entry keep their old value; if a name occurs twice, the
				// later entry's bytes win.
				names.put(key, baos.toByteArray());
			}
		}

		bzin.close();
	}

	/**
	 * test method.
	 */
	public static void main(String[] args) throws IOException {
		// Builds five one-byte entries and zips them with the directory jutil into res.zip, both
		// relative to the working directory.
		Map additionalFiles = new HashMap();
		additionalFiles.put("DC/rootca/dcrootca.der", new byte[] { 0x31 });
		additionalFiles.put("DC/mfgca/cablecardca001.der",
				new byte[] { 0x32 });
		additionalFiles.put("CVC/rootca/cvcrootca.der", new byte[] { 0x33 });
		additionalFiles.put("CVC/cvcca/cvcca.der", new byte[] { 0x34 });
		additionalFiles.put("CVC/appcvcca/appcvcca.der",
				new byte[] { 0x35 });
		compressFilesWithEnv(additionalFiles, new File("jutil"),
				"jutil_altName", new File("res.zip"));
	}
}
