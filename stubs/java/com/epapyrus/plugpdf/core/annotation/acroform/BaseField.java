// Stand-in for PlugPDF's form field (commercial SDK, not available).
package com.epapyrus.plugpdf.core.annotation.acroform;

public abstract class BaseField {

    public enum FieldState {
        NORMAL, DISABLE
    }

    private FieldState mState = FieldState.NORMAL;
    /**
     * Never set in this stub, so sizes read 0, unlike real fields.
     */
    private int mWidth;
    private int mHeight;

    public FieldState getFieldState() {
        return mState;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
