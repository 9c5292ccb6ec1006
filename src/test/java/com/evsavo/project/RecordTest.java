/*
 * Exercises the food-record settings page, ItemActivity opened with SET_RECORD, and the current
 * record that RunningPool keeps. The helpers open the page for channel 1 or channel 2, add a
 * record through its dialog, reach temperature rows by index and hold a button pressed over
 * several looper steps. One test edits temperatures and adds and removes records; another shows
 * that each channel keeps its own list and that data survive a fresh RunningPool and application
 * start. The last test drives SwitchContentView by itself, with 17 plain records, to check which
 * page it shows and how a swipe turns it.
 */
package com.evsavo.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.view.SwitchContentView;
import com.evsavo.project.utils.RunningPool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Food records */
public class RecordTest extends AppTest {

    /** Pick a record and a doneness, hold + up to the +2 °C limit, reset, add and remove a record */
    @Test
    public void editsTheRecords() throws Exception {
        // Opens the page for channel 1 and lets it settle.
        ItemActivity page = open(false).get();
        find(page, "Chicken").performClick();
        // The record's name holds the string resource id written as text, not the displayed word.
        assertEquals(String.valueOf(R.string.record_setting_type_name_chicken), current().getName());
        assertEquals("74°C", value(page, 0));
        find(page, "Beef").performClick();
        // Selects Beef's second doneness row before its + button is held.
        row(page, 1).performClick();
        // Holds + for up to 5 seconds; hold stops early once the button is disabled at the limit.
        hold(row(page, 1).findViewById(R.id.record_set_temperature_add), 5, MotionEvent.ACTION_UP);
        // Accepts 73 or 74, and the message shows the actual value if it fails.
        assertTrue(value(page, 1), value(page, 1).matches("7[34]°C"));
        page.findViewById(R.id.record_set_temperature_reset).performClick();
        // Reset brings the row back to 71.
        assertEquals("71°C", value(page, 1));
        addRecord(page, "Ribs");
        assertEquals("Ribs", current().getName());
        // The added record's fourth row starts at 100.
        assertEquals("100°C", value(page, 3));
        hold(row(page, 3).findViewById(R.id.record_set_temperature_add), 0.1, MotionEvent.ACTION_CANCEL);
        String held = value(page, 3);
        run(1);
        // Reads the value after a 0.1 second cancelled press, lets a further second pass, and
        // expects no more steps.
        assertEquals("a cancelled press stops", held, value(page, 3));
        page.findViewById(R.id.record_set_remove).performClick();
        // Removal happens only after the confirm dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0.1);
        assertNull(find(page, "Ribs"));
        // With Ribs removed, the current record falls back to the hamburger record.
        assertEquals(String.valueOf(R.string.record_setting_type_name_hamburger), current().getName());
        // The remove button is disabled for the hamburger record.
        assertFalse(page.findViewById(R.id.record_set_remove).isEnabled());
    }

    /** each channel has its own list and current record, and both are read back after a restart */
    @Test
    public void keptPerChannelAcrossARestart() throws Exception {
        ActivityController<ItemActivity> first = open(false);
        addRecord(first.get(), "Ribs");
        // Raises row 0 of the new Ribs record, so its saved value differs from the default and can
        // be recognised after the restart.
        hold(row(first.get(), 0).findViewById(R.id.record_set_temperature_add), 0.5, MotionEvent.ACTION_UP);
        String ribs = value(first.get(), 0);
        ActivityController<ItemActivity> second = open(true);
        // Channel 2's list does not include the record added on channel 1.
        assertNull(find(second.get(), "Ribs"));
        find(second.get(), "Chicken").performClick();
        // Both pages are taken down before the restart so none of their state carries over.
        first.pause().stop().destroy();
        second.pause().stop().destroy();
        Field pool = RunningPool.class.getDeclaredField("instance");
        pool.setAccessible(true);
        // Clears RunningPool's static instance, so the next getInstance builds a new pool and has
        // to load from storage.
        pool.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
        // Channel 1 still shows the raised Ribs value after the restart.
        assertEquals(ribs, value(open(false).get(), 0));
        // Channel 2 still shows Chicken's 74 after the restart.
        assertEquals("74°C", value(open(true).get(), 0));
    }

    /** contents set again on a laid-out view keep the current record's page, and a swipe turns it */
    @Test
    public void pagesOfALaidOutView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchContentView view = new SwitchContentView(activity, null);
        // Full width and a height of 400, so the view is laid out and has a real scroll width.
        activity.setContentView(view, new ViewGroup.LayoutParams(-1, 400));
        run(0.1);
        List<RecordInfo> records = new ArrayList<RecordInfo>();
        // 17 plain records with no entries, enough for several pages.
        for (int i = 0; i < 17; i++) {
            records.add(new RecordInfo("R" + i, new ArrayList<>(), 0));
        }
        view.setSwitchContents(records.get(9), records);
        run(0.5);
        // The same contents are set a second time, now that the view is laid out; the current
        // record R9 must keep its page.
        view.setSwitchContents(records.get(9), records);
        run(0.5);
        view.draw(new Canvas()); // a frame, so the smooth scroll lands
        HorizontalScrollView scroll = view.findViewById(R.id.switch_content_scroll);
        // Scrolled by exactly one width: page index 1, the second page.
        assertEquals(scroll.getWidth(), scroll.getScrollX());
        // a drag that starts on the scroll view itself, to the left
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x 250, then move and up at x 50: a 200 pixel drag to the left.
            int x = action == MotionEvent.ACTION_DOWN ? 250 : 50;
            scroll.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        }
        // The drag turns one page forward, from index 1 to 2.
        assertEquals(2, view.getPageNum());
    }

    /**
     * Finds a view by its text anywhere in the window.
     */
    private static View find(ItemActivity page, String text) {
        return findText(page.getWindow().getDecorView(), text);
    }

    private static RecordInfo current() {
        // The record RunningPool treats as current.
        return RunningPool.getInstance().getRecordInfo();
    }

    /**
     * Builds the SET_RECORD page intent; channel2 selects channel 2's list, otherwise channel 1.
     */
    private static ActivityController<ItemActivity> open(boolean channel2) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class)
                .putExtra("KEY_SET_ITEM", "SET_RECORD").putExtra("EXTRA_ISCHANNEL2", channel2);
        ActivityController<ItemActivity> page = Robolectric.buildActivity(ItemActivity.class, intent).setup();
        // Lets the page load its list before the caller uses it.
        run(0.2);
        return page;
    }

    private static void addRecord(ItemActivity page, String name) throws InterruptedException {
        page.findViewById(R.id.record_set_add).performClick();
        // The add button opens an AlertDialog whose content view is an EditText for the name.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0.1);
    }

    private static View row(ItemActivity page, int index) {
        // The temperature rows are the children of one layout, in order, so index 0 is the first
        // row.
        return ((ViewGroup) page.findViewById(R.id.record_set_temperature_layout)).getChildAt(index);
    }

    private static String value(ItemActivity page, int index) {
        return ((TextView) row(page, index).findViewById(R.id.record_set_temperature_value)).getText().toString();
    }

    /** touches the button until it is disabled or the seconds are over, then ends the touch */
    private static void hold(View button, double seconds, int end) throws InterruptedException {
        // Both events share this time so they belong to the same gesture.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Steps of 0.1 seconds, so 5 seconds means at most 50 steps and 0.1 seconds means one; a
        // disabled button ends the loop early.
        for (int i = 0; i < seconds * 10 && button.isEnabled(); i++) {
            run(0.1);
        }
        // end is ACTION_UP or ACTION_CANCEL, letting callers choose how the press finishes.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, end, 1, 1, 0));
        // Gives any pending repeat a chance to fire, so a press that failed to stop would show up
        // in the value.
        run(0.3);
    }
}
