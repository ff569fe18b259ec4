package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Thin bar under the video that fills from left to right as playback advances.
 */
public class VideoProgress extends View {
	private Paint mBgPaint = new Paint();
	private Paint mPaint = new Paint();
	private int mHeight = 0;
	private int mMaxTime = 0;
	private int mCurTime = 0;

	public VideoProgress(Context context) {
		super(context);
		mBgPaint.setColor(Color.argb(0x80, 0x80, 0x80, 0x80));
		mPaint.setColor(Color.argb(0xFF, 0xFF, 0xB4, 0x00));
	}

	/**
	 * Height of the bar in px; 0 uses the view's own height.
	 */
	public void setHeight(int px) {
		mHeight = px;
		invalidate();
	}

	/**
	 * The setters only store and redraw; out-of-range times are clamped in onDraw.
	 */
	public void setMaxTimeMillis(int max) {
		mMaxTime = max;
		invalidate();
	}

	public void setCurrentTimeMillis(int cur) {
		mCurTime = cur;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// A height of 0, a negative one, or one not smaller than the view fills the whole view;
		// h=100 with mHeight=8 gives top=92.
		int top = mHeight > 0 && mHeight < h ? h - mHeight : 0;
		canvas.drawRect(0, top, w, h, mBgPaint);
		// Without a positive maximum only the grey background is drawn, and the division below
		// never sees zero.
		if (mMaxTime <= 0) {
			return;
		}
		// Clamped to 0..1 so the bar never draws past either edge; 15000 of 30000 ms fills half
		// the width.
		float rate = Math.min(1f, Math.max(0f, (float) mCurTime / mMaxTime));
		canvas.drawRect(0, top, w * rate, h, mPaint);
	}
}
