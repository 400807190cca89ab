/*
 * Builds a two-chapter EPUB in memory from a fixed table of paths and texts, then extracts it into
 * a given folder, giving tests a real book tree on disk. The container file points at the OPF
 * package, whose spine orders ch1 before ch2, and the NCX gives two table-of-contents entries, the
 * second with a fragment. The word "keyword" appears once, in the first chapter.
 */
package kr.co.welletro.eco_epub3_module.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** A small EPUB of two chapters, made and unzipped as the app does with a book file. */
public class EpubBook {

    /**
     * Each row is a zip entry name and its text, written in array order with mimetype first. The
     * "part" id in ch2 is the target of the NCX fragment text/ch2.xhtml#part.
     */
    private static final String[][] FILES = {
        {"mimetype", "application/epub+zip"},
        {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
        {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Chapters</dc:title><dc:identifier id=\"id\">book1</dc:identifier></metadata>"
            + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
            + "<item id=\"ch1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"ch2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
            + "<spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>"},
        {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" \"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd\">"
            + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
            + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"text/ch1.xhtml\"/></navPoint>"
            + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"text/ch2.xhtml#part\"/></navPoint>"
            + "</navMap></ncx>"},
        {"OEBPS/text/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>The first chapter of the keyword book.</p></body></html>"},
        {"OEBPS/text/ch2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p id=\"part\">The second chapter.</p></body></html>"},
    };

    /** the book unzipped in folder, which is returned */
    public static File unzip(File folder) throws Exception {
        // The whole zip is built in memory first, so only the extracted files touch the disk.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String[] file : FILES) {
            zip.putNextEntry(new ZipEntry(file[0]));
            // Text is encoded as UTF-8, and each open entry is closed by the next putNextEntry or
            // by close.
            zip.write(file[1].getBytes("UTF-8"));
        }
        zip.close();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
            File file = new File(folder, entry.getName());
            // Entries carry folder paths but there are no directory entries, so parent folders are
            // made before each file; a file of the same name already in folder is overwritten.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the current entry, which ends the inner loop, and
            // getNextEntry then moves on; the small entries need only one or a few 1024-byte
            // reads.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            out.close();
        }
        // The same folder object is returned so that callers can chain getPath.
        return folder;
    }
}
