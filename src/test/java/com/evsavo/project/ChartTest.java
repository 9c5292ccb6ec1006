package com.evsavo.project;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.view.ScrollChartView;
import com.inuker.bluetooth.library.StandInThermometer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** J7: the dial opens the chart of the running channel's readings */
public class ChartTest extends AppTest {

    @Test
    public void dialShowsTheRunningChannelsChart() throws Exception {
        MainActivity main = startConnected();
        StandInThermometer.setProbeTemperature(2, 150);
        main.findViewById(R.id.main_progress).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.main_start_time_btn).performClick();
        run(1.5);
        main.findViewById(R.id.main_progress).performClick();
        ItemActivity chart = next(main, ItemActivity.class);
        int before = chartData(chart).size();
        StandInThermometer.setProbeTemperature(1, 90);
        runUntil("reading on chart", 3, () -> text(chart, R.id.chart_cur_temp).startsWith("9"));
        List<TempInfo> data = chartData(chart);
        int last = data.get(data.size() - 1).getTemp();
        assertTrue("before " + before + ", now " + data.size(), before >= 1 && data.size() > before);
        assertTrue("last " + last, last >= 90 && last <= 92);
        assertTrue(text(chart, R.id.chart_cur_temp), text(chart, R.id.chart_cur_temp).matches("9[0-2]°C"));
    }

    @SuppressWarnings("unchecked")
    private static List<TempInfo> chartData(ItemActivity chart) throws Exception {
        Field field = ScrollChartView.class.getDeclaredField("data");
        field.setAccessible(true);
        return (List<TempInfo>) field.get(chart.findViewById(R.id.chart_view));
    }
}
