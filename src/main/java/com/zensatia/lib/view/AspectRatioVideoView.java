/*
 * Forces a video view's measured height to its spec width times a stored height-to-width ratio,
 * replacing the size the superclass measured. The ratio comes from setImageAspectRatio or from a
 * source width and height.
 */
package com.zensatia.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * View that resizes itself to match a specified aspect ratio.
 */
public class AspectRatioVideoView extends VideoView {

    private int sourceWidth = 0;
    private int sourceHeight = 0;
    private float aspectRatio = 0;

	public AspectRatioVideoView(Context context) {
		super(context);
	}

	public AspectRatioVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try {
			final int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// With the default ratio of 0 the view measures to zero height.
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
        if (sourceWidth == width && sourceHeight == height) return;
        sourceWidth = width;
        sourceHeight = height;
        // Example: a 1280 by 720 source gives 720 / 1280 = 0.5625; a width of 0 gives a float
        // infinity or NaN instead of an exception.
        aspectRatio = (float) sourceHeight / (float) sourceWidth;
    }

}
