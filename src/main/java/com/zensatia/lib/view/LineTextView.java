/*
 * A text view that paints a band in a resource color behind the lower part of its text.
 */
package com.zensatia.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zensatia.wenconv.R;

//textview를 상속받아, 배경영역의 밑줄을 자동적으로 그어주는 view
public class LineTextView  extends AppCompatTextView {
	private Context context;
	
	public LineTextView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	public LineTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initPaint();
	}

	public LineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		this.context = context;
		initPaint();
	}

	private Paint paint;

    private void initPaint() {
        int bgColor = context.getResources().getColor(R.color.ptitle_bg);
        paint = new Paint();
        paint.setColor(bgColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The band is sized from the clip bounds' height and drawn before super.onDraw, so the
        // text lands on top of it.
        Rect r = canvas.getClipBounds();
        int height = r.height();

        // Example: a height of 100 gives a band from y 40 to y 75.
        canvas.drawRect(//35% 높이에, 25%부터 내려와서 색을 채운다.
            new Rect(r.left, height-(int)(height * 0.25f)-(int)(height*0.35f), r.right, height - (int)(height * 0.25f)),
            paint);

        super.onDraw(canvas);
    }
}
