/*
 * Draws a live temperature-versus-time line chart in an Android view, with one-finger panning and
 * two-finger zooming along one axis at a time. Samples enter through setTemperatures, which resets
 * the series, start time and unit, or setTemperature, which appends and widens the degree range;
 * both lead to calFullTemp, which sets the vertical span and the zoom limits. Each draw pans the
 * canvas, plots the series, then draws the y and x axes over black bands in the left and bottom
 * margins that hide any plot panned into them. Touch events reach the scale detector first and the
 * gesture detector only while no pinch is active, and scroll offsets are clamped against the
 * current zoom.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evsavo.project.R;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.RunningPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements both listener interfaces itself, so the detectors built in initPaint call back into
 * this view's onScale and onScroll.
 */
public class ScrollChartView extends View implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;

	private float xscale = 1.0f; // x轴缩放倍数
	private float yscale = 1.0f; // y轴缩放倍数

	/**
	 * Pixel margins around the plot: leftOffset holds the degree labels and bottomOffset the time
	 * labels, and both are painted over with black rectangles while drawing.
	 */
	private int leftOffset = 60;
	private int rightOffset = 20;
	private int topOffset = 0;
	private int bottomOffset = 60;

	/**
	 * Set in a field initializer, so it runs after View's constructor and before initPaint, which
	 * uses it.
	 */
	private final int PAINT_COLOR = getResources().getColor(
			R.color.color_app_normal);

	private Paint coordPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint pathPaint = new Paint();
	private Paint nullPathPaint = new Paint(); // 未知路径（虚线）
	private Paint bgdashlinePaint = new Paint();
	private Paint bgPaint = new Paint();

	/**
	 * Pan offsets in pixels; scrollXC and scrollYC keep both at or below zero, so panning only
	 * reveals parts that zooming pushed past the right or bottom edge.
	 */
	private float scrollX = 0; // x轴位移像素
	private float scrollY = 0; // y轴位移像素

	private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Number of degrees spanned by the zoomed height viewHeigth*yscale; calFullTemp sets it to the
	 * range plus tempMore on both sides.
	 */
	private int fullTemp = 10; // y轴标作为缩放基准
	private float maxXScale = 3.0f; // x轴缩放最大放大倍数
	private float minXScale = 1.0f; // x轴缩放最小缩小倍数
	private float maxYScale = 3.0f; // y轴缩放最大放大倍数
	private float minYScale = 1.0f; // y轴缩放最小缩小倍数

	private List<TempInfo> data = new ArrayList<TempInfo>();

	/**
	 * setTemperatures sets this to the first sample's time, or to now when given no samples; it
	 * maps to the left margin.
	 */
	private long startTime = 0; // 开始绘制的时间

	/**
	 * Degree bounds kept tempMore beyond the lowest and highest reading, in whichever unit isCTem
	 * selects.
	 */
	private int lowTemp = 0;
	private int maxTemp = 10;

	/**
	 * True for Celsius; chooses getTemp or getFtemp for every reading and the label suffix.
	 */
	private boolean isCTem = true;

	private final int tempMore = 2;

	public ScrollChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	public ScrollChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ScrollChartView(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * Called from all three constructors; the two dashed paints draw 5 px on and 5 px off.
	 */
	private void initPaint() {
		mGestureDetector = new GestureDetector(getContext(), this);
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);

		// _/_/_/_/ 坐标轴画笔初始化 _/_/_/_/

		coordPaint.setAntiAlias(true);
		coordPaint.setColor(PAINT_COLOR);
		coordPaint.setStrokeWidth(5);

		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.BLACK);

		// _/_/_/_/ 背景画笔初始化 _/_/_/_/

		pathPaint.setAntiAlias(true);
		pathPaint.setColor(PAINT_COLOR);

		bgdashlinePaint.setAntiAlias(true);
		bgdashlinePaint.setColor(PAINT_COLOR);
		DashPathEffect effect = new DashPathEffect(
				new float[] { 5, 5, 5, 5 }, 1);
		bgdashlinePaint.setPathEffect(effect);
		bgdashlinePaint.setStyle(Paint.Style.STROKE);

		textPaint.setAntiAlias(true);
		textPaint.setColor(PAINT_COLOR);
		textPaint.setTextSize(16f);

		nullPathPaint.setAntiAlias(true);
		nullPathPaint.setColor(PAINT_COLOR);
		DashPathEffect nullPathEffect = new DashPathEffect(
				new float[] { 5, 5, 5, 5 }, 1);
		nullPathPaint.setPathEffect(nullPathEffect);
		nullPathPaint.setStyle(Paint.Style.STROKE);

		// _/_/_/_/ path画笔初始化 _/_/_/_/

		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setDither(true);
		pathPaint.setAntiAlias(true);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeWidth(3f);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Only the data plot is panned through the canvas; the axes are drawn after the
		// translation is undone, add scrollX and scrollY to their own coordinates, and cover
		// panned plot lines with their margin rectangles.
		canvas.translate(scrollX, scrollY);
		drawLine(canvas);
		canvas.translate(-scrollX, -scrollY);
		drawYcoord(canvas); // y coodinate
		drawXcoord(canvas); // x coodinate

	}

	private int viewWidth = 0;
	private int viewHeigth = 0;

	/**
	 * 横向坐标
	 */
	private void drawXcoord(Canvas canvas) {

		canvas.drawLine(leftOffset, viewHeigth - bottomOffset, viewWidth
				- rightOffset, viewHeigth - bottomOffset, coordPaint);
		// 用背景色覆盖掉超出显示区域的线条
		canvas.drawRect(0, viewHeigth - bottomOffset, viewWidth, viewHeigth,
				bgPaint);

		long currentTime = System.currentTimeMillis();

		// Whole seconds since startTime; the label spacing below divides this.
		int timeDuration = (int) ((currentTime - startTime) / 1000);

		// 最少分成4段
		int block = Math.max(4, (int) (4 * xscale));

		// Seconds between labels, truncated; e.g. 120 s elapsed at xscale 1.5 gives block 6 and
		// labels at 0, 20, up to 100 s, while fewer seconds than block gives 0 and every label
		// shows startTime.
		int x = timeDuration / block;

		for (int i = 0; i < block; i++) {
			long t = startTime + i * x * 1000L;

			String time = format.format(new Date(t));

			canvas.drawText(time, getTimeTextX(i, block)
					- textPaint.measureText(time) / 2 + 5,
					viewHeigth - bottomOffset
							+ (textPaint.descent() - textPaint.ascent()),
					textPaint);

		}

		String time = format.format(new Date(currentTime));

		// The right edge is viewWidth*xscale from the left margin, where drawLine puts a sample
		// taken now; getTimeTextX uses the same base, keeping tick labels on the data's scale.
		float w = viewWidth * xscale + scrollX + leftOffset
				- textPaint.measureText(time);

		// 最后一个时间为当前时间，右对齐绘制在末端
		canvas.drawText(time, w,
				viewHeigth - bottomOffset
						+ (textPaint.descent() - textPaint.ascent()), textPaint);

		// Grid lines are spaced apart from the labels, at least 12 per zoomed width; i 0 lies on
		// the y axis when not panned, and lines panned left of the margin are dropped.
		int gridCount = Math.max(12, (int) (12 * xscale));
		for (int i = 0; i <= gridCount; i++) {
			if (i == 0) {
				continue;
			}

			float gridX = getTimeTextX(i, gridCount);

			if (gridX < leftOffset) {
				continue;
			}

			Path path = new Path();
			path.moveTo(gridX, topOffset);
			path.lineTo(gridX, viewHeigth - bottomOffset);

			canvas.drawPath(path, bgdashlinePaint);

		}

	}

	/**
	 * Maps the fraction index/block of the zoomed width to a screen x; e.g. viewWidth 1000, xscale
	 * 2, block 8, scrollX -300 and index 3 give -300 + 750 + 60 = 510.
	 */
	private float getTimeTextX(int index, int block) {
		float x = viewWidth * xscale / block;

		return scrollX + index * x + leftOffset;
	}

	/**
	 * 纵向坐标
	 */
	private void drawYcoord(Canvas canvas) {

		canvas.drawLine(leftOffset, topOffset, leftOffset, viewHeigth
				- bottomOffset, coordPaint);

		// Covers the whole left margin so plot lines panned left of the axis are hidden before the
		// degree labels go on top.
		canvas.drawRect(0, 0, leftOffset, viewHeigth, bgPaint);

		// Degree step between labels, aiming at about ten and shrinking as yscale grows; e.g. a
		// range of 40 gives 4 at yscale 1 and 2 at yscale 2, never below 1.
		int block = Math.max(1, (int) ((maxTemp - lowTemp) / (10f * yscale)));

		// Runs up to maxTemp + 2*tempMore, the top of the fullTemp span that getTempTextY maps
		// onto the zoomed height.
		for (int i = lowTemp; i < maxTemp + tempMore * 2; i += block) {
			// scrollY is added here because the canvas translation is already undone.
			float h = getTempTextY(i) + scrollY;

			// The lowest mark gets no dashed line; at yscale 1 it sits on the x axis.
			if (i != lowTemp) {
				Path path = new Path();
				path.moveTo(leftOffset, h);
				path.lineTo(viewWidth - rightOffset, h);
				canvas.drawPath(path, bgdashlinePaint);
			}

			String t = (i + (isCTem ? "°C" : "°F"));

			canvas.drawText(t, leftOffset - textPaint.measureText(t) - 5, h,
					textPaint);

		}
	}

	private final float INIT = -1f;

	/**
	 * Pinch direction, fixed on the first usable onScale of a gesture and kept until onScaleEnd,
	 * so one gesture zooms one axis in one direction.
	 */
	private static final int SCALETYPE_NONE = 0;
	private static final int SCALETYPE_X_ADD = 1;
	private static final int SCALETYPE_Y_ADD = 2;
	private static final int SCALETYPE_X_LOW = 3;
	private static final int SCALETYPE_Y_LOW = 4;

	private int scaleType = SCALETYPE_NONE;

	/**
	 * 绘制图形
	 * 
	 * @param canvas
	 */
	private void drawLine(Canvas canvas) {

		// Zoomed plot size; both grow with scale, so the chart extends past the view and is
		// reached by panning.
		float w = viewWidth * xscale;

		float h = viewHeigth * yscale;

		if (data.size() >= 2) {

			Path path = new Path();
			// 按经过的秒数划分x轴（至少30秒）
			float pxPerSecond = w / Math.max(30, (int) ((System.currentTimeMillis() - startTime) / 1000));

			float pxPerDegree = h / fullTemp;

			float pointX = 0;
			int pointHeight = 0;

			for (int i = 0; i < data.size(); i++) {

				TempInfo info = data.get(i);

				// Whole pixels above the baseline; e.g. viewHeigth 500, yscale 1, fullTemp 16,
				// lowTemp 16 and a reading of 20 give 4 * 31.25 = 125, so y = 500 - 60 - 125 =
				// 315, the same y getTempTextY gives for 20.
				pointHeight = (int) (((isCTem ? info.getTemp() : info.getFtemp()) - lowTemp) * pxPerDegree);

				// Samples are placed by timestamp, not index, so uneven gaps show as uneven
				// spacing.
				pointX = (info.getTime() - startTime) / 1000 * pxPerSecond + leftOffset;

				if (i == 0) {
					path.moveTo(pointX, h - bottomOffset - pointHeight);
				} else {
					path.lineTo(pointX, h - bottomOffset - pointHeight);
				}

			}

			canvas.drawPath(path, pathPaint);

			// Dashed continuation from the last reading, at its level, to the zoomed width,
			// covering time with no reading yet.
			Path p = new Path();
			p.moveTo(pointX, h - bottomOffset - pointHeight);
			p.lineTo(w, h - bottomOffset - pointHeight);
			canvas.drawPath(p, nullPathPaint);

		} else {
			// 在y轴中心点绘制虚线

			Path path = new Path();
			int centerY = (int) (topOffset + (h - topOffset - bottomOffset) / 2);
			path.moveTo(leftOffset, centerY);
			path.lineTo(w - rightOffset, centerY);

			canvas.drawPath(path, nullPathPaint);

			int block = Math.max(1, (int) ((maxTemp - lowTemp) / (10f * yscale)));

			for (int i = lowTemp; i < maxTemp; i += block) {

				float labelY = getTempTextY(i);

				if (i != lowTemp) {
					Path gridPath = new Path();
					gridPath.moveTo(leftOffset, labelY);
					gridPath.lineTo(viewWidth - rightOffset, labelY);

					canvas.drawPath(gridPath, bgdashlinePaint);
				}

				String t = (i + (isCTem ? "°C" : "°F"));

				canvas.drawText(t, leftOffset - textPaint.measureText(t) - 5,
						labelY, textPaint);

			}
		}

		// Each draw schedules another in 500 ms, so the time labels keep advancing without new
		// samples.
		postInvalidateDelayed(500L);
	}

	/**
	 * Screen y of a degree value before panning, matching drawLine's mapping; callers outside the
	 * translated canvas add scrollY.
	 */
	private float getTempTextY(int temp) {

		float h = viewHeigth * yscale;

		float pxPerDegree = h / fullTemp;

		return (h - bottomOffset - (int) ((temp - lowTemp) * pxPerDegree));
	}

	/**
	 * The first sample goes through setTemperatures so startTime, the unit and both bounds come
	 * from it; later samples keep that unit and only widen the bounds, never narrowing them.
	 */
	public void setTemperature(TempInfo t) {
		if (data.size() == 0) {
			List<TempInfo> d = new ArrayList<TempInfo>();
			d.add(t);
			setTemperatures(d);
		} else {
			data.add(t);

			lowTemp = Math.min(lowTemp, (isCTem ? t.getTemp() : t.getFtemp()) - tempMore);
			maxTemp = Math.max(maxTemp, (isCTem ? t.getTemp() : t.getFtemp()) + tempMore);

			calFullTemp();
		}
	}

	private void calFullTemp() {
		// Range plus tempMore margin on each side; e.g. low 18, max 30 gives 16, and maxYScale
		// becomes 1.6, but never below minYScale.
		fullTemp = maxTemp - lowTemp + tempMore * 2;
		maxYScale = Math.max(minYScale, fullTemp / 10f);

		// Horizontal zoom limit grows with elapsed minutes; e.g. 150 s gives 2.5, raised to 3, and
		// 10 minutes allow 10x.
		maxXScale = Math.max(3f, (System.currentTimeMillis() - startTime)/1000/60.0f);
		
	}

	/**
	 * Replaces the series; only the unit string C selects Celsius, and a null or empty list leaves
	 * the view empty with the old bounds and scale limits.
	 */
	public void setTemperatures(List<TempInfo> d) {
        data.clear();

        startTime = System.currentTimeMillis();
        isCTem = "C".equals(RunningPool.getInstance().getTemUnix(this.getContext()));

        if (d != null && d.size() > 0) {
            data.addAll(d);
            // The time axis starts at the first sample, so the list is taken in time order;
            // earlier samples later in it would plot left of the margin.
            startTime = d.get(0).getTime();

            for (int i = 0; i < data.size(); i++) {
                TempInfo t = data.get(i);

                if (i == 0) {
                    if (isCTem) {
                        lowTemp = t.getTemp() - tempMore;
                        // First sample sets both bounds tempMore around it; the loop then widens
                        // them by tempMore around every reading.
                        maxTemp = lowTemp + tempMore * 2;
                    } else {
                        lowTemp = t.getFtemp() - tempMore;
                        maxTemp = lowTemp + tempMore * 2;
                    }
                } else {
                    lowTemp = Math.min(lowTemp, (isCTem ? t.getTemp() : t.getFtemp())
                            - tempMore);
                    maxTemp = Math.max(maxTemp, (isCTem ? t.getTemp() : t.getFtemp())
                            + tempMore);
                }
            }

            calFullTemp();

            postInvalidate();
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Width is taken once, on the first measure or while still zero, and later width changes
		// are ignored; height follows every measure.
		if (!init || viewWidth == 0) {
			init = true;
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
		viewHeigth = MeasureSpec.getSize(heightMeasureSpec);

	}

	
	private boolean init = false;
	private boolean isScaling = false;
	
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// isScaling is set inside this call when a pinch begins, so the gesture detector is
		// skipped for that event and a two-finger move does not also pan; returning true keeps the
		// whole touch stream coming here.
		mScaleGestureDetector.onTouchEvent(event);
		if (!isScaling) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		// Each onScale while locked changes the scale by a fixed 0.05, whatever the pinch amount;
		// e.g. ten events take xscale from 1.0 to 1.5.
		if (scaleType == SCALETYPE_X_ADD) {
			xscale += 0.05f;
			clampXscale();

        }else if (scaleType == SCALETYPE_Y_ADD) {
			yscale += 0.05f;
			clampYscale();
        }else if (scaleType == SCALETYPE_X_LOW) {
			xscale -= 0.05f;
			clampXscale();
        }else if (scaleType == SCALETYPE_Y_LOW) {
			yscale -= 0.05f;
			clampYscale();
		}else {
			// Float division, so a zero previous span gives Infinity or NaN rather than an
			// exception; a NaN x ratio fails the comparisons below and selects the y axis.
			float xb = detector.getCurrentSpanX() / detector.getPreviousSpanX();// 横向放缩比例
			float yb = detector.getCurrentSpanY() / detector.getPreviousSpanY();// 纵向放缩的比例
			float scaleB = detector.getScaleFactor();
			// Ties go to x, a factor of exactly 1 leaves the type unset for the next event, and
			// this classifying call changes no scale.
			if (scaleB > 1.0f) {// 放大
				if ((xb - 1.0f) >= (yb - 1.0f)) { // 横向放大
					scaleType = SCALETYPE_X_ADD;
				} else {// 纵向放大
					scaleType = SCALETYPE_Y_ADD;
				}
			} else if (scaleB < 1.0f) {// 缩小
				if ((1.0f - xb) >= (1.0f - yb)) {// 横向缩小
					scaleType = SCALETYPE_X_LOW;
				} else {// 纵向缩小
					scaleType = SCALETYPE_Y_LOW;
				}
			}
		}
		
		invalidate();
		return true;
	}

	/**
	 * scrollXC(0) re-applies the pan limit for the new scale; e.g. viewWidth 1000 and scrollX
	 * -1000 at xscale 2, then xscale 1.5, moves scrollX to -500.
	 */
	private void clampXscale() {
		if (xscale > maxXScale) {
			xscale = maxXScale;
		} else if (xscale < minXScale) {
			xscale = minXScale;
		}

		scrollXC(0);
	}

	/**
	 * maxYScale comes from calFullTemp, so the vertical zoom cap follows the degree range.
	 */
	private void clampYscale() {
		if (yscale > maxYScale) {
			yscale = maxYScale;
		} else if (yscale < minYScale) {
			yscale = minYScale;
		}

		scrollYC(0);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		isScaling = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		isScaling = false;
		scaleType = SCALETYPE_NONE;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Only the dominant axis pans, ties going to x; GestureDetector distances are previous
		// minus current position, so subtracting them moves the chart with the finger.
		if (Math.abs(distanceX) >= Math.abs(distanceY)) {
			scrollXC(distanceX);
		}else{
			scrollYC(distanceY);
		}
		invalidate();
		return true;
	}

	private void scrollXC(float distanceX) {
		scrollX = scrollX - distanceX;

		if (scrollX > 0) {
			scrollX = 0;
		}

		// Keeps the right end of the zoomed width at or past the view's right edge; at xscale 1
		// both limits are 0, so there is no horizontal pan.
		if (scrollX + viewWidth * xscale < viewWidth) {
			scrollX = viewWidth - viewWidth * xscale;
		}
	}

	// 纵向滚动，scrollY 限定在不大于0的范围内
	private void scrollYC(float distance) {

		// Zoomed plot height; e.g. a plot height of 400 at yscale 1.5 gives 600, so scrollY stays
		// between -200 and 0.
		float h = (viewHeigth - topOffset - bottomOffset) * yscale;

		scrollY -= distance;

		if (scrollY > 0) {
			scrollY = 0;
		}

		if (scrollY < (viewHeigth - topOffset - bottomOffset) - h) {
			scrollY = (viewHeigth - topOffset - bottomOffset) - h;
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
