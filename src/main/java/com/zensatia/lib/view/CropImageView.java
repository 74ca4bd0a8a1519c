package com.zensatia.lib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A sub-class of {@link android.widget.ImageView ImageView} that crops its image to fill its
 * layout bounds.
 */
public class CropImageView extends AppCompatImageView {

    private float offsetX = 0.5f;
    private float offsetY = 0.5f;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type is required, or the matrix set in updateImageMatrix is ignored.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Recomputed on size changes, on a new drawable and in setCropOffset.
     */
    private void updateImageMatrix() {
        // A new matrix, not the view's own one, so setImageMatrix sees the change and redraws.
        final Matrix matrix = new Matrix();

        // The width/height of the contents inside padding.
        int cWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int cHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        final Drawable drawable = getDrawable();
        // The width/height of the drawable.
        final int dWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        final int dHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;

        // The larger of the two scale ratios is used, so the drawable covers the content area on
        // both axes. One axis fits exactly and the other overflows.
        final float scaleX;
        final float scaleY;

        // Determine ratio of the contents space against the drawable.
        if (dWidth * cHeight > cWidth * dHeight) {
            // Image is wider than view.
            scaleX = cHeight / (float) dHeight;
            scaleY = scaleX;
        } else {
            // Image is taller than view.
            scaleX = cWidth / (float) dWidth;
            scaleY = scaleX;
        }

        // Size of the visible region in drawable coordinates.
        final float targetWidth = cWidth / scaleX;
        final float targetHeight = cHeight / scaleY;

        // The offset picks where the overflow is cut: 0 keeps the left or top edge, 1 the right or
        // bottom, 0.5 the center. For example, a 200x100 drawable in a 100x100 area gives scale 1,
        // a target width of 100 and left = 0.5 * 100 = 50. On the fitting axis the difference is
        // 0.
        float left = offsetX * (dWidth - targetWidth);
        float top = offsetY * (dHeight - targetHeight);

        RectF src = new RectF(left, top, left + targetWidth, top + targetHeight);
        RectF dest = new RectF(0, 0, cWidth, cHeight);
        // setRectToRect resets the whole matrix, so nothing from the previous crop carries over.
        matrix.setRectToRect(src, dest, Matrix.ScaleToFit.FILL);

        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix depends on the view size, so it must be rebuilt on every size change.
        updateImageMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The matrix depends on the drawable's size, so a drawable set after layout needs it too.
        updateImageMatrix();
    }

    public void setCropOffset(float x, float y) {
        if (x < 0 || y < 0 || x > 1.0f || y > 1.0f) {
            throw new IllegalArgumentException(
                    "Offset values must be a float between 0.0 and 1.0");
        }
        offsetX = x;
        offsetY = y;
        updateImageMatrix();
    }
}
