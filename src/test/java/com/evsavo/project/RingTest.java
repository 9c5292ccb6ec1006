/*
 * Checks the alarm ringtone: which system sounds the ring page lists, that picking one plays it
 * and keeps it as the choice, and that playback stops once the page is left. The ringtones come
 * from rows inserted into the media store, a MediaPlayer create listener captures the player the
 * app builds, and the home and ring activities are driven through their lifecycles by hand. A
 * second test posts a notification with no ring chosen.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The alarm ringtone, from the system's media store (Robolectric's own fake of it) */
public class RingTest extends AppTest {

    @Test
    public void picksAndPlaysARingtone() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Three sounds, of which only Beep is not flagged as a ringtone.
        for (String sound : new String[] {"Oxygen", "Beep", "Argon"}) {
            ContentValues values = new ContentValues();
            values.put("title", sound);
            values.put("_display_name", sound + ".ogg");
            values.put("is_ringtone", !sound.equals("Beep"));
            main.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
        }
        // A non-zero alarm volume before any sound is picked.
        main.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Gives every data source empty media info, so any player the app prepares can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player the app creates, so its playing state can be checked after the page
        // closes.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        main.onMenuSelect(R.id.menu_set);
        run(0.5);
        main.findViewById(R.id.set_ring_item).performClick();
        // Builds the ring page from the intent the settings row started.
        ActivityController<ItemActivity> ring = Robolectric.buildActivity(ItemActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Home is paused and stopped, as it would be behind the ring page.
        home.pause().stop();
        ListView list = ring.get().findViewById(R.id.set_ring_list);
        runUntil("the ringtones", 5, () -> list.getAdapter() != null);
        // Beep is left out, so only Oxygen and Argon are listed.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        // Item 1 is Argon, and the choice is saved in RunningPool.
        assertEquals("Argon", RunningPool.getInstance().getRingInfo(main).getName());
        // Picking a sound also starts playing it.
        assertTrue(player[0].isPlaying());

        ring.pause().stop().destroy();
        home.restart().resume();
        run(0.5);
        // Leaving the ring page and coming back home stops playback.
        assertFalse(player[0].isPlaying());
        // The settings row now shows the chosen sound's name.
        assertEquals("Argon", text(main, R.id.set_ring_text));
    }

    /** with no ring chosen and no system ringtone, the notification is shown without a sound */
    @Test
    public void notificationWithoutAnyRingtone() {
        Context app = RuntimeEnvironment.getApplication();
        // Posts a notification in a fresh application, with no ring chosen and no ringtones in the
        // media store.
        ViewUtils.showNotification(app, "BBQ", "Done", "Done", null);
        assertEquals(Uri.parse(""), shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).sound);
    }
}
