/*
 * An image view that draws its content enlarged by 5% about the canvas center.
 */
package com.zensatia.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws its drawable scaled up by 5% around the center.
 */
public class InsetImageView extends AppCompatImageView {

    public InsetImageView(Context context) {
        super(context);
    }

    public InsetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // With a 1.05 scale about the center, about 2.5% of each edge falls outside the view; save
        // and restore keep the scale from reaching later drawing.
        canvas.scale(1.05f, 1.05f, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setScale(float scaleX, float scaleY) {
        invalidate();
    }
}
