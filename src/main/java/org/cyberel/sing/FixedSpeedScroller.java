package org.cyberel.sing;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that changes ViewPager pages in one fixed time, whatever duration it is asked for.
 */
public class FixedSpeedScroller extends Scroller {

	private static final int DURATION = 500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
