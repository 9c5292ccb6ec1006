/*
 * A stand-in for the outside wheel widget, which no registry serves; only what this app calls.
 */
package com.ezonwatch.android4g2.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ezonwatch.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. Five rows fit its height and the current item is drawn in the
 * middle row. Dragging moves the current item by one for each row height dragged (down goes to
 * lower indexes); the scrolling listeners hear the first move of a drag and the lift that ends it.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    /** Row height used before the view has a height, in dp. */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private TextWheelAdapter adapter;
    private int currentItem = 0;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float defaultItemHeight;

    private float downY;
    private int downItem;
    private boolean scrolling = false;
    /** Part of the drag not yet turned into whole items, so the rows follow the finger. */
    private float offset = 0;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_ITEM_HEIGHT_DP, context.getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(TextWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = clamp(currentItem);
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        // This stub holds an index that is out of range at the nearest item, unlike the library's
        // wheel, which ignores it when not cyclic.
        currentItem = clamp(index);
        invalidate();
    }

    /** The move is not animated: the item becomes current at once. */
    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, getItemsCount() - 1));
    }

    private float getItemHeight() {
        return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : defaultItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(defaultItemHeight * 0.6f);
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, paint.measureText(adapter.getItemText(i)));
        }
        int width = (int) (textWidth + defaultItemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (defaultItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        paint.setTextSize(itemHeight * 0.6f);
        // Baseline that puts the middle of the text on the middle of its row.
        float textMiddle = (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < getItemsCount(); i++) {
            float rowCenter = centerY + (i - currentItem) * itemHeight + offset;
            if (rowCenter < -itemHeight || rowCenter > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(i), getWidth() / 2f, rowCenter - textMiddle, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                float itemHeight = getItemHeight();
                float dragged = event.getY() - downY;
                currentItem = clamp(downItem - Math.round(dragged / itemHeight));
                offset = dragged - (downItem - currentItem) * itemHeight;
                offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
                invalidate();
                return true;
            // This stub stops the wheel at the lift with no fling or settling, so
            // onScrollingFinished comes at once. The library's wheel can fling on and reports the
            // end only when it stops.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
