/*
 * Draws a dial: a bitmap rotated by the current angle, plus a filled wedge whose sweep grows with
 * that angle, both driven by a temperature reading. setProgress maps the reading through
 * countDegrss onto an angle between 60 and 350. A background thread then walks the drawn angle
 * degrss toward it in 15 steps of 20 ms, posting a redraw after each step. A reading that arrives
 * while a walk runs is only stored, and the walk's final main-thread callback clears isAnim and
 * starts the next walk. Nothing is drawn until the first layout has loaded and scaled the bitmap.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evsavo.project.R;
import com.evsavo.project.utils.bitmap.BitmapUtils;

public class MyProgressView extends View {

    private final int PAINT_SIZE = 1;

    /**
     * Angle drawn by onDraw and stepped by the animation threads; 350 is the angle for a reading
     * of zero, so the dial starts at that end.
     */
    private float degrss = 350f;

    private Bitmap bmp;

    private Matrix matrix;

    private RectF mRectF;


    private Paint mPaint;


    private final float START_DEGREE = 242f;
    private final float TOTAL_DEGREE = 350f;

    /**
     * Angle the latest walk ends at; it is set before the thread starts, so the next countDegrss
     * measures from the target and not from the angle still on screen.
     */
    private float mCurDegrss = 350f;


    private int mTotalTemperature;

    /**
     * Holds Integer.MIN_VALUE until setProgress is first called.
     */
    private int currTemprature = Integer.MIN_VALUE;
    /**
     * Width of the temperature window spread over the dial when the total is zero or less.
     */
    private final int _RANGE = 20;


    public MyProgressView(Context context) {
        super(context);
        init();
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Handler mHandler;

    private void init() {
        mHandler = new Handler();

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(PAINT_SIZE);
        mPaint.setColor(Color.BLACK);

        // The measured size is not known in init, so the bitmap is loaded on the first global
        // layout, and the listener then removes itself so the load runs once.
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                bmp = BitmapUtils.loadBitmapRes(getContext(), R.drawable.main_progress);
                // Scales to a square on the smaller side so the bitmap fits inside the view
                // whichever side is shorter.
                int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
                bmp = BitmapUtils.zoomImage(bmp, min, min);
                MyProgressView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Replaces the wedge's oval, anchored at the origin; without a call, onDraw builds one 5
     * pixels larger than the bitmap.
     */
    public void setSize(int width, int height) {
        Log.d("bbq", "width:" + width + " height:" + height);
        mRectF = new RectF(0, 0, width, height);
        invalidate();
    }

    public void setTotalTemperature(int temp) {
        this.mTotalTemperature = temp;
    }

    /**
     * While a walk runs the value is only stored and newProgress set, so of several values sent
     * during one walk only the latest is applied when it ends.
     */
    public void setProgress(int progress) {
        this.currTemprature = progress;
        if (!isAnim) {
            countDegrss();
        } else
            newProgress = true;
    }

    private boolean newProgress = false;
    private boolean isAnim = false;

    private void countDegrss() {
        newProgress = false;
        isAnim = true;

        float targetDegree;
        // Map the current temperature onto the dial angle, clamped to [60, TOTAL_DEGREE]
        if (currTemprature >= mTotalTemperature) {
            targetDegree = 60f;
        } else {

            float range = 290f;
            float steps;

            // With a total of zero or less, the readings from total-20 up to total span the 290
            // degrees; for total 0 and reading -10, steps = 290*(-10+20)/20 = 145, giving 205
            // degrees.
            if (mTotalTemperature <= 0) {
                steps = range * (currTemprature - (mTotalTemperature - _RANGE)) / (_RANGE);
            } else {
                // For total 100 and reading 50, steps = 290*50/100 = 145 and the target is 350-145
                // = 205; a negative reading gives a target above 350, which the check below brings
                // back to 350.
                steps = range * currTemprature / mTotalTemperature;
            }

            targetDegree = TOTAL_DEGREE - steps;

        }

        if (targetDegree < 60f) {
            targetDegree = 60f;
        }else if(targetDegree>TOTAL_DEGREE){
            targetDegree=TOTAL_DEGREE;
        }

        // A larger target walks up and a smaller one walks down; each walk moves the drawn angle
        // by a fifteenth of the gap every 20 ms, about 300 ms in all.
        if (mCurDegrss < targetDegree) {
            final float value = targetDegree - mCurDegrss;
            mCurDegrss = targetDegree;
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 15; i++) {
                        degrss += value / 15f;
                        if (degrss < 60f) {
                            degrss = 60f;
                            break;
                        }else if(degrss>TOTAL_DEGREE){
                            degrss=TOTAL_DEGREE;
                            break;
                        }
                        // Float rounding in the steps could carry the angle past the target, so it
                        // is capped there.
                        if (degrss > mCurDegrss)
                            degrss = mCurDegrss;

                        postInvalidate();
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Lands exactly on the target whether the loop ran all 15 steps or broke at a
                    // clamp.
                    degrss = mCurDegrss;
                    postInvalidate();
                    // isAnim and newProgress are read and set on the main thread only, as
                    // setProgress is, so no new value is lost between them.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            isAnim = false;
                            if (newProgress)
                                countDegrss();
                        }
                    });
                }
            }.start();
        } else if (mCurDegrss > targetDegree) {
            final float value = mCurDegrss - targetDegree;
            mCurDegrss = targetDegree;
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 15; i++) {
                        degrss -= value / 15f;
                        if (degrss < 60f) {
                            degrss = 60f;
                            break;
                        }else if(degrss>TOTAL_DEGREE){
                            degrss=TOTAL_DEGREE;
                            break;
                        }
                        // The same cap, from below, for the downward walk.
                        if (degrss < mCurDegrss)
                            degrss = mCurDegrss;

                        postInvalidate();
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    degrss = mCurDegrss;
                    postInvalidate();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            isAnim = false;
                            if (newProgress)
                                countDegrss();
                        }
                    });
                }
            }.start();
        } else {
            // There is no gap to walk, so the angle is set at once and isAnim is cleared here,
            // since no thread will clear it.
            degrss = targetDegree;

            mCurDegrss = targetDegree;

            postInvalidate();
            isAnim = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmp == null) {
            return;
        }

        // Centres the bitmap in the view; the translation also moves the wedge drawn below.
        canvas.translate((getWidth() - bmp.getWidth()) / 2, (getHeight() - bmp.getHeight()) / 2);

        if (matrix == null) {
            matrix = new Matrix();
        }
        // Turns the bitmap about its centre by 300 degrees plus the angle, so it turns together
        // with the wedge.
        matrix.setRotate(300 + degrss, bmp.getWidth() / 2, bmp.getHeight() / 2);
        canvas.drawBitmap(bmp, matrix, mPaint);

        if (mRectF == null) {
            mRectF = new RectF(0, 0, bmp.getWidth() + 5, bmp.getHeight() + 5);
        }

        // With the default oval, the wedge's bounds then run from 5 pixels above and left of the
        // bitmap to its far corner.
        canvas.translate(-5, -5);
        // useCenter draws a filled wedge clockwise from 242 degrees; its sweep is the angle less
        // 20, so 330 degrees at 350 and 40 degrees at 60.
        canvas.drawArc(mRectF, START_DEGREE, degrss - 20, true, mPaint);
    }
}
