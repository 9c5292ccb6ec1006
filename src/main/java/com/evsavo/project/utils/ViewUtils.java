/*
 * Builds action-bar text views, posts notifications whose sound is the chosen ring or the first
 * internal ringtone, converts between dp and px using the display density, reads the screen size,
 * plays a fixed ringtone, and shrinks a GradientTextView's text until it fits its width.
 */
package com.evsavo.project.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.ui.view.GradientTextView;

import java.io.IOException;
import java.util.Random;

public class ViewUtils {
	
	public final static float TEXT_SIZE_18 = 18f;
	public final static float TEXT_SIZE_20 = 20f;
	public final static float TEXT_SIZE_23 = 23f;
	public final static float TEXT_SIZE_25 = 25f;
	
	/**
	 * Side action-bar label: 20sp, centred, in the action-bar text colour. The middle label
	 * differs only in being 23sp and fake bold.
	 */
	public static TextView getActionBarBothSidesTextView(Context context,int stringId){
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(context.getResources().getColor(R.color.color_actionbar_text));
		tv.setText(stringId);
		
		return tv;
	}
	
	public static TextView getActionBarMiddleTextView(Context context,int stringId){
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		tv.setGravity(Gravity.CENTER);
		tv.getPaint().setFakeBoldText(true);
		tv.setTextColor(context.getResources().getColor(R.color.color_actionbar_text));
		tv.setText(stringId);
		
		return tv;
	}

	/**
	 * Posts a notification and returns its ID, a random number from 0 to 99, so the caller can
	 * update or cancel it. Two calls that draw the same ID make the second notification replace
	 * the first.
	 */
	public static int showNotification(Context context, String title, String content, String ticker, PendingIntent ptIntent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Random random = new Random();
		int notificationId = random.nextInt(100);
		Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(content).build();

		// When RunningPool holds a ring, its getData string is parsed as the sound URI.
		RingInfo ringInfo = RunningPool.getInstance().getRingInfo(context);
		Uri alert = null;
		if(ringInfo != null) {
			alert = Uri.parse(ringInfo.getData());
		}else {
			// no ring chosen: fall back to the first internal ringtone
			Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns.DATA }, MediaStore.Audio.Media.IS_RINGTONE + " != ?", new String[] { "0" }, MediaStore.Audio.Media._ID + " asc");
			if (cursor != null) {
				// no rows: no sound, as without a cursor
				String data = cursor.moveToFirst() ? cursor.getString(0) : "";
				cursor.close();
				Log.d("bbq", "data:" + data);
				alert = Uri.parse(data);
			}else {
				alert = Uri.parse("");
			}
		}
		
		// These fields are set on the built notification object before notify, so they apply to
		// this posting.
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = ticker;
		notification.sound = alert;
		notificationManager.notify(notificationId, notification);
		
		return notificationId;
	}
	
	/**
	 * Adding 0.5 before the cast rounds positive values to the nearest int: 25 px at density 2.0
	 * gives 12.5 + 0.5 = 13.
	 */
	public static int px2dip(Context context, float pxValue) {  
        final float scale =context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
	}
	
	/**
	 * Same rounding: 10 dp at density 1.5 gives 15.5, which the cast turns into 15.
	 */
	public static int dip2px(Context context, float dipValue) {  
        final float scale =context.getResources().getDisplayMetrics().density;  
        return (int) (dipValue * scale + 0.5f);  
	} 
	
	public static int getScreenWidth(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Resets the player and points it at a fixed system ringtone file. Playback starts in the
	 * onPrepared callback, so it begins only once the caller has prepared the player. A null
	 * player does nothing.
	 */
	public static void startRing(Context context,final MediaPlayer mediaPlayer) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		if(null != mediaPlayer){
			mediaPlayer.reset();
			mediaPlayer.setDataSource("file:///system/media/audio/ringtones/Ethereal.ogg");
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();						
					}
				});
		}
	}
	
	public static void setPaintAutoSize(GradientTextView tv, String text){
		float wordWidth = tv.getPaint().measureText(text);
		// A max width of -1 is treated as no limit; padding is then subtracted so that only the
		// content width counts.
		int maxWidth = (tv.getMaxWidth() == -1) ? Integer.MAX_VALUE : tv.getMaxWidth();
		maxWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
		
		// shrink both paints one step at a time until the text fits
		while(wordWidth > maxWidth){
			tv.getPaint().setTextSize(tv.getPaint().getTextSize() - 1);
			// The gradient paint copies the main paint's size at each step, so both draw the text
			// at the same size.
			tv.getGradienttPaint().setTextSize(tv.getPaint().getTextSize());
			wordWidth = tv.getPaint().measureText(text);
		}

		tv.setText(text);
	}
}
