/*
 * Sets the ringtone and countdown time through RunningPool and registers the ring's media with
 * ShadowMediaPlayer so a player can start it. It then drives the Time tab: starting, stopping, and
 * waiting for the alarm page at zero. It follows the players through a create listener to check
 * that the alarm plays and that stopping it ends the player. The second test gives the ring file
 * an exception instead, and the page must still close.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.utils.RunningPool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The countdown run on the Time tab and the alarm page that rings at zero */
public class CountdownTest extends AppTest {

    @Test
    public void countsDownRingsAndStopsTheRun() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String ring = "/system/media/audio/ringtones/Bell.ogg";
        RunningPool.getInstance().setRingInfo(app, new RingInfo("1", "Bell", ring));
        // Registers a 5000 ms duration with no preparation delay for this exact file, so the
        // shadow player accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(ring))), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the app makes is collected; the last one is taken as the alarm's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        RunningPool.getInstance().setTime(app, "9,9,9");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.findViewById(R.id.item_tv_time).performClick();
        // "9,9,9" shows as hours, minutes and seconds with two digits each.
        assertEquals("09h 09min 09s", text(main, R.id.main_record_params));
        RunningPool.getInstance().setTime(main, "0,0,3");
        // The broadcast plus idle makes the receiver run and redraw the label; "0,0,3" then shows
        // without an hour part.
        main.sendBroadcast(new Intent("com.evsavo.project.TIME_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00min 03s", text(main, R.id.main_record_params));
        View start = main.findViewById(R.id.main_start_time_btn);
        start.performClick();
        runUntil("2 s remaining", 5, () -> text(main, R.id.main_cur_time).equals("Remaining 00:02"));
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start", text(main, R.id.main_start_time_btn));
        // Stopping at 2 s left brings the display back to the full 3 s, so stop resets the run.
        assertEquals("Remaining 00:03", text(main, R.id.main_cur_time));
        start.performClick();
        assertEquals("Stop", text(main, R.id.main_start_time_btn));
        runUntil("the alarm page", 5, () -> shadowOf(main).peekNextStartedActivity() != null);
        run(0.5);

        // The main screen is paused before the alarm page is built, and the null check shows only
        // one page was asked for.
        controller.pause();
        TaskCompletedActivity alarm = next(main, TaskCompletedActivity.class);
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(State.STARTED, players.get(players.size() - 1).getState());
        alarm.findViewById(R.id.task_completed_stop_btn).performClick();
        assertTrue(alarm.isFinishing());
        assertEquals(State.END, players.get(players.size() - 1).getState());
        // While paused the main screen still says Stop; only after resume and idle does it show
        // Start.
        assertEquals("Stop", text(main, R.id.main_start_time_btn));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start", text(main, R.id.main_start_time_btn));
    }

    /** A saved ringtone whose file is gone rings nothing, and the page still stops */
    @Test
    public void alarmPageWithAMissingRingtone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String ring = "/sdcard/Ringtones/Gone.ogg";
        RunningPool.getInstance().setRingInfo(app, new RingInfo("1", "Gone", ring));
        // setDataSource on this path throws, so the page has nothing to play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(new File(ring))), new IOException("gone"));
        TaskCompletedActivity alarm = Robolectric.buildActivity(TaskCompletedActivity.class).setup().get();
        alarm.findViewById(R.id.task_completed_stop_btn).performClick();
        assertTrue(alarm.isFinishing());
    }
}
