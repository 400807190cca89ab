// Stand-in for PlugPDF's check box field (commercial SDK, not available).
package com.epapyrus.plugpdf.core.annotation.acroform;

public class CheckBoxField extends BaseField {

    private static CustomCheckBoxPainter sPainter;
    private boolean mChecked;

    public static void setGlobalCustomPainter(CustomCheckBoxPainter painter) {
        sPainter = painter;
    }

    public boolean isChecked() {
        return mChecked;
    }
}
