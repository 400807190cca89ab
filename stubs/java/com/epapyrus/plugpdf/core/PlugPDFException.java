// Stand-in for PlugPDF's exceptions (commercial SDK, not available), licence failures among them.
package com.epapyrus.plugpdf.core;

public class PlugPDFException extends Exception {

    public static class InvalidLicense extends PlugPDFException {
    }

    public static class LicenseWrongProductVersion extends PlugPDFException {
    }

    public static class LicenseTrialTimeOut extends PlugPDFException {
    }

    public static class LicenseUnusableOS extends PlugPDFException {
    }

    public static class LicenseMismatchAppID extends PlugPDFException {
    }
}
