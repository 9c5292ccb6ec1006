/*
 * Plots temperature readings as a line against elapsed time, over a dashed grid, with min/max
 * labels in the unit RunningPool reports and start/end time labels. The geometry is set once by a
 * global-layout callback, which then signals OnInitDoneListener. setTemperatures loads a batch,
 * rebuilds the path and starts DrawThread, while setTemperature only queues live readings for that
 * thread. Every 500 ms DrawThread takes at most one queued reading, places every stored point
 * again on the current min/max and elapsed time, and adds a dashed line when nothing arrived. The
 * queue, mListPoint, both paths and the scales are shared between threads under the view's
 * monitor, which onDraw also takes.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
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

/**
 * 绘制温度曲线的自定义view
 */

public class ChartView extends View {

    /**
     * Read in a field initializer, so it runs after the View super constructor and before init(),
     * which is when the paints pick it up.
     */
    private final int PAINT_COLOR = getResources().getColor(R.color.color_app_normal);


    /**
     * 画实线
     */
    private Paint mPaint;

    /**
     * 画背景虚线
     */
    private Paint mBgPaint;

    /**
     * 画虚线
     */
    private Paint mNullPaint;

    /**
     * 画表格数字和字符
     */
    private Paint mTextPaint;

    /**
     * Scales with view width: 50 px at a width of 1280, 25 px at 640.
     */
    private int textPaintSize;

    /**
     * 存放温度点和时间
     */
    private List<Mark> mListPoint;

    /**
     * 线路
     */
    private Path mPointPath = new Path();

    /**
     * 假线路
     */
    private Path mNullPath = new Path();

    /**
     * Measured on the Celsius form of the max label, and its height also sets how far the time
     * labels sit below the X axis.
     */
    private Rect mMaxBound;

    private Rect mMinBound;

    /**
     * X轴长度
     */
    private int mXLength;

    /**
     * Y轴长度
     */
    private int mYLength;

    /**
     * 当前时间
     */
    private long mCurTime;

    /**
     * 开始时间
     */
    private long mStartTime;

    /**
     * 最大温度
     */
    private int mMaxTemperature;

    /**
     * 最小温度
     */
    private int mMinTemperature;

    private SimpleDateFormat mSdf;

    /**
     * 起始点
     */
    private Point mStartPoint;

    /**
     * Y轴终点
     */
    private Point mYEndPoint;

    /**
     * X轴终点
     */
    private Point mXEndPoint;

    /**
     * Rebuilt on every draw; kept as fields only to reuse the Path objects.
     */
    private Path mYPath, mXPath, mBGPath;

    private DrawThread mDrawThread;

    /**
     * Never set back to true, not even by stop, so the min and max span every reading seen since
     * the view was built.
     */
    private boolean isFirst = true;

    /**
     * Set only in the layout callback, after the axis points exist; onDraw draws nothing but the
     * black fill until then.
     */
    private boolean isCanDraw;//是否初始化完成可以开始绘制

    /**
     * Filled by setTemperature on the caller's thread and drained from the front by DrawThread,
     * one reading per tick.
     */
    private LinkedList<TempInfo> mTempQueue;

    /**
     * Pixels per degree in the displayed unit, written both by setTemperatures and by DrawThread
     * under the view's lock.
     */
    private float yUniform;

    private OnInitDoneListener listener;

    /**
     * One plotted reading; temperature is kept in the reading's own value and converted to
     * Fahrenheit only when placed, so a unit change needs no reload.
     */
    private class Mark {
        int temperature;
        long time;
        Point point;

        public Mark() {
            point = new Point();
        }
    }

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mListPoint = new ArrayList<>();
        mSdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        mTempQueue = new LinkedList<>();
        mPointPath = new Path();
        mNullPath = new Path();
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(PAINT_COLOR);
        mPaint.setStrokeWidth(5);
        mTextPaint = new Paint();
        mTextPaint.setColor(PAINT_COLOR);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);

        mBgPaint = new Paint();
        mBgPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        mBgPaint.setColor(getResources().getColor(R.color.bg_divide_line));
        mBgPaint.setStrokeJoin(Paint.Join.ROUND);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStyle(Paint.Style.STROKE);

        //假线
        mNullPaint = new Paint();
        mNullPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 5));
        mNullPaint.setColor(PAINT_COLOR);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeWidth(2);

        // Example with a 1280x720 view: X axis 960 px, Y axis 360 px, Y top at (210, 120), origin
        // at (210, 480), X end at (1170, 480); the +50 shifts the plot right to leave room for the
        // left-hand labels.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so a later resize does not recompute the axes.
                ChartView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                textPaintSize = getWidth() * 50 / 1280;
                mXLength = getWidth() * 3 / 4;
                mYLength = getHeight() / 2;
                mYEndPoint = new Point((getWidth() - mXLength) / 2 + 50, getHeight() / 6);
                mStartPoint = new Point(mYEndPoint.x, mYEndPoint.y + mYLength);
                mXEndPoint = new Point(mStartPoint.x + mXLength, mYEndPoint.y + mYLength);
                isCanDraw = true;
                Log.d("bbq", "o:" + mStartPoint.x + "-" + mStartPoint.y
                        + " x:" + mXEndPoint.x + "-" + mXEndPoint.y
                        + " y:" + mYEndPoint.x + "-" + mYEndPoint.y);
                invalidate();
                if (listener != null) {
                    listener.onInitDone();
                }
            }
        });
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * Only queues; the reading is drawn once DrawThread runs, and only setTemperatures starts that
     * thread.
     */
    public synchronized void setTemperature(TempInfo tempInfo){
        mTempQueue.addLast(tempInfo);
    }

    /**
     * Reads mStartPoint, which exists only after the layout callback, so callers wait for
     * onInitDone before loading a batch. The lists and paths are cleared, but min and max keep
     * growing from earlier calls.
     */
    public synchronized void setTemperatures(List<TempInfo> infos) {
        boolean isC = "C".equals(RunningPool.getInstance().getTemUnix(getContext()));
        mListPoint.clear();
        mPointPath.reset();
        mNullPath.reset();
        for (int i = 0; i < infos.size(); i++) {
            TempInfo tempInfo = infos.get(i);
            Mark mark = new Mark();
            int temperature = tempInfo.getTemp();
            if (isFirst) {
                mMinTemperature = temperature;
                mMaxTemperature = temperature;
                isFirst = false;
            } else {
                if (mMaxTemperature < temperature) {
                    mMaxTemperature = temperature;
                }

                if (mMinTemperature > temperature) {
                    mMinTemperature = temperature;
                }
            }
            // Left at the last reading's time, which is the end-of-axis label until DrawThread
            // replaces it.
            mCurTime = tempInfo.getTime();

            mark.time = tempInfo.getTime();
            mark.temperature = temperature;

            float xUniform;
            int minTem = mMinTemperature;
            if (!isC){
                minTem = TemperatureUtils.centigradeToFahrenheit(minTem);
            }
            int maxTem = mMaxTemperature;
            if (!isC){
                maxTem = TemperatureUtils.centigradeToFahrenheit(maxTem);
            }

            // Seconds from mStartTime to the last reading of the list, floored by long division.
            // Under one second the scale falls back to 1 pixel per second to avoid dividing by
            // zero; e.g. mXLength 960 over 120 s gives 8 px per second, so the whole list spans
            // the X axis. The Y range is still the one of the readings so far; DrawThread places
            // every point again on the whole range at its next tick.
            xUniform = (infos.get(infos.size() - 1).getTime() - mStartTime) / 1000 == 0 ? 1 : (float) mXLength / ((infos.get(infos.size() - 1).getTime() - mStartTime) / 1000);
            // Float division, so the range spans the whole Y axis: a 300 px axis over a 7 degree
            // range gives 42.86 px per degree.
            yUniform = maxTem == minTem ? 1 : (float) mYLength / (maxTem - minTem);


            // Consecutive readings with the same temperature keep only the first, so temperatures
            // 20, 20, 21 store two marks and the line runs straight from the first 20 to the 21.
            if (mListPoint.isEmpty() || temperature != mListPoint.get(mListPoint.size() - 1).temperature) {
                mListPoint.add(mark);
                // The offset is floored to whole seconds before scaling: at 8 px per second, a
                // reading 30.9 s after the start lands at x = 210 + 30 * 8 = 450.
                mark.point.x = (int) (mStartPoint.x + (mark.time - mStartTime) / 1000 * xUniform);
                int y = mark.temperature;
                if (!isC){
                    y = TemperatureUtils.centigradeToFahrenheit(y);
                }
                // Screen Y grows downward, so higher temperatures go up: min 20, yUniform 36 and a
                // reading of 25 give y = 480 - 5 * 36 = 300.
                mark.point.y = (int) (mStartPoint.y - (y - minTem) * yUniform);
                // The first reading always takes the add branch because mListPoint was just
                // cleared, so the path always opens with a moveTo.
                if (i == 0) {
                    mPointPath.moveTo(mark.point.x, mark.point.y);
                } else {
                    mPointPath.lineTo(mark.point.x, mark.point.y);
                }
            }
        }
        invalidate();
        // Started only once; later batches reuse the running thread until stop clears it.
        if (mDrawThread == null) {
            mDrawThread = new DrawThread();
            mDrawThread.start();
        }
        Log.e("char", "invalidate");
    }


    /**
     * Recreates the axis, grid and label geometry each frame from the fixed layout points.
     */
    private void drawXY(Canvas canvas) {
        if (mXPath == null) {
            mXPath = new Path();
        }
        if (mYPath == null) {
            mYPath = new Path();
        }
        if (mBGPath == null) {
            mBGPath = new Path();
        }
        mXPath.reset();
        mYPath.reset();
        mBGPath.reset();

        mXPath.moveTo(mStartPoint.x, mStartPoint.y);
        mXPath.lineTo(mXEndPoint.x, mXEndPoint.y);

        mYPath.moveTo(mStartPoint.x, mStartPoint.y);
        mYPath.lineTo(mYEndPoint.x, mYEndPoint.y);


        String c = "\u00B0C";

        if (mMaxBound == null) {
            mMaxBound = new Rect();
        }
        if (mMinBound == null) {
            mMinBound = new Rect();
        }

        String s = mMaxTemperature + c;
        String maxStr, minStr;
        String s2 = mMinTemperature + c;

        mTextPaint.setTextSize(textPaintSize);//放在getTextBounds之前
        mTextPaint.getTextBounds(s, 0, s.length(), mMaxBound);
        // The unit is read again on each frame, so a unit change shows on the next draw without
        // reloading data.
        if ("C".equals(RunningPool.getInstance().getTemUnix(getContext()))) {
            maxStr = mMaxTemperature + c;
            minStr = mMinTemperature + c;
        } else {
            maxStr = TemperatureUtils.centigradeToFahrenheit(mMaxTemperature) + "\u00B0F";
            minStr = TemperatureUtils.centigradeToFahrenheit(mMinTemperature) + "\u00B0F";
        }
        if (mMinBound == null) {
            mMinBound = new Rect();
        }
        mTextPaint.getTextBounds(minStr, 0, minStr.length(), mMinBound);

        int gridSpacing = 20;
        int xNum, yNum;

        xNum = (mXEndPoint.x - mStartPoint.x) / gridSpacing;
        yNum = (mStartPoint.y - mYEndPoint.y) / gridSpacing;
        for (int i = 1; i < xNum; i++) {
            Path xbgPath = new Path();
            xbgPath.moveTo(mStartPoint.x + i * gridSpacing, mStartPoint.y);
            xbgPath.lineTo(mYEndPoint.x + i * gridSpacing, mYEndPoint.y);
            mBGPath.addPath(xbgPath);
        }
        for (int i = 1; i < yNum; i++) {
            Path ybgPath = new Path();
            ybgPath.moveTo(mStartPoint.x, mStartPoint.y - i * gridSpacing);
            ybgPath.lineTo(mXEndPoint.x, mXEndPoint.y - i * gridSpacing);
            mBGPath.addPath(ybgPath);
        }

        //Y轴单位的位置
        canvas.drawText(maxStr, mYEndPoint.x - mMaxBound.width() - 15, mYEndPoint.y + mMaxBound.height(), mTextPaint);
        // Baseline on the X axis, so the min label sits level with the origin, right-aligned 15 px
        // left of the Y axis like the max label.
        canvas.drawText(minStr, mYEndPoint.x - mMinBound.width() - 15, mStartPoint.y, mTextPaint);

        canvas.drawPath(mBGPath, mBgPaint);

        //X轴的起始时刻
        canvas.drawText(mSdf.format(new Date(mStartTime)), mStartPoint.x, mStartPoint.y + mMaxBound.height() * 2, mTextPaint);
        //X轴的结束时刻
        canvas.drawText(mSdf.format(new Date(mCurTime)), mXEndPoint.x - mMaxBound.width() * 3 / 2, mXEndPoint.y + mMaxBound.height() * 2, mTextPaint);

        // Axes are drawn last so they stay on top of the dashed grid.
        canvas.drawPath(mXPath, mPaint);
        canvas.drawPath(mYPath, mPaint);
    }


    /**
     * Runs until interrupted, redoing the scales and the point path twice a second so the X axis
     * keeps stretching with elapsed time even with no new data.
     */
    private class DrawThread extends Thread {
        private float xUniform;
        private int minY;
        private int maxY;

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    synchronized (ChartView.this) {
                        mNullPath.reset();
                        TempInfo temp = null;
                        if (!mTempQueue.isEmpty()) {
                            // mTempQueue, mListPoint and the paths are touched from the UI thread
                            // too, so each tick holds the view's lock, as the UI thread's
                            // methods do.
                            temp = mTempQueue.removeFirst();
                        }
                        // A fresh Mark each tick; it is stored only when a reading arrived and
                        // differs from the last stored temperature.
                        Mark mark = new Mark();
                        boolean isC = "C".equals(RunningPool.getInstance().getTemUnix(getContext()));

                        if (temp != null) {
                            int temperature = temp.getTemp();
                            if (isFirst) {
                                mMinTemperature = temperature;
                                mMaxTemperature = temperature;
                                isFirst = false;
                            } else {
                                if (mMaxTemperature < temperature) {
                                    mMaxTemperature = temperature;
                                }
                                if (mMinTemperature > temperature) {
                                    mMinTemperature = temperature;
                                }
                            }
                            mCurTime = temp.getTime();

                            mark.time = temp.getTime();
                            Log.d("bbq", "time:" + mark.time);
                            mark.temperature = temperature;

                            if (mListPoint.isEmpty() || temperature != mListPoint.get(mListPoint.size() - 1).temperature) {
                                mListPoint.add(mark);
                            }
                        } else {
                            // With nothing queued, the X axis ends at the current clock, so
                            // earlier points slide left as time passes.
                            mCurTime = System.currentTimeMillis();
                        }
                        //重新计算比例尺
                        // Every tick, so readings loaded by setTemperatures are placed on their
                        // range before any live reading arrives, and in the unit now shown.
                        minY = isC ? mMinTemperature : TemperatureUtils.centigradeToFahrenheit(mMinTemperature);
                        maxY = isC ? mMaxTemperature : TemperatureUtils.centigradeToFahrenheit(mMaxTemperature);
                        yUniform = maxY == minY ? 1 : (float) mYLength / (maxY - minY);
                        // Example: 240 s since the start on a 960 px axis gives 4 px per second,
                        // so a point 30 s in moves from x = 450 at 8 px per second to 210 + 120 =
                        // 330.
                        xUniform = (mCurTime - mStartTime) / 1000 == 0 ? 1 : (float) mXLength / ((mCurTime - mStartTime) / 1000);
                        mPointPath.reset();
                        if (!mListPoint.isEmpty()) {
                            for (int i = 0; i < mListPoint.size(); i++) {
                                Mark storedMark = mListPoint.get(i);
                                storedMark.point.x = (int) (mStartPoint.x + (storedMark.time - mStartTime) / 1000 * xUniform);
                                int y = isC ? storedMark.temperature : TemperatureUtils.centigradeToFahrenheit(storedMark.temperature);
                                storedMark.point.y = (int) (mStartPoint.y - (y - minY) * yUniform);
                                Log.d("bbq", "point:" + storedMark.point.x + "-" + storedMark.point.y);
                                if (i == 0) {
                                    mPointPath.moveTo(storedMark.point.x, storedMark.point.y);
                                } else {
                                    mPointPath.lineTo(storedMark.point.x, storedMark.point.y);
                                }
                            }
                        }
                        // Only on ticks with no reading: a dashed level line runs from the last
                        // point to the X axis end; with one point or none it starts at the origin,
                        // halfway up the Y axis.
                        if (temp == null) {
                            Point point = new Point();
                            if (mListPoint.size() <= 1) {
                                point.x = mStartPoint.x;
                                point.y = mStartPoint.y - mYLength / 2;
                            } else {
                                point.x = mListPoint.get(mListPoint.size() - 1).point.x;
                                point.y = mListPoint.get(mListPoint.size() - 1).point.y;
                            }
                            mNullPath.moveTo(point.x, point.y);
                            mNullPath.lineTo(mXEndPoint.x, point.y);
                            Log.d("bbq", "虚线:" + "start:" + point
                                    + " end:" + mXEndPoint.x + "-" + point.y);
                        }
                    }

                    // postInvalidate because this runs off the UI thread; onDraw takes the same
                    // lock, so it never draws a half-built path.
                    postInvalidate();
                    // Each tick takes at most one queued reading, so a burst of queued readings
                    // drains at two per second.
                    Thread.sleep(500);// 可以控制刷新频率
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (isCanDraw) {
            drawXY(canvas);
            canvas.drawPath(mPointPath, mPaint);
            canvas.drawPath(mNullPath, mNullPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Read only in the layout callback, so a listener set after the first layout is never called.
     */
    public void setOnInitDoneListener(OnInitDoneListener listener) {
        this.listener = listener;
    }

    public interface OnInitDoneListener {
        void onInitDone();
    }

    /**
     * Interrupts and drops the thread so the next setTemperatures starts a new one; the queue and
     * the min/max are left as they are.
     */
    public synchronized void stop() {
        if (mDrawThread != null) {
            mDrawThread.interrupt();
            mDrawThread = null;
        }
        mListPoint.clear();
        mPointPath.reset();
        mNullPath.reset();
    }
}
