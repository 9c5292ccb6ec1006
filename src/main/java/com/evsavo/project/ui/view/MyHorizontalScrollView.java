/*
 * Turns a horizontal scroll into paging by width. On touch down it notes the raw X; on release or
 * cancel it compares the finger's travel with a quarter of the view width and either scrolls one
 * full width and reports Left or Right to the listener, or snaps back to the listener's current
 * page. The listener thus owns the page number and must be set before any gesture ends.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 自定义的HorizontalScrollView，在左右滑动时按页滚动并回调左右方向的监听事件
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private int mLastMotionX;
    private int mDragDistance;
    private OnScrollChangeListener onScrollChangeListener;
    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        int x = (int) ev.getRawX();
        int action = ev.getAction();
        // The base scroll handling runs first and its result is returned, so the paging scroll
        // follows the normal touch handling.
        handled = super.onTouchEvent(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mDragDistance = 0;
                Log.d("bbq", "mLastMotionX:" + mLastMotionX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Positive when the finger moved left. With a width of 1080 the threshold is 270:
                // moving from x = 800 to x = 400 gives 400, so the view scrolls 1080 px right and
                // reports Right.
                mDragDistance = mLastMotionX - x;
                if (Math.abs(mDragDistance) > getWidth() / 4) {
                    if (mDragDistance < 0) {
                        Log.d("bbq", "左:" + mDragDistance);
                        smoothScrollBy(-getWidth(), 0);
                        onScrollChangeListener.onScrollChange(ChangeStatus.Left);
                    } else {
                        Log.d("bbq", "右:" + mDragDistance);
                        smoothScrollBy(getWidth(), 0);
                        onScrollChangeListener.onScrollChange(ChangeStatus.Right);
                    }
                } else {
                    // Short drags return to the listener's page: page 2 at width 1080 scrolls back
                    // to x = 2160.
                    smoothScrollTo(onScrollChangeListener.getPageNum() * getWidth(), 0);
                    if (mDragDistance < 0) {
                        Log.d("bbq", "还原-左:" + mDragDistance);
                    } else {
                        Log.d("bbq", "还原-右:" + mDragDistance);
                    }
                }
                // Marker for no gesture in progress; a move arriving without a prior down takes
                // its own X as the start.
                mLastMotionX = -9999;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastMotionX == -9999) {
                    mLastMotionX = x;
                    mDragDistance = 0;
                }
                break;
        }
        return handled;
    }

    public interface OnScrollChangeListener {
        int getPageNum();
        void onScrollChange(ChangeStatus status);
    }

    public enum ChangeStatus {
        Left,
        Right
    }

}
