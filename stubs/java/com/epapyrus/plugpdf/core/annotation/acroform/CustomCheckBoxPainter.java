// Stand-in for PlugPDF's check box painter (commercial SDK, not available).
package com.epapyrus.plugpdf.core.annotation.acroform;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface CustomCheckBoxPainter {
    Drawable draw(CheckBoxField field, Canvas canvas);
}
