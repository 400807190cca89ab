// Stand-in for PlugPDF's SimpleDocumentReader (commercial SDK, not available): opens a PDF, counts its pages and shows that count.
package com.epapyrus.plugpdf;

import android.app.Activity;
import android.widget.TextView;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.viewer.DocumentState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SimpleDocumentReader {

    private final Activity mActivity;
    private final SimpleDocumentReaderListener mListener;
    private PDFDocument mDocument;

    SimpleDocumentReader(Activity activity, SimpleDocumentReaderListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void openFile(String path, String password) {
        try {
            open(new File(path).getName(), Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            mListener.onLoadFinish(DocumentState.OPEN.FILE_NOT_FOUND);
        }
    }

    public void openData(byte[] data, int length, String password) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, 0, bytes, 0, length);
        open("", bytes);
    }

    private void open(String name, byte[] data) {
        mDocument = PDFDocument.read(data);
        if (mDocument == null) {
            mListener.onLoadFinish(DocumentState.OPEN.WRONG_FILE_FORMAT);
            return;
        }
        // This stub only shows the file name and page count as text, where PlugPDF's reader
        // renders the PDF pages, and it ignores the password argument.
        TextView view = new TextView(mActivity);
        view.setText(name + " (" + mDocument.getPageCount() + ")");
        mActivity.setContentView(view);
        mListener.onLoadFinish(DocumentState.OPEN.SUCCESS);
    }

    public PDFDocument getDocument() {
        return mDocument;
    }

    public void save() {
    }

    public void clear() {
        mDocument = null;
    }
}
