/*
 * Renders a span in a fixed Typeface object rather than by family name; the family string is only
 * passed to the superclass.
 */
package com.bratevex.android21;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

// Span that applies a given Typeface, faking bold/italic the typeface lacks
public class CustomTypefaceSpan extends TypefaceSpan
{
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type){
        super(family);
        typeface = type;
    }

    private static void applyTypeface(Paint paint, Typeface tf)
    {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Styles the paint asks for but the typeface lacks. For example, an old BOLD_ITALIC (3)
        // with a BOLD face (1) gives 3 & ~1 = 2, so only italic is faked, with a skew.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint textPaint){
        applyTypeface(textPaint, typeface);
    }

    /**
     * Draw and measure apply the same change, so the measured width matches the drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyTypeface(textPaint, typeface);
    }
}
