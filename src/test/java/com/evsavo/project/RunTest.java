/*
 * Runs cooking on the home screen with the thermometer's probe temperatures set by hand and checks
 * when the alarm page opens. Each test starts from a connected home screen, picks a target (a
 * record's temperature, the set temperature, °F, or another channel), presses Start, moves the
 * probe temperature, and waits for TaskCompletedActivity to be started. dial reads the progress
 * view's private reading by reflection. The last test turns off the other-channel display and
 * sends the app's change broadcasts to show that channel 3 data do not replace channel 1's
 * targets.
 */
package com.evsavo.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.ui.fragment.HomeFragment;
import com.evsavo.project.ui.view.MyProgressView;
import com.evsavo.project.utils.RunningPool;
import com.inuker.bluetooth.library.StandInThermometer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Cooking runs on the home screen towards a target */
public class RunTest extends AppTest {

    /** A run towards Beef well done, 77 °C: elapsed time, dial, alarm page once, Stop ends it */
    @Test
    public void recordRunRingsAtTheRecordsTarget() throws Exception {
        MainActivity main = startConnected();
        // The default record shows its name and doneness on two lines.
        assertEquals("Beef\nWell done", text(main, R.id.main_record_name_text));
        assertEquals("77°C", text(main, R.id.main_record_params));
        // Before a run the dial holds Integer.MIN_VALUE, meaning no reading yet.
        assertEquals(Integer.MIN_VALUE, dial(main));
        main.findViewById(R.id.main_start_time_btn).performClick();
        assertEquals("Stop", text(main, R.id.main_start_time_btn));
        runUntil("elapsed time", 5, () -> !text(main, R.id.main_cur_time).equals("Elapsed 00:00"));
        // Once running, the dial and the number shown read the same.
        assertEquals(Integer.parseInt(text(main, R.id.tv_curr_temp)), dial(main));
        // No alarm page yet, because the probe is still below the 77 target.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Probe 1 is set to 80, above 77.
        StandInThermometer.setProbeTemperature(1, 80);
        runUntil("the alarm page", 5, () -> shadowOf(main).peekNextStartedActivity() != null);
        // Consumes the alarm page from the started-activity queue, so the next peek only sees a
        // new one.
        next(main, TaskCompletedActivity.class);
        run(1.5);
        // After another 1.5 seconds no second alarm page is started: it rings once per run.
        assertNull(shadowOf(main).peekNextStartedActivity());
        main.findViewById(R.id.main_start_time_btn).performClick();
        assertEquals("Start", text(main, R.id.main_start_time_btn));
    }

    /** A run towards the set temperature, 30 °C, which is sent to the device as its alert */
    @Test
    public void temperatureRunRingsAtTheSetTarget() throws Exception {
        MainActivity main = startConnected();
        // Starts the probe at 0, well below the target.
        StandInThermometer.setProbeTemperature(1, 0);
        main.findViewById(R.id.item_tv_temp).performClick();
        assertEquals("30°C", text(main, R.id.main_record_params));
        main.findViewById(R.id.main_start_time_btn).performClick();
        // The device gets the 30 °C target as its alert, and the wait allows up to 10.
        runUntil("the alert on the device", 10, () -> StandInThermometer.getAlert(1) == 30);
        assertNull(shadowOf(main).peekNextStartedActivity());
        // 31 is one degree above the 30 target.
        StandInThermometer.setProbeTemperature(1, 31);
        runUntil("the alarm page", 5, () -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, TaskCompletedActivity.class);
        main.findViewById(R.id.main_start_time_btn).performClick();
        assertEquals("Start", text(main, R.id.main_start_time_btn));
    }

    /** in °F the 30 °C target is 86 °F (32 °F does not ring), and CH2 runs on its own probe */
    @Test
    public void targetComparedInFahrenheitOnItsOwnChannel() throws Exception {
        // The unit is switched before the screen starts, so it builds in °F.
        RunningPool.getInstance().setTemUnix(RuntimeEnvironment.getApplication(), "F");
        MainActivity main = startConnected();
        // Probe 1 at 100 would pass the target if channel 1 were compared, so a ring must come
        // from CH2.
        StandInThermometer.setProbeTemperature(1, 100);
        StandInThermometer.setProbeTemperature(2, 0);
        // Switches the home screen to CH2.
        main.findViewById(R.id.radio_right).performClick();
        main.findViewById(R.id.item_tv_temp).performClick();
        // 30 °C is 30 × 9/5 + 32 = 86 °F.
        assertEquals("86°F", text(main, R.id.main_record_params));
        main.findViewById(R.id.main_start_time_btn).performClick();
        // CH2's 0 °C is 32 °F; the pattern accepts 32 to 39.
        runUntil("CH2 at 0 °C in °F", 5, () -> text(main, R.id.tv_curr_temp).matches("3[2-9]"));
        // 32 °F is below 86, so no alarm page yet.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // 31 °C is 87.8 °F, just above 86.
        StandInThermometer.setProbeTemperature(2, 31);
        runUntil("the alarm page", 5, () -> shadowOf(main).peekNextStartedActivity() != null);
        main.findViewById(R.id.radio_left).performClick();
        // Back on channel 1 the button reads Start, since only CH2 was running.
        assertEquals("Start", text(main, R.id.main_start_time_btn));
    }

    /** in a two-channel build channel 3's record and target do not replace channel 1's */
    @Test
    public void twoChannelBuildKeepsChannel1Targets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Makes the home fragment behave as a two-channel build by clearing its showOtherChannel
        // field.
        Field home = MainActivity.class.getDeclaredField("mHomeFragment");
        home.setAccessible(true);
        ((HomeFragment) home.get(main)).showOtherChannel = false;
        RunningPool.getInstance().setRecordInfoChannel3(new RecordInfo("Ribs",
                Arrays.asList(new RecordEntry(R.string.record_setting_type_name_chicken, 90, 90, 1)), 0));
        // Channel 3 gets its own record and a set temperature of 50.
        RunningPool.getInstance().setTemperatureChannel3(main, 50);
        main.sendBroadcast(new Intent("com.evsavo.project.RECORD_CHANGE"));
        main.sendBroadcast(new Intent("com.evsavo.project.TEMP_CHANGE"));
        // Delivers the two broadcasts before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Channel 1 still shows its default record and its 77 target.
        assertEquals("Beef\nWell done", text(main, R.id.main_record_name_text));
        assertEquals("77°C", text(main, R.id.main_record_params));
        main.findViewById(R.id.item_tv_temp).performClick();
        // The temperature target is still channel 1's 30, not channel 3's 50.
        assertEquals("30°C", text(main, R.id.main_record_params));
    }

    /** the reading the dial shows */
    private static int dial(MainActivity main) throws Exception {
        // The progress view keeps its reading in a private field, read here by reflection.
        Field field = MyProgressView.class.getDeclaredField("currTemprature");
        field.setAccessible(true);
        return field.getInt(main.findViewById(R.id.main_progress_view));
    }
}
