// Stand-in for PlugPDF's PDFDocument (commercial SDK, not available): a PDF file and its page count.
package com.epapyrus.plugpdf.core;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFDocument {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final int mPageCount;

    private PDFDocument(int pageCount) {
        mPageCount = pageCount;
    }

    /** the document of PDF bytes, or null when they are not a PDF */
    public static PDFDocument read(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return null;
        }
        int pages = 0;
        for (Matcher matcher = PAGE.matcher(text); matcher.find();) {
            pages++;
        }
        return new PDFDocument(pages);
    }

    public int getPageCount() {
        return mPageCount;
    }
}
