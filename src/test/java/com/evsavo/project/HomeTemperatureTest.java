package com.evsavo.project;

import static org.junit.Assert.assertTrue;

import com.evsavo.project.ui.MainActivity;
import com.inuker.bluetooth.library.StandInThermometer;

import org.junit.Test;

/** J3: live temperatures on the home screen */
public class HomeTemperatureTest extends AppTest {

    @Test
    public void showsTheChannelsReading() throws Exception {
        MainActivity main = startConnected();
        StandInThermometer.setProbeTemperature(1, 50);
        run(1.5);
        int shown = Integer.parseInt(text(main, R.id.tv_curr_temp));
        assertTrue("shown " + shown, shown >= 50 && shown <= 52);
    }
}
