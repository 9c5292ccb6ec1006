/*
 * Opens the pair screen from the home screen's action bar text and drives its search button. That
 * button searches and binds StandInThermometer, closing the screen, or unbinds a device already
 * bound. Binding is read back from SharedPrefUtils and the state from BLEManager. Further tests
 * check that leaving the screen ends a search for good, and that with Bluetooth off the search
 * first goes through AsistActivity's request to switch it on.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.PairActivity;
import com.evsavo.project.utils.SharedPrefUtils;
import com.inuker.bluetooth.library.StandInThermometer;
import com.zalvelio.bbq.ble.AsistActivity;
import com.zalvelio.bbq.ble.BLEManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Pair, bind, unbind, reconnect at start, Bluetooth switched on first */
public class PairTest extends AppTest {

    private static PairActivity openPair(MainActivity main) {
        // findText finds the visible view showing exactly this string, wherever it sits.
        findText(main.getWindow().getDecorView(), main.getString(R.string.pair_actionbar_text)).performClick();
        return next(main, PairActivity.class);
    }

    private static String bound() {
        return SharedPrefUtils.getBindedDevice(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bindsReconnectsAtStartAndUnbinds() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        PairActivity pair = openPair(first.get());
        pair.findViewById(R.id.bluetooth_search_btn).performClick();
        // The pair screen finishing marks the end of a successful bind.
        runUntil("bound", 10, pair::isFinishing);
        assertEquals(StandInThermometer.NAME, bound());

        first.destroy();
        // Destroying the activity and the manager makes the new main screen start as a new process
        // would, connecting from the saved binding alone.
        BLEManager.getInstance().destory();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil("reconnected", 10, () -> BLEManager.getInstance().isChannelWriteEnable());

        pair = openPair(main);
        assertEquals(StandInThermometer.NAME, text(pair, R.id.bluetooth_device_name));
        // With a device bound, the same button unbinds: name and saved binding become empty, the
        // link closes and the button shows the search text again.
        pair.findViewById(R.id.bluetooth_search_btn).performClick();
        run(0.5);
        assertEquals("", text(pair, R.id.bluetooth_device_name));
        assertEquals("", bound());
        assertFalse(BLEManager.getInstance().isConnected());
        assertEquals(pair.getString(R.string.pair_search_text), text(pair, R.id.bluetooth_search_btn));
    }

    @Test
    public void leavingStopsTheSearchAndDoesNotSearchAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        BLEManager.getInstance().regSearchListener((code, result) -> codes.add(code));
        // A condition that already holds leaves right after the search starts; the scan must then
        // be off.
        leaveWhen(main, () -> true);
        assertFalse(BLEManager.getInstance().isScaning());

        codes.clear();
        // This time the screen is left after a device is found, code 1.
        leaveWhen(main, () -> codes.contains(1));
        codes.clear();
        run(2);
        // In the 2 s after leaving no search codes at all may come, so the search does not
        // restart.
        assertEquals("[]", codes.toString());
        assertFalse(BLEManager.getInstance().isConnected());
    }

    /** opens the pair screen, starts a search and leaves the screen once the condition holds */
    private static void leaveWhen(MainActivity main, BooleanSupplier condition) throws Exception {
        findText(main.getWindow().getDecorView(), main.getString(R.string.pair_actionbar_text)).performClick();
        ActivityController<PairActivity> pair = Robolectric.buildActivity(PairActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        pair.get().findViewById(R.id.bluetooth_search_btn).performClick();
        runUntil("the search", 5, condition);
        // Leaving runs the screen through pause, stop and destroy.
        pair.pause().stop().destroy();
    }

    @Test
    public void switchesBluetoothOnFirst() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off before the main screen starts.
        shadowOf(adapter).setEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PairActivity pair = openPair(main);

        pair.findViewById(R.id.bluetooth_search_btn).performClick();
        AsistActivity asist = asist();
        // While the request is pending the search button stays disabled.
        assertFalse(pair.findViewById(R.id.bluetooth_search_btn).isEnabled());
        answer(asist, Activity.RESULT_CANCELED);
        runUntil("search refused", 5, () -> pair.findViewById(R.id.bluetooth_search_btn).isEnabled());
        // After a refusal the request screen finishes and nothing is bound.
        assertTrue(asist.isFinishing());
        assertEquals("", bound());

        pair.findViewById(R.id.bluetooth_search_btn).performClick();
        asist = asist();
        // The adapter is switched on before OK is answered, so the search that follows can run.
        shadowOf(adapter).setEnabled(true);
        answer(asist, Activity.RESULT_OK);
        runUntil("bound", 10, pair::isFinishing);
        assertEquals(StandInThermometer.NAME, bound());
    }

    private static AsistActivity asist() {
        // The request screen is started from the application, not from the pair screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AsistActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AsistActivity.class, intent).setup().get();
    }

    private static void answer(AsistActivity asist, int result) {
        Intent request = shadowOf(asist).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Hands the chosen result back to the request screen as if the system dialog had answered.
        shadowOf(asist).receiveResult(request, result, null);
    }
}
