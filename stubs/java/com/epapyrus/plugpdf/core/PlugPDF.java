// Stand-in for PlugPDF's licence entry point (commercial SDK, not available): no key is valid here.
package com.epapyrus.plugpdf.core;

import android.content.Context;

public class PlugPDF {

    /** the licence check stays in force: every key is refused */
    public static void init(Context context, String licenseKey) throws PlugPDFException {
        throw new PlugPDFException.InvalidLicense();
    }

    public static void enableUncaughtExceptionHandler() {
    }

    public static void setUpdateCheckEnabled(boolean enabled) {
    }
}
