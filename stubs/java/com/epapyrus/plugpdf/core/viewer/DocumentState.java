// Stand-in for PlugPDF's DocumentState (commercial SDK, not available): how an open went.
package com.epapyrus.plugpdf.core.viewer;

public class DocumentState {

    public enum OPEN {
        SUCCESS, WRONG_FILE_FORMAT, FILE_NOT_FOUND
    }
}
