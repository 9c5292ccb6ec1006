/*
 * Checks the chart screen reached by tapping the dial once a run has started, reading its private
 * data list and yscale by reflection. One test follows the chart's latest point and label as probe
 * 1 changes. The other pinches with synthetic two-finger events built by fingers. It then draws
 * the chart into a Canvas subclass that keeps the right edge of the time labels.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.view.ScrollChartView;
import com.inuker.bluetooth.library.StandInThermometer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** The dial opens the chart of the running channel's readings */
public class ChartTest extends AppTest {

    @Test
    public void dialShowsTheRunningChannelsChart() throws Exception {
        MainActivity main = startConnected();
        // Probe 2 gets a value far from 90, so a reading from the wrong channel cannot pass the
        // checks below.
        StandInThermometer.setProbeTemperature(2, 150);
        main.findViewById(R.id.main_progress).performClick();
        // Before the run is started, tapping the dial opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.main_start_time_btn).performClick();
        // 1.5 s gives the run time to record at least one point, which the later before >= 1 check
        // needs.
        run(1.5);
        main.findViewById(R.id.main_progress).performClick();
        ItemActivity chart = next(main, ItemActivity.class);
        int before = chartData(chart).size();
        StandInThermometer.setProbeTemperature(1, 90);
        runUntil("reading on chart", 3, () -> text(chart, R.id.chart_cur_temp).startsWith("9"));
        List<TempInfo> data = chartData(chart);
        int last = data.get(data.size() - 1).getTemp();
        assertTrue("before " + before + ", now " + data.size(), before >= 1 && data.size() > before);
        // Up to 2 degrees above the set 90 are accepted, the same window the label pattern allows.
        assertTrue("last " + last, last >= 90 && last <= 92);
        assertTrue(text(chart, R.id.chart_cur_temp), text(chart, R.id.chart_cur_temp).matches("9[0-2]°C"));
    }

    /** a steady reading: a vertical pinch zooms in, and the time axis spans the data's width */
    @Test
    public void zoomsInOnANarrowRangeAndLabelsFollowTheWidth() throws Exception {
        StandInThermometer.setProbeTemperature(1, StandInThermometer.MAX_TEMP);
        MainActivity main = startConnected();
        main.findViewById(R.id.main_start_time_btn).performClick();
        main.findViewById(R.id.main_progress).performClick();
        View chart = next(main, ItemActivity.class).findViewById(R.id.chart_view);
        // Thirteen events: i 0 puts one finger down, i 1 adds the second (pointer index 1 shifted
        // by 8), i 2 to 10 move, i 11 lifts the second finger and i 12 the first. The span 200 +
        // 20i grows from 220 to 420, spreading the fingers apart vertically.
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8
                    : i == 11 ? MotionEvent.ACTION_POINTER_UP | 1 << 8 : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            chart.dispatchTouchEvent(fingers(action, i == 0 || i == 12 ? 1 : 2, 200 + 20 * i));
        }
        Field yscale = ScrollChartView.class.getDeclaredField("yscale");
        yscale.setAccessible(true);
        // The vertical pinch must leave the vertical scale at 1 or above.
        assertTrue("yscale " + yscale.get(chart), yscale.getFloat(chart) >= 1f);

        float[] right = {0};
        // Only drawText is overridden, so all other drawing is dropped while every label matching
        // hh:mm:ss extends the furthest right edge found.
        chart.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.matches("\\d\\d:\\d\\d:\\d\\d")) {
                    right[0] = Math.max(right[0], x + paint.measureText(text));
                }
            }
        });
        // the current time ends where a reading taken now is drawn: the 60 px margin plus the width
        assertEquals(60 + chart.getWidth(), right[0], 1f);
    }

    /** one or two fingers one above the other, span apart */
    private static MotionEvent fingers(int action, int count, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 150;
            // Pointer 0 sits span/2 above y 300 and pointer 1 span/2 below; for span 220 that is
            // 190 and 410, with x fixed at 150 so only vertical distance changes.
            coords[i].y = 300 + (i == 0 ? -span : span) / 2;
        }
        // Both times, meta and button state, device, edge flags, source and flags are zero; x and
        // y precision are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private static List<TempInfo> chartData(ItemActivity chart) throws Exception {
        // Reads the private data field of the chart view by reflection, since the view offers no
        // getter for it.
        Field field = ScrollChartView.class.getDeclaredField("data");
        field.setAccessible(true);
        return (List<TempInfo>) field.get(chart.findViewById(R.id.chart_view));
    }
}
