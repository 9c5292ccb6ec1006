package com.evsavo.project;

import static org.junit.Assert.assertEquals;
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
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.ALocationManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;

/** J14: take a photo with the temperature and place on it and share it */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoTest.JpegCamera.class)
public class PhotoTest extends AppTest {

    /** a camera whose picture is a real JPEG, all red */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private static void share(MainActivity main, int platform, String text) throws InterruptedException {
        main.findViewById(R.id.takephone_center_btn).performClick();
        runUntil("the share sheet", 5, () -> main.findViewById(R.id.layout_share_bottom).getVisibility() == View.VISIBLE);
        main.findViewById(platform).performClick();
        if (text != null) {
            ((EditText) main.findViewById(R.id.share_input)).setText(text);
            main.findViewById(R.id.share_submit_tv).performClick();
        }
        run(0.3);
    }

    /** the camera's red picture with white text on it */
    private static void assertPhoto(Bitmap picture) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        assertTrue(Arrays.stream(pixels).filter(p -> Color.red(p) > 200 && Color.green(p) < 50).count() > pixels.length / 2);
        assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.green(p) > 200 && Color.blue(p) > 200));
    }

    @Test
    public void takesAndSharesAPhoto() throws Exception {
        MainActivity main = startConnected();
        main.findViewById(R.id.menu_takePhone).performClick();
        run(0.5);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) main.findViewById(R.id.takephone_surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        AMapLocation place = new AMapLocation("gps");
        place.setAddress("Harbour Road 5");
        ALocationManager.getInstance(main).mLocationListener.onLocationChanged(place);
        run(0.2);
        assertTrue(text(main, R.id.photo_temperature_text).matches("\\d+°C"));
        assertEquals("Harbour Road 5", text(main, R.id.photo_location_text));

        share(main, R.id.layout_share_facebook, "Brisket");
        assertEquals("Facebook Brisket", Platform.lastPost.platform + " " + Platform.lastPost.text);
        assertPhoto(BitmapFactory.decodeByteArray(Platform.lastPost.image, 0, Platform.lastPost.image.length));
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());

        share(main, R.id.layout_share_email, null);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri photo = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evsavo.project", photo.getAuthority());
        assertPhoto(BitmapFactory.decodeStream(main.getContentResolver().openInputStream(photo)));
    }
}
