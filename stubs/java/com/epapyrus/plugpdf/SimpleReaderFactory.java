// Stand-in for PlugPDF's SimpleReaderFactory (commercial SDK, not available): makes the stand-in reader.
package com.epapyrus.plugpdf;

import android.app.Activity;

public class SimpleReaderFactory {

    public static SimpleDocumentReader createSimpleViewer(Activity activity, SimpleDocumentReaderListener listener) {
        return new SimpleDocumentReader(activity, listener);
    }
}
