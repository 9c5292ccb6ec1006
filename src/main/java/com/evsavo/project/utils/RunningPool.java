/*
 * Keeps the app's current settings in one shared instance: for each of three channels a
 * temperature, a duration stored as an "h,m,s" string and a RecordInfo, plus the temperature unit,
 * the chosen ringtone and two on/off flags. Most getters fill a cached field from SharedPrefUtils
 * when it is empty or zero, and setters write the field and the preference together. RecordInfo
 * values live only in memory. initRingtone picks a default ringtone when none is stored, and
 * startPlayRing and stopPlayRing play it on the alarm stream, holding at most one Ringtone.
 */
package com.evsavo.project.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.bean.RingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RunningPool {

    /**
     * Cached unit; empty or null means not yet loaded, and getTemUnix then reads it with "C" as
     * the default.
     */
    private String temUnix;
    private String time;
    private Ringtone mRingtone;
    private RingInfo ringInfo;
    private String hourUnit;
    private String minuteUnit;
    private String secondUnit;
    private int temperature;
    /**
     * Held in memory only, with no preference behind it, so it is null again in a new process.
     */
    private RecordInfo recordInfo;
    private static RunningPool instance;

    private int temperatureChannel2;
    private String timeChannel2;
    private RecordInfo recordInfoChannel2;
    /**
     * These two only mirror the last read or write; their getters reread the preference on every
     * call.
     */
    private boolean isFaceBookEnable;
    private boolean isTwitterEnable;

    private int temperatureChannel3;
    private String timeChannel3;
    private RecordInfo recordInfoChannel3;

    private RunningPool() {

    }

    /**
     * Built on first call and reused for the life of the process.
     */
    public static RunningPool getInstance() {
        if (instance == null) {
            instance = new RunningPool();
        }
        return instance;
    }

    public String getTemUnix(Context context) {
        if (TextUtils.isEmpty(temUnix)) {
            temUnix = SharedPrefUtils.getStringPreference(context, "KEY_TEMPERATURE_UNIT", "C");
        }
        return temUnix;
    }

    public void setTemUnix(Context context, String temUnix) {
        this.temUnix = temUnix;
        SharedPrefUtils.setEntryPreference(context, "KEY_TEMPERATURE_UNIT", temUnix);
    }


    public void setRecordInfo(RecordInfo recordInfo) {
        this.recordInfo = recordInfo;
    }

    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    public int getTemperature(Context context) {
        // Zero counts as not loaded, so a stored 0 is read again on each call; with no stored
        // value the result is 30.
        if (temperature == 0) {
            temperature = SharedPrefUtils.getIntPreference(context, "KEY_CUR_TEMPERATURE", 30);
        }
        return temperature;
    }

    public void setTemperature(Context c, int temperature) {
        this.temperature = temperature;
        // The cap applies only to the stored value: after setTemperature(c, 350) the field holds
        // 350 and the preference 300, so this process sees 350 until a new process reads 300 back.
        if (temperature > 300) temperature = 300;
        SharedPrefUtils.setEntryPreference(c, "KEY_CUR_TEMPERATURE", temperature);
        Log.v("bbq", "保存完成");
    }

    public String getTime(Context context) {
        // The default "0,0,0" means a zero duration; an empty stored string is read again on each
        // call.
        if (TextUtils.isEmpty(time)) {
            time = SharedPrefUtils.getStringPreference(context, "KEY_CUR_TIME", "0,0,0");
        }
        return time;
    }

    public String getTimeToString(Context context) {
        time = getTime(context);
        // Expects hours, minutes and seconds; a string with fewer than three parts throws
        // ArrayIndexOutOfBoundsException below.
        String[] times = time.split(",");
        // Unit words are loaded once and shared by all three channels, so they keep the language
        // of the first context used.
        if (TextUtils.isEmpty(hourUnit)) {
            hourUnit = context.getString(R.string.set_time_hour);
        }
        if (TextUtils.isEmpty(minuteUnit)) {
            minuteUnit = context.getString(R.string.set_time_minute);
        }
        if (TextUtils.isEmpty(secondUnit)) {
            secondUnit = context.getString(R.string.set_time_second);
        }
        // For "1,5,30" each of 1, 5 and 30 goes through stringFill with width 2 and fill "0", and
        // the results are joined with the hour, minute and second units, space separated.
        String str = StringUtils.stringFill(times[0], 2, "0", true) + " " + hourUnit + " " + StringUtils.stringFill(times[1], 2, "0", true) + " " + minuteUnit + " " + StringUtils.stringFill(times[2], 2, "0", true) + " " + secondUnit;

        return str;
    }

    public long getTimeToSecond(Context context) {
        time = getTime(context);
        String[] times = time.split(",");
        // Example: "1,30,5" gives 1*3600 + 30*60 + 5 = 5405 seconds; a non-numeric part throws
        // NumberFormatException. The products are computed in int before widening to long.
        long timeSecond = Integer.valueOf(times[0]) * 60 * 60 + Integer.valueOf(times[1]) * 60 + Integer.valueOf(times[2]);
        return timeSecond;
    }

    public void setTime(Context context, String time) {
        this.time = time;
        // The string is stored as given; nothing checks the "h,m,s" form that the parsers above
        // rely on.
        SharedPrefUtils.setEntryPreference(context, "KEY_CUR_TIME", time);
    }

    public void setRecordInfoChannel2(RecordInfo recordInfo) {
        this.recordInfoChannel2 = recordInfo;
    }

    public RecordInfo getRecordInfoChannel2() {
        return recordInfoChannel2;
    }

    public int getTemperatureChannel2(Context context) {
        // Channel 2 repeats channel 1's logic with its own preference keys, including the
        // zero-means-unloaded rule and the default of 30.
        if (temperatureChannel2 == 0) {
            temperatureChannel2 = SharedPrefUtils.getIntPreference(context, "KEY_CUR_TEMPERATURE_CHANNEL2", 30);
        }
        return temperatureChannel2;
    }

    public void setTemperatureChannel2(Context c, int temperature) {
        this.temperatureChannel2 = temperature;
        // As on channel 1, only the stored value is capped at 300; the field keeps the value
        // passed in.
        if (temperature > 300) temperature = 300;
        SharedPrefUtils.setEntryPreference(c, "KEY_CUR_TEMPERATURE_CHANNEL2", temperature);
        Log.v("bbq", "保存完成");
    }

    public String getTimeChannel2(Context context) {
        if (TextUtils.isEmpty(timeChannel2)) {
            timeChannel2 = SharedPrefUtils.getStringPreference(context, "KEY_CUR_TIME_CHANNEL2", "0,0,0");
        }
        return timeChannel2;
    }

    public String getTimeToStringChannel2(Context context) {
        timeChannel2 = getTimeChannel2(context);
        String[] times = timeChannel2.split(",");
        if (TextUtils.isEmpty(hourUnit)) {
            hourUnit = context.getString(R.string.set_time_hour);
        }
        if (TextUtils.isEmpty(minuteUnit)) {
            minuteUnit = context.getString(R.string.set_time_minute);
        }
        if (TextUtils.isEmpty(secondUnit)) {
            secondUnit = context.getString(R.string.set_time_second);
        }
        String str = StringUtils.stringFill(times[0], 2, "0", true) + " " + hourUnit + " " + StringUtils.stringFill(times[1], 2, "0", true) + " " + minuteUnit + " " + StringUtils.stringFill(times[2], 2, "0", true) + " " + secondUnit;

        return str;
    }

    /**
     * Same conversion as getTimeToSecond, for example "0,2,0" gives 120.
     */
    public long getTimeToSecondChannel2(Context context) {
        timeChannel2 = getTimeChannel2(context);
        String[] times = timeChannel2.split(",");
        long timeSecond = Integer.valueOf(times[0]) * 60 * 60 + Integer.valueOf(times[1]) * 60 + Integer.valueOf(times[2]);
        return timeSecond;
    }

    public void setTimeChannel2(Context context, String time) {
        this.timeChannel2 = time;
        SharedPrefUtils.setEntryPreference(context, "KEY_CUR_TIME_CHANNEL2", time);
    }


    /**
     * Stored as "id,name,data": the id ends at the first comma and the file path starts after the
     * last one, so a name may contain commas; fewer than three parts throws.
     */
    public RingInfo getRingInfo(Context context) {
        // Loaded once: after the first non-empty read the cached RingInfo is returned without
        // touching preferences; while nothing is stored, each call reads again and returns null.
        if (ringInfo == null) {
            String str = SharedPrefUtils.getStringPreference(context, "KEY_CURRENT_RING_ID", null);
            if (!TextUtils.isEmpty(str)) {
                ringInfo = new RingInfo(str.substring(0, str.indexOf(",")), str.substring(str.indexOf(",") + 1, str.lastIndexOf(",")), str.substring(str.lastIndexOf(",") + 1));
            }
        }
        return ringInfo;
    }

    public void setRingInfo(Context context, RingInfo ringInfo) {
        this.ringInfo = ringInfo;
        // Written in the form getRingInfo parses, so the id and path must contain no commas to
        // read back unchanged, since the parse cuts at the first and last comma; ringInfo must not
        // be null.
        SharedPrefUtils.setEntryPreference(context, "KEY_CURRENT_RING_ID", ringInfo.getId() + "," + ringInfo.getName() + "," + ringInfo.getData());
    }

    public void stopPlayRing() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
    }

    public void startPlayRing(Context context) {
        RingInfo ringInfo = getRingInfo(context);
        if (ringInfo == null) return;
        // Stops any ring already playing first, so at most one Ringtone is held.
        stopPlayRing();
        // getRingtone returns null when the file cannot be opened: nothing is played then.
        mRingtone = RingtoneManager.getRingtone(context, Uri.fromFile(new File(ringInfo.getData())));
        if (mRingtone == null) return;
        mRingtone.setStreamType(AudioManager.STREAM_ALARM);
        mRingtone.play();
    }

    public void initRingtone(final Context context) {
        // Does nothing when a ring is already chosen, so an existing choice is not replaced by the
        // default.
        if (RunningPool.getInstance().getRingInfo(context) != null) return;

        new AsyncTask<Void, Void, List<RingInfo>>() {
            @Override
            protected List<RingInfo> doInBackground(Void... voids) {
                List<RingInfo> results = new ArrayList<>();
                // Queries the device's internal audio for rows flagged as ringtones (IS_RINGTONE
                // not 0), lowest id first, reading id, title and file path in the order the
                // RingInfo constructor takes them.
                Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
                String selection = MediaStore.Audio.Media.IS_RINGTONE + " != ?";
                String[] selectionArgs = {"0"};
                String sortOrder = MediaStore.Audio.Media._ID + " asc";
                Cursor cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
                // A null cursor yields an empty list, which onPostExecute treats as nothing to
                // choose.
                if (cursor == null) return results;
                while (cursor.moveToNext()) {
                    RingInfo ringInfo = new RingInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    results.add(ringInfo);
                }
                cursor.close();
                return results;
            }

            @Override
            protected void onPostExecute(List<RingInfo> rings) {
                // Runs on the main thread after the query; the check is repeated because a ring
                // may have been set while the query ran. The lowest-id ringtone becomes the
                // default.
                if (RunningPool.getInstance().getRingInfo(context) == null && !rings.isEmpty()) {
                    RunningPool.getInstance().setRingInfo(context, rings.get(0));
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public boolean isFaceBookEnable(Context context) {
        // Reread from preferences on every call, defaulting to true when never set.
        isFaceBookEnable = SharedPrefUtils.getBooleanPreference(context, "KEY_FACEBOOK_ENABLE", true);
        return isFaceBookEnable;
    }

    public void setFaceBookEnable(Context c, boolean enable) {
        this.isFaceBookEnable = enable;
        SharedPrefUtils.setEntryPreference(c, "KEY_FACEBOOK_ENABLE", enable);
    }


    public boolean isTwitterEnable(Context context) {
        // Same as above: reread on every call, true by default.
        isTwitterEnable = SharedPrefUtils.getBooleanPreference(context, "KEY_TWITTER_ENABLE", true);
        return isTwitterEnable;
    }

    public void setTwitterEnable(Context c, boolean enable) {
        this.isTwitterEnable = enable;
        SharedPrefUtils.setEntryPreference(c, "KEY_TWITTER_ENABLE", enable);
    }

    /**
     * Channel 3 repeats the channel 1 conversion with its own preference key.
     */
    public long getTimeToSecondChannel3(Context context) {
        timeChannel3 = getTimeChannel3(context);
        String[] times = timeChannel3.split(",");
        long timeSecond = Integer.valueOf(times[0]) * 60 * 60 + Integer.valueOf(times[1]) * 60 + Integer.valueOf(times[2]);
        return timeSecond;
    }

    public String getTimeChannel3(Context context) {
        if (TextUtils.isEmpty(timeChannel3)) {
            timeChannel3 = SharedPrefUtils.getStringPreference(context, "KEY_CUR_TIME_CHANNEL3", "0,0,0");
        }
        return timeChannel3;
    }

    public void setTimeChannel3(Context context, String time3) {
        this.timeChannel3 = time3;
        SharedPrefUtils.setEntryPreference(context, "KEY_CUR_TIME_CHANNEL3", time3);
    }

    public String getTimeToStringChannel3(Context context) {
        timeChannel3 = getTimeChannel3(context);
        String[] times = timeChannel3.split(",");
        if (TextUtils.isEmpty(hourUnit)) {
            hourUnit = context.getString(R.string.set_time_hour);
        }
        if (TextUtils.isEmpty(minuteUnit)) {
            minuteUnit = context.getString(R.string.set_time_minute);
        }
        if (TextUtils.isEmpty(secondUnit)) {
            secondUnit = context.getString(R.string.set_time_second);
        }
        String str = StringUtils.stringFill(times[0], 2, "0", true) + " " + hourUnit + " " + StringUtils.stringFill(times[1], 2, "0", true) + " " + minuteUnit + " " + StringUtils.stringFill(times[2], 2, "0", true) + " " + secondUnit;

        return str;
    }


    public void setRecordInfoChannel3(RecordInfo recordInfoChannel3) {
        this.recordInfoChannel3 = recordInfoChannel3;
    }

    public RecordInfo getRecordInfoChannel3() {
        return recordInfoChannel3;
    }

    public void setTemperatureChannel3(Context c, int temperature) {
        this.temperatureChannel3 = temperature;
        // Only the stored value is capped at 300, as on the other channels.
        if (temperature > 300) temperature = 300;
        SharedPrefUtils.setEntryPreference(c, "KEY_CUR_TEMPERATURE_CHANNEL3", temperature);
        Log.v("bbq", "保存完成____devone add");
    }

    public int getTemperatureChannel3(Context context) {
        // Zero again means not loaded; the default is 30.
        if (temperatureChannel3 == 0) {
            temperatureChannel3 = SharedPrefUtils.getIntPreference(context, "KEY_CUR_TEMPERATURE_CHANNEL3", 30);
        }
        return temperatureChannel3;
    }
}
