/*
 * Plots a live temperature line chart on a single child view and lets the user pinch-zoom and drag
 * that child. On the first global layout it derives the axis geometry from the view size, adds the
 * child drawing view and starts a worker thread. Every 500 ms the worker takes one queued reading,
 * turns it into a mark, widens the time and temperature ranges and asks the child to redraw.
 * onDrawBoard runs from the child's onDraw and rebuilds grid, axes, ticks and line from these
 * shared fields under the view's lock. Pinch gestures set mFactor and the tick counts, while
 * onMeasure and onLayout size the child and keep it clamped inside the view.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evsavo.project.R;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.TemperatureUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NewChartView extends ViewGroup implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	private final int PAINT_COLOR = getResources().getColor(R.color.color_app_normal);
	private final int POINT_RADIUS = 5;
	private final int BG_X_INTERVAL = 20;
	private final int BG_Y_INTERVAL = 20;
	private final int TIME_INIT_INCREASE_VALUE = 60000;//默认X轴时间1分钟间隔
	private final int TEMP_INIT_INCREASE_VALUE = 50;//默认Y轴温度上限值
	private final int TIME_TRIGGER_VALUE = 20000;//时间增加20s间隔
	private final int TEMP_TRIGGER_VALUE = 20;//温度增加20度间隔

	private final SimpleDateFormat mSdf = new SimpleDateFormat("HH:mm:ss", Locale.US);

	private Paint mLinePaint;
	private Paint mTextPaint;
	private Paint mBgPaint;
	private Paint mPointPaint;
	private Paint mNullPaint;

	/**
	 * Pixel inset that shifts the axes right and keeps the first and last ticks off the axis ends.
	 */
	private int mOffset = 20;
	/**
	 * Axis lengths in unscaled pixels, set on the first layout to 5/6 of the width and 1/2 of the
	 * height.
	 */
	private int mXLength;
	private int mYLength;

	/**
	 * Tick intervals per axis; onScale switches them between 5, 8 and 10 as the zoom grows.
	 */
	private int mXUnit = FRIST_UNIT;
	private int mYUnit = FRIST_UNIT;

	private OnInitDoneListener listener;

	private View mDrawBoardView;
	private RunningThread mRunningThread;
	private List<TempInfo> mTempCache;

	/**
	 * Axis corners in unscaled pixels; every drawing coordinate multiplies them by mFactor.
	 */
	private Point mPointXMax;
	private Point mPointYMax;
	private Point mPointZero;

	private Path mLinePath;
	private Path mXPath;
	private Path mYPath;

	private Path mBgPath;
	private Path mNullPath;//无数据时的虚线

	private List<Mark> mXPoints;
	private List<Mark> mYPoints;

	/**
	 * One mark per reading; the worker fills time and tempValue, onDrawBoard recomputes point, and
	 * the worker reads the last point back to start the dashed line.
	 */
	private List<Mark> mMarkList;

	private int mTextSize;

	private int mMinTempValue;
	private int mMaxTempValue;
	private long mMinTime;
	private long mMaxTime;
	private long mCurTime;

	/**
	 * mScale is clamped to 1..3 and sizes the child; mFactor copies it and scales every drawn
	 * coordinate.
	 */
	private float mScale = 1f;
	private float mFactor = 1.0F;

	private boolean isInit = true;

	private Rect mTimeBound;

	/**
	 * Readings waiting for the worker, which removes one per tick; guarded by the view's lock.
	 */
	private LinkedList<TempInfo> mTempQueue;

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private static final int FRIST_UNIT = 5;
	private static final int SECOND_UNIT = 8;
	private static final int THRID_UNIT = 10;

	/**
	 * 手势缩放方向
	 */
	private ScaleDirection mScaleDirection = ScaleDirection.Null;

	/**
	 * Position of the previous touch event, used to tell whether the finger moves mostly sideways
	 * or up and down.
	 */
	private int mCurX;
	private int mCurY;

	/**
	 * Pending child offset from drags or the pinch focus; onLayout applies it once and then resets
	 * it.
	 */
	private int mYScroll;
	private int mXScroll;

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;
	private boolean mScaling;

	public NewChartView(Context context) {
		super(context);
		// The detectors are created before internalInit so that touch handling is ready once the
		// view is attached.
		mGestureDetector = new GestureDetector(getContext(), this);
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		internalInit();
	}

	public NewChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(getContext(), this);
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		internalInit();
	}

	public void setOnInitDoneListener(final OnInitDoneListener listener) {
		this.listener = listener;
	}

	private void internalInit() {

		if (mTempQueue == null)
			mTempQueue = new LinkedList<>();

		if (mMarkList == null)
			mMarkList = new ArrayList<>();

		mLinePaint = new Paint();
		mLinePaint.setDither(true);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		mLinePaint.setStrokeJoin(Paint.Join.ROUND);
		mLinePaint.setColor(PAINT_COLOR);
		mLinePaint.setStrokeWidth(5);

		mTextPaint = new Paint();
		mTextPaint.setColor(PAINT_COLOR);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setDither(true);
		mTextPaint.setStrokeJoin(Paint.Join.ROUND);
		mTextPaint.setStrokeCap(Paint.Cap.ROUND);

		mBgPaint = new Paint();
		// Dashes of 5 px drawn, 5 px gap.
		mBgPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
		mBgPaint.setColor(getResources().getColor(R.color.bg_divide_line));
		mBgPaint.setStrokeJoin(Paint.Join.ROUND);
		mBgPaint.setStrokeCap(Paint.Cap.ROUND);
		mBgPaint.setStyle(Paint.Style.STROKE);

		mPointPaint = new Paint();
		mPointPaint.setColor(PAINT_COLOR);
		mPointPaint.setAntiAlias(true);
		mPointPaint.setDither(true);
		mPointPaint.setStyle(Paint.Style.FILL);
		mPointPaint.setStrokeJoin(Paint.Join.ROUND);
		mPointPaint.setStrokeCap(Paint.Cap.ROUND);

		mNullPaint = new Paint();
		mNullPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 5));
		mNullPaint.setColor(PAINT_COLOR);
		mNullPaint.setStrokeJoin(Paint.Join.ROUND);
		mNullPaint.setStrokeCap(Paint.Cap.ROUND);
		mNullPaint.setStyle(Paint.Style.STROKE);
		mNullPaint.setStrokeWidth(2);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener makes this setup run once, at the first moment the view
				// has a real size.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// Text size scales with width: 1280 px gives 30, 640 px gives 15.
				mTextSize = getWidth() * 30 / 1280;

				mXLength = getWidth() * 5 / 6;
				mYLength = getHeight() / 2;

				// Example: a 1200x800 view gives mXLength 1000 and mYLength 400, Y top (120,133),
				// origin (120,533) and X end (1120,533).
				mPointYMax = new Point((getWidth() - mXLength) / 2 + mOffset, getHeight() / 6);
				mPointZero = new Point(mPointYMax.x, mPointYMax.y + mYLength);

				mPointXMax = new Point(mPointZero.x + mXLength, mPointZero.y);

				if (mDrawBoardView == null) {
					mDrawBoardView = new View(getContext()) {
						@Override
						protected void onDraw(Canvas canvas) {
							onDrawBoard(canvas);
							super.onDraw(canvas);
						}
					};
					// The drawing view must be child 0, because onMeasure, onLayout and onScale
					// all read getChildAt(0).
					removeAllViews();
					addView(mDrawBoardView, getWidth(), getHeight());
				}
				requestLayout();

				// The worker reads mPointZero and mPointXMax, so it is started only after they are
				// set.
				if (mRunningThread == null) {
					mRunningThread = new RunningThread();
					mRunningThread.start();
				}

				if (listener != null)
					listener.onInitDone();
			}
		});
	}

	/**
	 * Shares the view's lock with the worker, so marks and ranges don't change halfway through a
	 * frame.
	 */
	private synchronized void onDrawBoard(Canvas canvas) {
		setupShaft();

		if (mXPath == null)
			mXPath = new Path();
		mXPath.reset();

		if (mYPath == null)
			mYPath = new Path();
		mYPath.reset();

		if (mBgPath == null)
			mBgPath = new Path();
		mBgPath.reset();

		// Grid lines stay 20 px apart whatever the zoom, so zooming in adds lines: a 1000 px axis
		// at factor 1 gives 50, and i = 1..49 draws 49 lines.
		int bgXNum = (int) ((mPointXMax.x * mFactor - mPointZero.x * mFactor) / BG_X_INTERVAL);
		int bgYNum = (int) ((mPointZero.y * mFactor - mPointYMax.y * mFactor) / BG_Y_INTERVAL);
		Path bgPath;
		for (int i = 1; i < bgXNum; i++) {
			bgPath = new Path();
			bgPath.moveTo(mPointZero.x * mFactor + i * BG_X_INTERVAL, mPointZero.y * mFactor);
			bgPath.lineTo(mPointYMax.x * mFactor + i * BG_X_INTERVAL, mPointYMax.y * mFactor);
			mBgPath.addPath(bgPath);
		}
		for (int i = 1; i < bgYNum; i++) {
			bgPath = new Path();
			bgPath.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor - i * BG_Y_INTERVAL);
			bgPath.lineTo(mPointXMax.x * mFactor, mPointXMax.y * mFactor - i * BG_Y_INTERVAL);
			mBgPath.addPath(bgPath);
		}

		canvas.drawPath(mBgPath, mBgPaint);

		mXPath.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor);
		mXPath.lineTo(mPointXMax.x * mFactor, mPointXMax.y * mFactor);

		mYPath.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor);
		mYPath.lineTo(mPointYMax.x * mFactor, mPointYMax.y * mFactor);

		canvas.drawPath(mXPath, mLinePaint);
		canvas.drawPath(mYPath, mLinePaint);

		if (mLinePath == null)
			mLinePath = new Path();
		mLinePath.reset();
		// Every mark's pixel position is recomputed on each frame, so growing ranges or zoom move
		// the old points too.
		for (int j = 0; j < mMarkList.size(); j++) {
			// The factor k is pixels per elapsed millisecond over the length that setupShaft spreads
			// the time ticks on, the axis less mOffset at each end. Example: a 60000 ms span over a
			// 1000 px axis with 20 px offsets gives 960 / 60000 = 0.016 px per millisecond.
			float k = mMaxTime == mMinTime ? 1f :
					((mXLength - mOffset * 2) * mFactor) / (mMaxTime - mMinTime);
			// The factor m is pixels per degree over the length that setupShaft spreads the
			// temperature ticks on, the axis less mOffset. Equal bounds fall back to 1 to avoid
			// dividing by zero. Example: bounds 0..50 over a 420 px axis give 8 px per degree.
			float m = ((mMinTempValue == mMaxTempValue) ? 1f :
					(((mYLength - mOffset) * mFactor) / (mMaxTempValue - mMinTempValue)));
			Mark tempMark = mMarkList.get(j);
			// Example: origin x 120, offset 20 and k 0.016 put a reading 30000 ms after mMinTime
			// at 120 + 20 + 480 = 620.
			tempMark.point.x = (int) ((mPointZero.x * mFactor + mOffset * mFactor) + (tempMark.time - mMinTime) * k);
			// Example: origin y 533 and bounds 0..50 over a 400 px axis give m = 380 / 50 = 7.6,
			// so 25 degrees lands at 533 - 190 = 343.
			tempMark.point.y = (int) (mPointZero.y * mFactor - (tempMark.tempValue - mMinTempValue) * m);
			if (j == 0)
				mLinePath.moveTo(tempMark.point.x, tempMark.point.y);
			else
				mLinePath.lineTo(tempMark.point.x, tempMark.point.y);
		}
		canvas.drawPath(mLinePath, mLinePaint);
		if (mNullPath == null) {
			mNullPath = new Path();
		}
		// Dashed line that the worker sets while no reading arrives.
		canvas.drawPath(mNullPath, mNullPaint);

		mTextPaint.setTextSize(mTextSize);

		if (mXPoints != null) {
			for (Mark mark : mXPoints) {
				canvas.drawCircle(mark.point.x, mark.point.y, POINT_RADIUS, mPointPaint);
				// setupShaft always adds at least six X ticks, so mTimeBound is created here
				// before the Y loop reuses it.
				if (mTimeBound == null)
					mTimeBound = new Rect();
				mTextPaint.getTextBounds(mark.text, 0, mark.text.length(), mTimeBound);
				// The time label is centered under its tick, two text heights below the axis.
				canvas.drawText(mark.text,
						mark.point.x - mTimeBound.width() / 2,
						mark.point.y + mTimeBound.height() * 2, mTextPaint);
			}
		}

		if (mYPoints != null) {
			for (Mark mark : mYPoints) {
				canvas.drawCircle(mark.point.x, mark.point.y, POINT_RADIUS, mPointPaint);
				mTextPaint.getTextBounds(mark.text, 0, mark.text.length(), mTimeBound);
				// The temperature label sits one and a half text widths left of its tick, roughly
				// centered on it.
				canvas.drawText(mark.text,
						mark.point.x - mTimeBound.width() * 3 / 2,
						mark.point.y + mTimeBound.height() / 2, mTextPaint);
			}
		}
	}

	/*
	* 表格初始化时候的开始时间
	*/
	public void setStartTime(long value) {
		// The window opens at one minute; only the worker extends mMaxTime afterwards, and nothing
		// shown moves mMinTime.
		mMinTime = value;
		mMaxTime = mMinTime + TIME_INIT_INCREASE_VALUE;
	}

	/**
	 * 设置当前温度
	 */
	public synchronized void setTemperature(TempInfo info) {
		// Consumed by the worker at one reading per 500 ms tick.
		mTempQueue.addLast(info);
	}

	/**
	 * 设置缓存的温度值
	 */
	public void setTemperatures(List<TempInfo> list) {
		// Read only when a worker is constructed, which happens in the first layout callback.
		mTempCache = list;
	}

	public synchronized void stop() {
		if (mRunningThread != null) {
			// The worker leaves its loop on the interrupt, either at the loop check or through the
			// sleep exception.
			mRunningThread.interrupt();
			mRunningThread = null;
		}

		mMarkList.clear();
		mLinePath.reset();
		mNullPath.reset();
	}

	/**
	 * Builds mXUnit + 1 time ticks spread evenly between the insets. Example: a 60000 ms span over
	 * 5 units gives labels 12 s apart.
	 */
	private void setupShaft() {
		if (mXPoints == null)
			mXPoints = new ArrayList<>();
		mXPoints.clear();

		int xInterval = (int) (mXLength * mFactor - mOffset * 2 * mFactor);
		float xIntervalValue = (float) xInterval / mXUnit;
		// Integer division can leave the last label short of mMaxTime by less than mXUnit
		// milliseconds.
		int xTimeIntervalValue = (int) ((mMaxTime - mMinTime) / mXUnit);
		for (int i = 0; i < mXUnit + 1; i++) {
			Mark point = new Mark();
			point.point.x = (int) (mPointZero.x * mFactor + mOffset * mFactor + i * xIntervalValue);
			point.point.y = (int) (mPointZero.y * mFactor);
			point.text = mSdf.format(new Date(mMinTime + i * xTimeIntervalValue));
			mXPoints.add(point);
		}

		// The temperature range starts at 0..50 on the first draw only, or higher when the worker
		// has already grown it for a reading taken before that draw. Later growth comes from the
		// worker.
		if (isInit) {
			isInit = false;
			mMinTempValue = 0;
			mMaxTempValue = Math.max(mMaxTempValue, mMinTempValue + TEMP_INIT_INCREASE_VALUE);
		}
		if (mYPoints == null)
			mYPoints = new ArrayList<>();
		mYPoints.clear();


		int yInterval = (int) (mYLength * mFactor - mOffset * mFactor);
		float yIntervalValue = (float) yInterval / mYUnit;
		// Each label is rounded on its own, so the top label reads the upper bound. Example: a
		// range of 0..75 over 8 units gives steps of 9.375, and labels 0, 9, 19, ... 75.
		float yTempIntervalValue = (float) (mMaxTempValue - mMinTempValue) / mYUnit;
		for (int j = 0; j < mYUnit + 1; j++) {
			Mark point = new Mark();
			point.point.x = (int) (mPointZero.x * mFactor);
			point.point.y = (int) (mPointZero.y * mFactor - j * yIntervalValue);
			point.text = Math.round(mMinTempValue + j * yTempIntervalValue) + "°C";
			mYPoints.add(point);
		}
	}

	/**
	 * Serves both as an axis tick (point and text) and as a reading (time, tempValue and a
	 * computed point).
	 */
	private class Mark {
		Point point;
		String text;
		long time;
		int tempValue;

		public Mark() {
			point = new Point();
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The larger movement between successive events picks the axis that the following pinch
		// scales; equal movement counts as vertical.
		final int action = (event.getAction() & MotionEvent.ACTION_MASK);

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mCurX = (int) event.getX();
				mCurY = (int) event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int dx = (int) Math.abs(event.getX() - mCurX);
				int dy = (int) Math.abs(event.getY() - mCurY);
				if (dx > dy)
					mScaleDirection = ScaleDirection.Horizontal;
				else
					mScaleDirection = ScaleDirection.Vertical;

				mCurX = (int) event.getX();
				mCurY = (int) event.getY();
				break;
			}

			default:
				break;
		}

		// The drag detector is skipped during a pinch, so a two-finger gesture does not also pan.
		// Returning true keeps the event stream coming.
		mScaleGestureDetector.onTouchEvent(event);
		if (!mScaling) {
			mGestureDetector.onTouchEvent(event);
		}

		requestLayout();

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// A pinch is ignored until a move event has chosen an axis.
		if (mScaleDirection == ScaleDirection.Null)
			return true;

		float preScale = mScale;
		// Example: mScale 2.8 and a detector factor of 1.2 give 3.36, which is clamped to 3, so
		// fScale is 3 / 2.8, about 1.071.
		mScale *= detector.getScaleFactor();
		mScale = Math.max(MIN_SCALE, mScale);
		mScale = Math.min(MAX_SCALE, mScale);
		float fScale = mScale / preScale;
		mFactor = mScale;
		Log.d("bbq", "factor:" + mFactor);

		View layout = getChildAt(0);
		if (layout != null) {

			if (mScaleDirection == ScaleDirection.Horizontal) {

				// 按缩放焦点调整偏移
				int x = (int) detector.getFocusX();
				int dx = x - (layout.getLeft() + mXScroll);
				// Shifts the child so the content under the focus stays put: a focus 300 px from
				// the child's edge with fScale 1.071 gives a shift of about -21.
				mXScroll += (dx - dx * fScale);

				// Bands are tested in order, so exactly 1.5 gives 5 ticks and exactly 2 gives 8.
				if (mScale >= MIN_SCALE && mScale <= 1.5f)
					mXUnit = FRIST_UNIT;
				else if (mScale >= 1.5f && mScale <= 2f)
					mXUnit = SECOND_UNIT;
				else if (mScale >= 2f)
					mXUnit = THRID_UNIT;
				else
					mXUnit = THRID_UNIT;

			} else if (mScaleDirection == ScaleDirection.Vertical) {

				// 按缩放焦点调整偏移
				int y = (int) detector.getFocusY();
				int dy = y - (layout.getTop() + mYScroll);
				mYScroll += (dy - dy * fScale);

				if (mScale >= MIN_SCALE && mScale <= 1.5f)
					mYUnit = FRIST_UNIT;
				else if (mScale >= 1.5f && mScale <= 2f)
					mYUnit = SECOND_UNIT;
				else if (mScale >= 2f)
					mYUnit = THRID_UNIT;
				else
					mYUnit = FRIST_UNIT;
			}

			requestLayout();
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mScaling = true;
		// Drops any pending drag offset so the focus shift starts from zero.
		mXScroll = 0;
		mYScroll = 0;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		mScaling = false;
		// The next pinch needs a fresh move to pick its axis.
		mScaleDirection = ScaleDirection.Null;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!mScaling) {
			// The scroll distance is the previous position minus the current one, so it is
			// subtracted to move the child with the finger.
			mXScroll -= distanceX;
			mYScroll -= distanceY;
			requestLayout();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View layout = getChildAt(0);
		if (layout != null) {
			// The child is measured at the view size times mScale, which is what lets a zoom
			// enlarge the chart.
			layout.measure(MeasureSpec.EXACTLY | (int) (getWidth() * mScale),
					MeasureSpec.EXACTLY | (int) (getHeight() * mScale));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View layout = getChildAt(0);
		if (layout != null) {
			// Applies the pending offset, then clamps the child's edges: left and top never go
			// above 0, and right and bottom never end inside the view.
			int left = layout.getLeft() + mXScroll;
			if (left >= 0) {
				left = 0;
			} else {
				left = layout.getLeft() + mXScroll;
			}

			int top = layout.getTop() + mYScroll;
			if (top >= 0) {
				top = 0;
			} else {
				top = layout.getTop() + mYScroll;
			}

			int right = left + layout.getMeasuredWidth();
			int bottom = top + layout.getMeasuredHeight();
			if (right < getWidth()) {
				right = getWidth();
				// Example: in a 1200 px view, a 2400 px child moved to left -1500 ends at 900, so
				// it is pulled back to left -1200.
				left = right - layout.getMeasuredWidth();
			}
			if (bottom < getHeight()) {
				bottom = getHeight();
				top = bottom - layout.getMeasuredHeight();
			}
			// Clears the offset so each drag step is applied only once.
			mXScroll = 0;
			mYScroll = 0;

			layout.layout(left, top, right, bottom);
			invalidate();
		}
	}

	private enum ScaleDirection {
		Null,
		Horizontal,
		Vertical,
	}

	private class RunningThread extends Thread {
		RunningThread() {
			// Runs on the UI thread under the view's lock and moves cached readings into the queue
			// ahead of live ones.
			synchronized (NewChartView.this) {
				if (mTempCache != null) {
					for (TempInfo info : mTempCache) {
						mTempQueue.addLast(info);
					}
					mTempCache = null;
				}
			}
		}

		@Override
		public void run() {
			TempInfo info = null;

			// The worker runs every 500 ms off the UI thread. It writes mMarkList, mNullPath, the
			// queue and the range fields under the view's lock, which onDrawBoard, setTemperature
			// and stop hold as well.
			while (!isInterrupted()) {
				synchronized (NewChartView.this) {
					if (mNullPath == null)
						mNullPath = new Path();

					mNullPath.reset();
					info = null;

					if (!mTempQueue.isEmpty())
						info = mTempQueue.removeFirst();

					// The unit preference is read on every tick, so a change takes effect on the
					// next reading.
					boolean isC = "C".equals(RunningPool.getInstance().getTemUnix(getContext()));
					if (info != null) {
						mCurTime = info.getTime();
						if (isC) {
							// Example: with a maximum of 50, a reading of 57 raises it to 77; a
							// reading of 50 or less leaves it unchanged.
							mMaxTempValue = (info.getTemp() > mMaxTempValue) ?
									(info.getTemp() + TEMP_TRIGGER_VALUE) : mMaxTempValue;
						} else {
							// The Fahrenheit reading must exceed the maximum by more than the
							// converted step before the maximum grows by that step.
							mMaxTempValue = (info.getFtemp() - mMaxTempValue) >
									TemperatureUtils.centigradeToFahrenheit(TEMP_TRIGGER_VALUE) ?
									(mMaxTempValue + TemperatureUtils.centigradeToFahrenheit(TEMP_TRIGGER_VALUE)) : mMaxTempValue;
						}
						Mark mark = new Mark();
						// The mark stores the Celsius value whichever unit is chosen.
						mark.tempValue = info.getTemp();
						mark.time = info.getTime();
						mMarkList.add(mark);
					} else {
						// With no reading, the clock time still advances the axis, and a flat
						// dashed line runs from the last point, or from mid-height of the Y axis,
						// to the right end.
						mCurTime = System.currentTimeMillis();
						PointF startPoint = new PointF();
						if (mMarkList.size() == 0) {
							startPoint.x = mPointZero.x * mFactor;
							startPoint.y = mPointZero.y * mFactor - mYLength * mFactor / 2.0f;
						} else {
							startPoint.x = mMarkList.get(mMarkList.size() - 1).point.x;
							startPoint.y = mMarkList.get(mMarkList.size() - 1).point.y;
						}

						mNullPath.moveTo(startPoint.x, startPoint.y);
						mNullPath.lineTo(mPointXMax.x * mFactor, startPoint.y);
					}

					// Example: with mMaxTime 60000 ms after the start, a reading at 61000 sets it
					// to 81000, so the window grows about 20 s at a time.
					mMaxTime = (mCurTime > mMaxTime) ? (mCurTime + TIME_TRIGGER_VALUE) : mMaxTime;
				}

				// Called outside the lock, so the child's redraw on the UI thread can take the
				// lock in onDrawBoard.
				mDrawBoardView.postInvalidate();


				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// The interrupt that ends sleep clears the flag, so without this break the
					// loop would keep running.
					break;
				}
			}
		}
	}

	/**
	 * Called once, after the first layout has set up geometry, the child view and the worker.
	 */
	public interface OnInitDoneListener {
		void onInitDone();
	}
}
