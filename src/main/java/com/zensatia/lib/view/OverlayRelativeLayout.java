/*
 * A RelativeLayout that paints a solid overlay color over its children and foreground, set through
 * OverlayColorTarget. The color is drawn in onDrawForeground after the superclass's foreground,
 * and setOverlayColor turns drawing off for a transparent color and on otherwise before requesting
 * a redraw.
 */
package com.zensatia.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class OverlayRelativeLayout extends RelativeLayout implements OverlayColorTarget {
    private int overlayColor = Color.TRANSPARENT;

    public OverlayRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public OverlayRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverlayRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);      //onDraw, drawChild, draw는 이 함수를 호출해야 수행된다.
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // Uses source-over blending, so a translucent color tints everything drawn before it.
        canvas.drawColor(overlayColor);
    }

    @Override
    public void setOverlayColor(int c) {
        overlayColor = c;
        //투명색인 경우 setWillNotDraw(true)가 된다.
        setWillNotDraw(overlayColor == Color.TRANSPARENT ? true : false);
        invalidate();
    }


}
