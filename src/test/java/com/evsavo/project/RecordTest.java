package com.evsavo.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.utils.RunningPool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** J9: food records */
public class RecordTest extends AppTest {

    /** J9: pick a record and a doneness, hold + up to the +2 °C limit, reset, add and remove a record */
    @Test
    public void editsTheRecords() throws Exception {
        ItemActivity page = open(false).get();
        find(page, "Chicken").performClick();
        assertEquals(String.valueOf(R.string.record_setting_type_name_chicken), current().getName());
        assertEquals("74°C", value(page, 0));
        find(page, "Beef").performClick();
        row(page, 1).performClick();
        hold(row(page, 1).findViewById(R.id.record_set_temperature_add), 5);
        assertTrue(value(page, 1), value(page, 1).matches("7[34]°C"));
        page.findViewById(R.id.record_set_temperature_reset).performClick();
        assertEquals("71°C", value(page, 1));
        addRecord(page, "Ribs");
        assertEquals("Ribs", current().getName());
        assertEquals("100°C", value(page, 3));
        page.findViewById(R.id.record_set_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0.1);
        assertNull(find(page, "Ribs"));
        assertEquals(String.valueOf(R.string.record_setting_type_name_hamburger), current().getName());
        assertFalse(page.findViewById(R.id.record_set_remove).isEnabled());
    }

    /** each channel has its own list and current record, and both are read back after a restart */
    @Test
    public void keptPerChannelAcrossARestart() throws Exception {
        ActivityController<ItemActivity> first = open(false);
        addRecord(first.get(), "Ribs");
        hold(row(first.get(), 0).findViewById(R.id.record_set_temperature_add), 0.5);
        String ribs = value(first.get(), 0);
        ActivityController<ItemActivity> second = open(true);
        assertNull(find(second.get(), "Ribs"));
        find(second.get(), "Chicken").performClick();
        first.pause().stop().destroy();
        second.pause().stop().destroy();
        Field pool = RunningPool.class.getDeclaredField("instance");
        pool.setAccessible(true);
        pool.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(ribs, value(open(false).get(), 0));
        assertEquals("74°C", value(open(true).get(), 0));
    }

    private static View find(ItemActivity page, String text) {
        return findText(page.getWindow().getDecorView(), text);
    }

    private static RecordInfo current() {
        return RunningPool.getInstance().getRecordInfo();
    }

    private static ActivityController<ItemActivity> open(boolean channel2) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class)
                .putExtra("KEY_SET_ITEM", "SET_RECORD").putExtra("EXTRA_ISCHANNEL2", channel2);
        ActivityController<ItemActivity> page = Robolectric.buildActivity(ItemActivity.class, intent).setup();
        run(0.2);
        return page;
    }

    private static void addRecord(ItemActivity page, String name) throws InterruptedException {
        page.findViewById(R.id.record_set_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0.1);
    }

    private static View row(ItemActivity page, int index) {
        return ((ViewGroup) page.findViewById(R.id.record_set_temperature_layout)).getChildAt(index);
    }

    private static String value(ItemActivity page, int index) {
        return ((TextView) row(page, index).findViewById(R.id.record_set_temperature_value)).getText().toString();
    }

    /** touches the button until it is disabled or the seconds are over, then lets go */
    private static void hold(View button, double seconds) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < seconds * 10 && button.isEnabled(); i++) {
            run(0.1);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        run(0.3);
    }
}
