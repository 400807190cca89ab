// Stand-in for PlugPDF's ReaderView (commercial SDK, not available): its recent-page setting.
package com.epapyrus.plugpdf.core.viewer;

public class ReaderView {

    private static boolean sUseRecentPage;

    public static void setEnableUseRecentPage(boolean enable) {
        sUseRecentPage = enable;
    }
}
