package com.evsavo.project;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SharedPrefUtils;
import com.inuker.bluetooth.library.StandInThermometer;
import com.zalvelio.bbq.ble.BLEManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the real app in Robolectric with the stand-in thermometer switched on and
 * Bluetooth on. The app's singletons are cleared after each test, as a new process would have
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void setUpDevice() {
        // Clears what an earlier test set on the device: power, probe temperatures, alerts.
        StandInThermometer.reset();
        // With Bluetooth off, searches and connects do not start. PairTest turns it off itself
        // where it needs to.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDownApp() throws Exception {
        // Singletons outlive a test in the same JVM, so a link or run from one test would leak
        // into the next.
        BLEManager.getInstance().destory();
        // The instance field is nulled by reflection so the next test does not see this test's
        // pool.
        Field field = RunningPool.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** lets the app run: the main looper, and the real time that the command queue waits for */
    protected static void run(double seconds) throws InterruptedException {
        // This uses a real sleep plus looper time: the queue waits on real time, the UI on the
        // looper clock. Steps are 100 ms and a fraction rounds up, so 1.55 s runs 16 steps.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** runs the app until the condition holds, failing after the given seconds */
    protected static void runUntil(String what, double seconds, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one that already holds returns at once.
        // The assert checks it once more after the last step.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            run(0.1);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * The home screen, with the stand-in bound before the start, so it connects by itself; returns
     * once the first reading is shown.
     */
    protected static MainActivity startConnected() throws InterruptedException {
        // Bound before the activity is built, so the start reconnects on its own.
        SharedPrefUtils.setBindedDevice(RuntimeEnvironment.getApplication(), StandInThermometer.NAME);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "---" is shown until a reading arrives.
        runUntil("a reading", 20, () -> !"---".equals(text(main, R.id.tv_curr_temp)));
        return main;
    }

    /** starts the activity that the given one asked for last */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the intent removes it, so each call reads the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the visible view that shows exactly this text */
    protected static View findText(View root, String text) {
        // Hidden subtrees are skipped, so a view with the same text on another screen is not
        // found.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
