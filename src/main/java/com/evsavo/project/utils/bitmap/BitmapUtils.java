package com.evsavo.project.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: load a resource, resize, rotate and save as PNG. Each resize or rotation returns
 * a new bitmap and leaves the source to the caller.
 */
public class BitmapUtils {

    /**
     * Decodes a drawable resource; null when it is not an image file.
     */
    public static Bitmap loadBitmapRes(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Stretches the bitmap to exactly width x height. Null for a null bitmap or a size that is not
     * positive, such as a view measured before it has a size.
     */
    public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        // Filtering (true) smooths the result when scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales both sides by scale, for example 0.5f gives half the width and half the height. Null
     * for a null bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // With scale 1f and an immutable source, createBitmap may return the source itself, so
        // recycling the source would also recycle the result. A scale of 0 gives a zero size and
        // createBitmap throws.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Turns the bitmap clockwise by angle degrees; 90 turns a landscape picture to portrait. Null
     * for a null bitmap.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 90 or 270 swaps width and height. Other angles grow the bounds: a 100x100 image at 45
        // becomes about 141x141.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as PNG to path, making the parent folder first. False for a null bitmap or
     * when the file cannot be written.
     */
    public static boolean saveImage(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Parent is null for a bare name such as "a.png"; then no folder is made.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored. False when compression fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // A close error is only logged and does not change the returned result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
