package com.evsavo.project;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.RunningPool;
import com.ezonwatch.android4g2.widget.wheel.WheelView;
import com.inuker.bluetooth.library.StandInThermometer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The target temperature and the countdown time on the digit wheels */
public class WheelsTest extends AppTest {

    /** a finger drags the wheel until the row is current */
    private static void spin(Activity activity, int id, int row) {
        WheelView wheel = activity.findViewById(id);
        // WheelView moves to lower indexes when dragged down, so reaching a higher row means
        // dragging up. For example, from item 0 to row 2 the step is -2.
        int y = 0, step = row > wheel.getCurrentItem() ? -2 : 2;
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        // The 9999 cap ends the drag when the row can never become current because the wheel has
        // fewer items.
        do {
            touch(wheel, MotionEvent.ACTION_MOVE, y += step);
        } while (wheel.getCurrentItem() != row && Math.abs(y) < 9999);
        // Lifting the finger ends the drag, so the scrolling listeners hear that it finished.
        touch(wheel, MotionEvent.ACTION_UP, y);
    }

    private static void touch(View view, int action, int y) {
        // Only y matters here: x is fixed at 0, and the down time and event time are both 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    /** the home screen's tab, then its target, which opens the wheels */
    private static ItemActivity edit(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        main.findViewById(R.id.main_record_params).performClick();
        return next(main, ItemActivity.class);
    }

    @Test
    public void setsTheTargetTemperatureShownAtHome() throws Exception {
        MainActivity main = startConnected();
        ItemActivity item = edit(main, R.id.item_tv_temp);
        spin(item, R.id.wheel_view_hundred, 2);
        spin(item, R.id.wheel_view_ten, 8);
        spin(item, R.id.wheel_view_one, 5);
        run(0.2);
        assertEquals(185, RunningPool.getInstance().getTemperature(item));
        assertEquals("185°C", text(main, R.id.main_record_params));
        runUntil("the alert on the device", 10, () -> StandInThermometer.getAlert(1) == 185);
    }

    @Test
    public void clampsToTheLimitsOfEachUnit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ItemActivity item = edit(main, R.id.item_tv_temp);
        // Row 4 of the hundreds wheel would pass the Celsius upper limit, so the expected value is
        // held at 300.
        spin(item, R.id.wheel_view_hundred, 4);
        assertEquals(300, RunningPool.getInstance().getTemperature(item));
        spin(item, R.id.wheel_view_hundred, 3);
        spin(item, R.id.wheel_view_ten, 9);
        assertEquals(290, RunningPool.getInstance().getTemperature(item));
        spin(item, R.id.wheel_view_hundred, 0);
        assertEquals(-25, RunningPool.getInstance().getTemperature(item));

        RunningPool.getInstance().setTemUnix(item, "F");
        // Once the unit is F, the wheels are opened again from the home screen before spinning.
        item = edit(main, R.id.item_tv_temp);
        spin(item, R.id.wheel_view_hundred, 7);
        spin(item, R.id.wheel_view_ten, 9);
        assertEquals(300, RunningPool.getInstance().getTemperature(item));
        spin(item, R.id.wheel_view_hundred, 0);
        assertEquals(-25, RunningPool.getInstance().getTemperature(item));
    }

    @Test
    public void setsTheCountdownTimeOfTheChosenChannel() throws Exception {
        MainActivity main = startConnected();
        main.findViewById(R.id.radio_right).performClick();
        ItemActivity item = edit(main, R.id.item_tv_time);
        spin(item, R.id.wheel_view_hour, 1);
        spin(item, R.id.wheel_view_minute, 2);
        spin(item, R.id.wheel_view_second, 5);
        run(0.2);
        // The right radio picks the second channel, so only getTimeChannel2 takes 1,2,5 while
        // getTime keeps 0,0,0.
        assertEquals("1,2,5 0,0,0", RunningPool.getInstance().getTimeChannel2(item) + " " + RunningPool.getInstance().getTime(item));
        assertEquals("01h 02min 05s", text(main, R.id.main_record_params));
        main.findViewById(R.id.main_start_time_btn).performClick();
        // This waits until three seconds have run off 01h 02min 05s, which shows as 02:02 in
        // minutes:seconds.
        runUntil("the countdown", 10, () -> text(main, R.id.main_cur_time).equals("Remaining 01 h 02:02"));
    }
}
