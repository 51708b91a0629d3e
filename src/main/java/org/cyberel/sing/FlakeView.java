/*
 * Animates a fixed set of notes falling down the view, each kept as a fraction of the view's width
 * and height plus its own speed in view heights per second. The endless ValueAnimator serves only
 * as a frame clock: its listener moves every note by speed times the seconds since mLastFrame,
 * sends any note past the bottom back to the top in a new random column, and invalidates so onDraw
 * scales the fractions to pixels. Attaching and resume() reset mLastFrame before starting, so the
 * first step is not measured from an old time.
 */
package org.cyberel.sing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Falling notes behind the splash and Go screens. The animation starts by itself once the view is
 * attached to its container, and pause() stops it.
 */
public class FlakeView extends View {

	private static final int NOTES = 12;
	/**
	 * Base fall rate in view heights per second; each note gets 0.5 to 1.5 times it, 0.125 to
	 * 0.375, so one crossing takes between about 2.7 and 8 seconds.
	 */
	private static final float SPEED_PER_SECOND = 0.25f;

	private final Random mRandom = new Random();
	private final float[] mX = new float[NOTES];
	private final float[] mY = new float[NOTES];
	private final float[] mSpeed = new float[NOTES];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
	private long mLastFrame;

	public FlakeView(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);
		for (int note = 0; note < NOTES; note++) {
			mX[note] = mRandom.nextFloat();
			// Starting heights between -1 and 0 put the notes above the top edge, so they enter
			// one after another instead of all at once.
			mY[note] = -mRandom.nextFloat();
			mSpeed[note] = SPEED_PER_SECOND * (0.5f + mRandom.nextFloat());
		}
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				float seconds = (now - mLastFrame) / 1000f;
				mLastFrame = now;
				for (int note = 0; note < NOTES; note++) {
					mY[note] += mSpeed[note] * seconds;
					if (mY[note] > 1f) {
						mY[note] = 0f;
						mX[note] = mRandom.nextFloat();
					}
				}
				invalidate();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mLastFrame = System.currentTimeMillis();
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling on detach stops the frame updates for a view that is no longer shown.
		pause();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The head's radius grows with the width but never drops below 4 pixels; a 480-pixel-wide
		// view gets 12.
		float radius = Math.max(4f, getWidth() / 40f);
		for (int note = 0; note < NOTES; note++) {
			float x = mX[note] * getWidth();
			float y = mY[note] * getHeight();
			canvas.drawCircle(x, y, radius, mPaint);
			// A 2-pixel stem rises three radii from the head's right edge, turning each circle
			// into a note.
			canvas.drawRect(x + radius - 2f, y - radius * 3f, x + radius, y, mPaint);
		}
	}

	public void pause() {
		mAnimator.cancel();
	}

	public void resume() {
		mLastFrame = System.currentTimeMillis();
		mAnimator.start();
	}
}
