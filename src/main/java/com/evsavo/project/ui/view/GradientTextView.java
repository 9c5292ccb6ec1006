/*
 * Draws its text with a moving linear gradient while started, and as a plain TextView otherwise.
 * start() replaces any running Timer with one that moves the gradient's x offset 3 px every 20 ms
 * from the Timer thread and asks for a redraw. Past the view's width the offset wraps to minus the
 * width, so the band sweeps in again from the left. stop() cancels the timer and redraws plainly.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evsavo.project.R;

import java.util.Timer;
import java.util.TimerTask;

public class GradientTextView extends TextView {
	private int[] mGradientColors = new int[] { 0x10999999, 0x10999999,
			0xAAF9AD31, 0xAAF9AD31, 0x10999999 };
	private Paint paint = null;
	private int start = 0;
	private boolean isStart = false;
	private Timer timer;
	private LinearGradient mGradient;

	public GradientTextView(Context context) {
		super(context);
		initPaint();
	}

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();

	}

	public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.dp22));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		// While started, super.draw is skipped, so background and normal text are not drawn, only
		// the gradient text.
		if (!isStart) {
			super.draw(canvas);
			return;
		}
		mGradient = new LinearGradient(start, getHeight() / 3, getWidth()
				+ start, getHeight(), mGradientColors, null,
				Shader.TileMode.CLAMP);
		paint.setShader(mGradient);
		// Centered horizontally by the paint's measured width, with the baseline 10 px above the
		// bottom.
		canvas.drawText(getText().toString(), (getWidth() - paint.measureText(getText().toString())) / 2, getMeasuredHeight() - 10, paint);
	}

	public Paint getGradienttPaint() {
		return paint;
	}

	public void start() {
		stopTimer();
		isStart = true;
		timer = new Timer();
		// Runs on the Timer thread, so redraws go through postInvalidate.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				start += 3;
				postInvalidate();
				if (start > getWidth()) {
					start = -getWidth();
				}
			}
		}, 20, 20);
	}

	public void stop() {
		isStart = false;
		stopTimer();
		postInvalidate();

	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
