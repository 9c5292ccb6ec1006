/*
 * Checks two settings paths from the menu on the home screen. Choosing °F is stored in
 * RunningPool, sent to the device and applied to the home reading. Each of the record, temperature
 * and time rows opens a channel-choice page, and that page's CH2 and CH3 rows open the matching
 * settings page with flags for the channel.
 */
package com.evsavo.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.fragment.MenuFragment;
import com.evsavo.project.utils.RunningPool;
import com.inuker.bluetooth.library.StandInThermometer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Settings */
public class SettingsTest extends AppTest {

    /** Menu, Settings, °F: kept, sent to the device, and the home reading turns to °F */
    @Test
    public void unitGoesToTheDeviceAndHome() throws Exception {
        MainActivity main = startConnected();
        main.findViewById(R.id.menu_set).performClick();
        run(0.2);
        main.findViewById(R.id.set_unit_f).performClick();
        assertEquals("F", RunningPool.getInstance().getTemUnix(main));
        // The device gets the unit within 10.
        runUntil("the device in °F", 10, () -> "F".equals(StandInThermometer.getUnit()));
        // The unit label changes and the reading is above 60, so the number itself has been
        // converted.
        runUntil("°F at home", 3, () -> text(main, R.id.tv_curr_unit).equals("°F")
                && Integer.parseInt(text(main, R.id.tv_curr_temp)) > 60);
    }

    /** record, temperature and time rows open the channel choice, whose rows open that page for CH2 / CH3 */
    @Test
    public void pickersOpenThePagePerChannel() throws Exception {
        // °F is set before start, so the channel-choice page shows the temperature as 86°F.
        RunningPool.getInstance().setTemUnix(RuntimeEnvironment.getApplication(), "F");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onMenuSelect(MenuFragment.OnMenuSelectCallBack.MENU_SET);
        run(0.2);
        // rows, pages and shown are parallel arrays indexed by type: 0 record, 1 temperature, 2
        // time.
        int[] rows = {R.id.set_record_item, R.id.set_temperature_item, R.id.set_timing_item};
        String[] pages = {"SET_RECORD", "SET_TEMPERATURE", "SET_TIME"};
        String[] shown = {"Beef", "86°F", "00 h"};
        for (int type = 0; type < 3; type++) {
            main.findViewById(rows[type]).performClick();
            // The choice page is told which kind of page to open through a type index that matches
            // the row's position.
            assertEquals(type, shadowOf(main).peekNextStartedActivity().getIntExtra("KEY_CHANNEL_SELECT_EXTRA_TYPE_PAGE", -1));
            // Builds the choice page from the intent the row started.
            ItemActivity select = next(main, ItemActivity.class);
            assertEquals(View.VISIBLE, select.findViewById(R.id.layout_item_channel3).getVisibility());
            // CH3's summary starts with Beef, 86°F or 00 h, by type.
            assertTrue(text(select, R.id.item_tv_channel3).startsWith(shown[type]));
            for (int channel = 2; channel <= 3; channel++) {
                select.findViewById(channel == 2 ? R.id.layout_item_channel2 : R.id.layout_item_channel3).performClick();
                // Taken off the queue so the next channel's intent is the next one started.
                Intent intent = shadowOf(select).getNextStartedActivity();
                assertEquals(pages[type], intent.getStringExtra("KEY_SET_ITEM"));
                // Exactly one of the two channel flags is set for each row.
                assertEquals(channel == 2, intent.getBooleanExtra("EXTRA_ISCHANNEL2", false));
                assertEquals(channel == 3, intent.getBooleanExtra("EXTRA_ISCHANNEL3", false));
            }
        }
    }
}
