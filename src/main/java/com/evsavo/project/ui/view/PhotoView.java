/*
 * Shows a bitmap stretched over the screen width and over the screen height less the window's top
 * inset. It can also render that picture with a text bitmap laid over it into a new bitmap for
 * sharing. setActivity must come first, because the sizes and the inset are read through the
 * activity.
 */
package com.evsavo.project.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evsavo.project.utils.ViewUtils;

public class PhotoView extends View {

    private Bitmap bitmap;

    private Activity activity;

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Draws nothing until setBitmap supplies a bitmap, and nothing after release.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, ViewUtils.getScreenWidth(activity), ViewUtils.getScreenHeight(activity) - getTopBarHeight()), new Paint());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs a bitmap already set; the text bitmap is stretched to the screen width.
     */
    public Bitmap getShareImageView(Bitmap bitmapText, int top) {
        // The result has the view's size, so anything drawn beyond it is cut off.
        Bitmap targetBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, ViewUtils.getScreenWidth(activity), ViewUtils.getScreenHeight(activity) - getTopBarHeight()), new Paint());
        // The text bitmap is drawn at its own height, moved down by top.
        canvas.drawBitmap(bitmapText, null, new Rect(0, top, ViewUtils.getScreenWidth(activity), top + bitmapText.getHeight()), new Paint());
        canvas.save();
        canvas.restore();

        return targetBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    /**
     * Recycles and drops the bitmap; draw then skips it until setBitmap is called again.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * The top of the window's visible frame, which is the height taken above the content.
     */
    private int getTopBarHeight() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }
}
