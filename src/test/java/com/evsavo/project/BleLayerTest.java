/*
 * Breaks the link to StandInThermometer by switching its power off and on, and checks how the
 * command queue and connection react. Commands are queued through BluetoothLERequest and report 0
 * or -1 to the callback. Some tests use Thread.sleep, which lets real time pass without idling the
 * main looper, so nothing posted there runs in the meantime. Others use run or runUntil, which do
 * both. Retries are counted from the "bbq" log lines.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.SharedPrefUtils;
import com.inuker.bluetooth.library.StandInThermometer;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.BluetoothLERequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Faults of the Bluetooth layer: lost answers and lost links */
public class BleLayerTest extends AppTest {

    /** connected, with the commands of the start answered (two 3 s passes of the queue) */
    private static void startSettled() throws InterruptedException {
        startConnected();
        // 6.5 s covers the two 3 s passes plus half a second, so no start command is still waiting
        // when a test queues its own.
        run(6.5);
    }

    @Test
    public void commandWhoseAnswerIsLostIsSentAgain() throws Exception {
        startSettled();
        List<Integer> codes = new ArrayList<>();
        // Each code the callback reports is collected, so the asserts can check both the value and
        // that only one came.
        BluetoothLERequest.alertSet(70, false, false, (code, ok) -> codes.add(code));
        Thread.sleep(3500); // written, but the device does not run before the link drops
        // Off and on again drops the link with the command still unanswered, so only a resend can
        // bring the 0 and the alert of 70 on probe 1.
        StandInThermometer.setPowered(false);
        StandInThermometer.setPowered(true);
        runUntil("answer to the resent command", 12, () -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertEquals(70, StandInThermometer.getAlert(1));
    }

    @Test
    public void unansweredCommandFailsAfterRetries() throws Exception {
        startSettled();
        List<Integer> codes = new ArrayList<>();
        StandInThermometer.setPowered(false);
        // The device is off before the command is queued, so no answer can ever come.
        BluetoothLERequest.changeUnit(false, 176, (code, ok) -> codes.add(code));
        run(5);
        // Nothing may be reported in the first 5 s, while retries are still pending.
        assertTrue(codes.isEmpty());
        runUntil("failure", 15, () -> !codes.isEmpty());
        assertEquals(List.of(-1), codes);
    }

    @Test
    public void failedCommandIsNotWrittenAgain() throws Exception {
        startSettled();
        List<Integer> codes = new ArrayList<>();
        BluetoothLERequest.alertSet(70, false, false, (code, ok) -> codes.add(code));
        // Sleeping keeps the answers from being delivered, so the device's replies do not count
        // and the queue retries on its own schedule.
        Thread.sleep(16500); // written and resent 3 times while no answer is delivered, then failed
        runUntil("failure", 2, () -> !codes.isEmpty());
        // The extra 3.5 s after the failure shows that the failed command is not written again.
        run(3.5);
        assertEquals(List.of(-1), codes);
        // One first write plus three resends gives 4 log lines for "AL,1,70".
        assertEquals(4, ShadowLog.getLogsForTag("bbq").stream()
                .filter(log -> log.msg.equals("onCharacteristicWrite : AL,1,70")).count());
    }

    @Test
    public void lostLinkIsReportedAndReconnected() throws Exception {
        MainActivity main = startConnected();
        List<Integer> codes = new ArrayList<>();
        BLEManager.getInstance().registerGlobalListener((code, result) -> codes.add(code));
        StandInThermometer.setPowered(false);
        // The -1 is checked with no looper run, so the listener has to hear of the drop at once.
        assertEquals(List.of(-1), codes);
        assertFalse(BLEManager.getInstance().isConnected());
        run(2);
        // Probe 1 is set to 200 before power returns, so a reading starting with "20" must come
        // from the new link.
        StandInThermometer.setProbeTemperature(1, 200);
        StandInThermometer.setPowered(true);
        runUntil("reconnected", 10, () -> codes.contains(0));
        runUntil("a new reading", 5, () -> text(main, R.id.tv_curr_temp).startsWith("20"));
    }

    @Test
    public void linkLostBeforeNotifyIsSearchedAgain() throws Exception {
        SharedPrefUtils.setBindedDevice(RuntimeEnvironment.getApplication(), StandInThermometer.NAME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper one task at a time, at most 1000, and stops as soon as the manager
        // holds a device, which is the moment connect has been called.
        for (int i = 0; i < 1000 && BLEManager.getInstance().getBluetoothDeviceSearchResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull("connect called", BLEManager.getInstance().getBluetoothDeviceSearchResult());
        // connect was just called: its answer comes 300 ms later, the notify answer is posted after this
        new Handler(Looper.getMainLooper()).postDelayed(() -> StandInThermometer.setPowered(false), 300);
        // One second is enough for the power-off posted 300 ms ahead to run.
        run(1);
        StandInThermometer.setPowered(true);
        // Any reading replacing "---" shows the manager searched and connected again after the
        // failed notify.
        runUntil("reconnected", 12, () -> !"---".equals(text(main, R.id.tv_curr_temp)));
    }
}
