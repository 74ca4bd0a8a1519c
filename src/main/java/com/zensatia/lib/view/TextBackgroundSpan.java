/*
 * Draws a span of text over a filled colored rectangle, replacing the span's normal rendering with
 * a background color and a text color of its own. The text layout first calls getSize to learn the
 * span's width and line metrics. It then calls draw with the paint to fill the rectangle and write
 * the text on top of it.
 */
package com.zensatia.lib.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class TextBackgroundSpan extends ReplacementSpan {

    private int bgColor;
    private int textColor;

    public TextBackgroundSpan(int backgroundColor, int textColor) {
        super();
        bgColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text,
                     final int start, final int end, final float x, final int top, final int y,
                     final int bottom, final Paint paint) {
        final float width = paint.measureText(text.subSequence(start, end)
                .toString());
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // Height from the top of the glyphs to the bottom of the descenders; ascent is negative,
        // so it is negated, e.g. ascent -30 and descent 8 give 38.
        final float textHeight = -metrics.ascent + metrics.descent;
        final RectF rect = new RectF(x, top + textHeight / 2, x + width, bottom
                - metrics.bottom);
        // The same paint is recolored for the rectangle and then for the text, so the text is
        // drawn after the fill and sits over it.
        paint.setColor(bgColor);
        canvas.drawRect(rect, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text,
                       final int start, final int end,
                       final Paint.FontMetricsInt fontMetrics) {
        // Width is the measured text rounded to whole pixels; copying the paint's own metrics into
        // the given holder keeps the line height as the plain text would have it.
        final int baseWidth = Math.round(paint.measureText(text, start, end));
        final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        if (fontMetrics != null) {
            fontMetrics.top = metrics.top;
            fontMetrics.ascent = metrics.ascent;
            fontMetrics.descent = metrics.descent;
            fontMetrics.bottom = metrics.bottom;
        }
        return baseWidth;
    }
}
