/*
 * Drives the camera screen under a camera shadow that always yields a solid red 64x48 JPEG, then
 * checks what the app shares from it. openCamera opens the screen and fires the surface callbacks
 * by hand, share opens the share sheet and picks a platform, and assertPhoto and lowestWhiteRow
 * read pixels back from the result. The static displayFails flag is shared by every JpegCamera
 * instance, so a test that sets it must clear it again. The first test covers location text,
 * sharing to a social platform and by e-mail; the second covers a preview display that throws.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.ALocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;

/** Take a photo with the temperature and place on it and share it */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoTest.JpegCamera.class)
public class PhotoTest extends AppTest {

    /**
     * a camera whose picture is a real JPEG, all red; like a device it refuses a focus mode it does
     * not list, and its preview display can be made to fail
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so it reaches whichever camera the app opens; it stays set until a test clears
         * it.
         */
        static boolean displayFails;

        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            if (displayFails) {
                // IOException is checked and the shadowed method does not declare it; raise lets
                // it escape anyway, as a real camera's setPreviewDisplay would throw it.
                JpegCamera.<RuntimeException>raise(new IOException("no display"));
            }
            super.setPreviewDisplay(holder);
        }

        /**
         * The generic E is inferred as RuntimeException at the call site, so the compiler accepts
         * throwing any Throwable from a method with no throws clause.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            throw (E) e;
        }

        @Implementation
        protected void setParameters(Camera.Parameters params) {
            // Rejects a focus mode missing from the supported list, so app code that sets an
            // unlisted mode fails here.
            if (!params.getSupportedFocusModes().contains(params.getFocusMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(params);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A fixed 64x48 frame filled with pure red, so assertPhoto can tell the camera's
            // background from white text drawn over it.
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the JPEG callback is invoked; the shutter and raw callbacks are never called.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * Opens the share sheet from the centre button and clicks the given platform; with a non-null
     * text it also types the text and submits it.
     */
    private static void share(MainActivity main, int platform, String text) throws InterruptedException {
        main.findViewById(R.id.takephone_center_btn).performClick();
        // The sheet may appear after a delay, so this polls with 5 as the limit instead of
        // checking once.
        runUntil("the share sheet", 5, () -> main.findViewById(R.id.layout_share_bottom).getVisibility() == View.VISIBLE);
        main.findViewById(platform).performClick();
        // A null text skips the input box and submit button, as the e-mail path does, where
        // clicking the platform alone starts an activity.
        if (text != null) {
            ((EditText) main.findViewById(R.id.share_input)).setText(text);
            main.findViewById(R.id.share_submit_tv).performClick();
        }
        run(0.3);
    }

    /** the camera's red picture with white text on it */
    private static void assertPhoto(Bitmap picture) {
        // Copies every pixel row by row; the stride equals the width, so the array holds exactly
        // width*height values.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // More than half the pixels must be strongly red with little green; on a 100x100 picture
        // that means over 5000 of them.
        assertTrue(Arrays.stream(pixels).filter(p -> Color.red(p) > 200 && Color.green(p) < 50).count() > pixels.length / 2);
        // At least one pixel must have high green and blue, which the red background never has;
        // that pixel is the drawn text.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.green(p) > 200 && Color.blue(p) > 200));
    }

    /** the lowest row with an opaque white pixel */
    private static int lowestWhiteRow(Bitmap b) {
        // Scans from the bottom row upwards, so the first match is the lowest row that contains
        // white.
        for (int y = b.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // The alpha test skips transparent pixels, and the green and blue tests skip the
                // red background.
                if (Color.alpha(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) {
                    return y;
                }
            }
        }
        // -1 means no row holds an opaque white pixel.
        return -1;
    }

    private static void openCamera(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menu_takePhone).performClick();
        // Gives the camera screen time to appear before its surface view is looked up.
        run(0.5);
        // The fake surface holder does not announce a surface by itself, so the registered
        // callbacks are called here by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) main.findViewById(R.id.takephone_surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Sent after surfaceCreated, in the same order a real surface uses, with a 480x800 RGBA
        // size.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
    }

    @Test
    public void takesAndSharesAPhoto() throws Exception {
        MainActivity main = startConnected();
        openCamera(main);
        // The client is read before the click so the assertion below can show that tapping the
        // location text reuses it rather than building a new one.
        AMapLocationClient client = ALocationManager.getInstance(main).mLocationClient;
        main.findViewById(R.id.photo_location_text).performClick();
        assertSame(client, ALocationManager.getInstance(main).mLocationClient);
        AMapLocation place = new AMapLocation("gps");
        place.setAddress("Harbour Road 5");
        // Delivers a fix straight to the app's listener instead of waiting for the location
        // client.
        ALocationManager.getInstance(main).mLocationListener.onLocationChanged(place);
        run(0.2);
        // Only the format is checked: one or more digits, then °C.
        assertTrue(text(main, R.id.photo_temperature_text).matches("\\d+°C"));
        assertEquals("Harbour Road 5", text(main, R.id.photo_location_text));

        View texts = main.findViewById(R.id.take_canvas_layout);
        // The height of the action bar layout, found through the parent of the text layer.
        int top = ((View) texts.getParent()).findViewById(R.id.action_bar_default_layout).getHeight();
        share(main, R.id.layout_share_facebook, "Brisket");
        // The last post keeps the platform name, the text and the image bytes that were shared.
        assertEquals("Facebook Brisket", Platform.lastPost.platform + " " + Platform.lastPost.text);
        Bitmap shared = BitmapFactory.decodeByteArray(Platform.lastPost.image, 0, Platform.lastPost.image.length);
        assertPhoto(shared);
        // the texts keep their size, moved down below the bar
        assertEquals((top + lowestWhiteRow(texts.getDrawingCache())) / 2, lowestWhiteRow(shared), 1);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());

        share(main, R.id.layout_share_email, null);
        // The e-mail choice starts an ACTION_SEND activity, which this takes from the
        // started-activity queue.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri photo = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's authority is the app's package name, and the photo is read back through the
        // content resolver from that URI.
        assertEquals("com.evsavo.project", photo.getAuthority());
        assertPhoto(BitmapFactory.decodeStream(main.getContentResolver().openInputStream(photo)));
    }

    @Test
    public void aFailingPreviewDisplayDoesNotCrashTheScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every preview display now throws until the finally block clears the flag.
        JpegCamera.displayFails = true;
        try {
            openCamera(main);
        } finally {
            // Cleared even when openCamera throws, so later tests in the same JVM get a working
            // display.
            JpegCamera.displayFails = false;
        }
        // The screen survived the failure: the surface view is still on screen.
        assertTrue(main.findViewById(R.id.takephone_surfaceview).isShown());
    }
}
