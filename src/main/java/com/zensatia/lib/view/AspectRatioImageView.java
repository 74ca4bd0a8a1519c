/*
 * Sizes an image view so its height follows its width through a stored height-to-width ratio. The
 * ratio is set directly or derived from a source size, and onMeasure then replaces whatever size
 * the superclass measured.
 */
package com.zensatia.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * View that resizes itself to match a specified aspect ratio.
 */
public class AspectRatioImageView extends AppCompatImageView {

    private int sourceWidth = 0;
    private int sourceHeight = 0;
    /**
     * Height over width; stays 0 until a setter runs, which gives the view zero height.
     */
    private float aspectRatio = 0;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 400 and ratio 0.75 give a height of 300; any fraction is truncated.
            final int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    public void setImageSizeForAspectRatio(int width, int height) {
        // A repeated size returns early; a first call with 0 and 0 matches the initial fields and
        // changes nothing.
        if (sourceWidth == width && sourceHeight == height) return;
        sourceWidth = width;
        sourceHeight = height;
        aspectRatio = (float) sourceHeight / (float) sourceWidth;
    }

}
