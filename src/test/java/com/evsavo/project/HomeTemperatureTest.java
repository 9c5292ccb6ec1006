/*
 * Reads the home screen's number for each probe channel from StandInThermometer and checks the
 * "LLL" and "---" states for an unplugged probe and a lost link.
 */
package com.evsavo.project;

import static org.junit.Assert.assertTrue;

import com.evsavo.project.ui.MainActivity;
import com.inuker.bluetooth.library.StandInThermometer;

import org.junit.Test;

/** Live temperatures on the home screen */
public class HomeTemperatureTest extends AppTest {

    private static void assertShown(MainActivity main, int from, int to) {
        // The label must parse as a whole number, so a fault text would fail here.
        int shown = Integer.parseInt(text(main, R.id.tv_curr_temp));
        assertTrue("shown " + shown, shown >= from && shown <= to);
    }

    @Test
    public void showsTheChannelsReading() throws Exception {
        MainActivity main = startConnected();
        StandInThermometer.setProbeTemperature(1, 50);
        StandInThermometer.setProbeTemperature(2, 80);
        StandInThermometer.setProbeTemperature(3, 120);
        run(1.5);
        assertShown(main, 50, 52);
        main.findViewById(R.id.radio_right).performClick();
        // Switching to channel 2 is checked without running, so the last reading for that channel
        // is already kept.
        assertShown(main, 80, 82);
        main.findViewById(R.id.radio_third).performClick();
        run(1.5);
        // Channel 3 is checked over a wider window, 120 to 124.
        assertShown(main, 120, 124);
    }

    @Test
    public void showsProbeFaultAndNoConnection() throws Exception {
        MainActivity main = startConnected();
        StandInThermometer.unplugProbe(1);
        runUntil("LLL", 3, () -> "LLL".equals(text(main, R.id.tv_curr_temp)));
        StandInThermometer.setPowered(false);
        // Power off has to turn the number into "---" within 10 s.
        runUntil("---", 10, () -> "---".equals(text(main, R.id.tv_curr_temp)));
    }
}
