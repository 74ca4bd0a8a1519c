/*
 * A linear layout manager whose smooth scrolls run at a set number of milliseconds per inch and
 * stop with the target item at the start of the list. Each smoothScrollToPosition call builds a
 * new inner scroller that reads the outer rate and asks the outer manager for the scroll
 * direction.
 */
package com.zensatia.lib.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {
	private float scrollDurationPerInch = 25F;

	private class DurationSmoothScroller extends LinearSmoothScroller {

		public DurationSmoothScroller(Context context) {
			super(context);
		}

		@Override
		protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
			// Milliseconds per pixel: 25 at 480 dpi gives about 0.052, so 1000 px take about 52
			// ms.
			return scrollDurationPerInch/(float)displayMetrics.densityDpi;
		}

		@Override
		public PointF computeScrollVectorForPosition(int targetPosition) {
			return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		protected int getVerticalSnapPreference() {
			// Aligns the target's top with the list's top whichever way the list scrolls.
			return SNAP_TO_START;
		}
	}

	public LinearLayoutManagerWithSmoothScroller(Context context) {
		this(context, RecyclerView.VERTICAL, false);
	}

	public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public void setScrollDurationPerInch(float scrollDurationPerInch) {
		this.scrollDurationPerInch = scrollDurationPerInch;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		DurationSmoothScroller smoothScroller = new DurationSmoothScroller(recyclerView.getContext());
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}




}
