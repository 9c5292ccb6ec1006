/*
 * Draws the switch and the two chart views into bitmaps on plain activities and counts pixels of
 * one line colour to see where they drew. show gives a view an exact size and lays it out, reading
 * builds °C readings, draw renders the current frame, and lines counts line-coloured pixels in a
 * rectangle. Chart tests add readings, wait for the curve to appear, and read private point lists
 * by reflection to compare tick and mark positions; each ends with stop.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.view.ChartView;
import com.evsavo.project.ui.view.NewChartView;
import com.evsavo.project.ui.view.SwitchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The views no screen uses draw what they are given */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest extends AppTest {

    /**
     * Opaque ARGB colour; lines counts only exact matches of it.
     */
    private static final int LINE = 0xFFF9AD31;

    @Test
    public void switchViewMovesItsThumb() {
        // A 96x48 switch; the thumb's white is tested at x 14 before the click and at x 82 after
        // it.
        SwitchView view = show(new SwitchView(activity()), 96, 48);
        boolean[] told = new boolean[1];
        view.setOnSwitchClickListener((v, checked) -> told[0] = checked);
        // Unchecked: the white thumb sits on the left.
        assertEquals(Color.WHITE, draw(view).getPixel(14, 40));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checked, and the listener was told true.
        assertTrue(view.isChecked() && told[0]);
        Bitmap open = draw(view);
        assertEquals(Color.WHITE, open.getPixel(82, 40));
        // Once the thumb has moved right, its old place on the left shows the line colour.
        assertEquals(LINE, open.getPixel(14, 40));
    }

    @Test
    public void chartViewDrawsTheReadings() throws Exception {
        ChartView view = show(new ChartView(activity()), 640, 480);
        long start = System.currentTimeMillis() - 60000;
        // With no readings, the plot area from 135,85 to 605,315 has no line pixels.
        assertEquals(0, lines(draw(view), 135, 85, 605, 315));
        view.setStartTime(start);
        view.setTemperatures(new ArrayList<TempInfo>());
        // 20 °C at the start and 40 °C a minute later.
        view.setTemperature(reading(start, 20));
        view.setTemperature(reading(start + 60000, 40));
        // A rising curve crosses the lower left region and then the upper right one.
        runUntil("a rising curve", 5, () -> lines(draw(view), 135, 205, 370, 315) > 0 && lines(draw(view), 370, 85, 605, 195) > 0);
        // Stops the view's own work so it does not carry on after the test.
        view.stop();
    }

    @Test
    public void chartViewSpansLoadedReadingsOverItsAxis() throws Exception {
        ChartView view = show(new ChartView(activity()), 640, 480);
        long start = System.currentTimeMillis() - 60000;
        view.setStartTime(start);
        view.setTemperatures(Arrays.asList(reading(start, 20), reading(start + 30000, 33)));
        run(1.2);
        // the Y axis runs from y 320 (lowest reading) up to y 80 (highest)
        List<?> marks = field(view, "mListPoint");
        // The first reading, 20, is the lowest and lands at y 320 within 1.
        assertEquals(320, this.<Point>field(marks.get(0), "point").y, 1);
        // The second reading, 33, is the highest and lands at y 80 within 1.
        assertEquals(80, this.<Point>field(marks.get(1), "point").y, 1);
        view.stop();
    }

    @Test
    public void newChartViewDrawsTheReadings() throws Exception {
        NewChartView view = show(new NewChartView(activity()), 600, 600);
        long start = System.currentTimeMillis() - 30000;
        view.setStartTime(start);
        run(0.6);
        // After the start time is set but before any reading, neither region has line pixels.
        assertEquals(0, lines(draw(view), 80, 255, 315, 390) + lines(draw(view), 325, 105, 565, 245));
        view.setTemperature(reading(start, 10));
        // 10 °C at the start and 40 °C 55 seconds later.
        view.setTemperature(reading(start + 55000, 40));
        runUntil("a rising curve", 5, () -> lines(draw(view), 80, 255, 315, 390) > 0 && lines(draw(view), 325, 105, 565, 245) > 0);
        view.stop();
    }

    @Test
    public void newChartViewPlotsReadingsOnTheirTicks() throws Exception {
        NewChartView view = show(new NewChartView(activity()), 600, 600);
        long start = System.currentTimeMillis() - 10000;
        view.setStartTime(start);
        view.setTemperature(reading(start + 12000, 53));
        view.setTemperature(reading(start + 60000, 73));
        run(1.5);
        // Draws once so the ticks and marks are computed from the readings.
        draw(view);
        // 53 raises the top to 73; the last time tick is at start + 60 s
        Object top = this.<List<?>>field(view, "mYPoints").get(5);
        Object end = this.<List<?>>field(view, "mXPoints").get(5);
        // Index 1 of the marks is the second reading, the 73 at start + 60 s.
        Point last = field(this.<List<?>>field(view, "mMarkList").get(1), "point");
        assertEquals("73°C", field(top, "text"));
        // It sits on the last time tick's x and the top tick's y, each within 1.
        assertEquals(this.<Point>field(end, "point").x, last.x, 1);
        assertEquals(this.<Point>field(top, "point").y, last.y, 1);
        view.stop();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Wraps the view in a FrameLayout at exactly width by height and idles the main looper so it
     * is measured and laid out before use.
     */
    private static <T extends View> T show(T view, int width, int height) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(view, width, height);
        ((Activity) view.getContext()).setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * A reading at the given time and temperature, always in °C.
     */
    private static TempInfo reading(long time, int celsius) {
        TempInfo info = new TempInfo();
        info.setTime(time);
        info.setTemp(celsius);
        info.setUnit("C");
        return info;
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the laid-out size, so show has to run first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** pixels of the line colour in the rectangle */
    private static int lines(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += bitmap.getPixel(x, y) == LINE ? 1 : 0;
            }
        }
        return count;
    }
}
