/*
 * A stand-in thermometer that replaces the radio. BluetoothClient talks to it; tests and the
 * example drive it through the public static methods.
 *
 * One device, NAME at ADDRESS, found by a search while it is powered. It takes writes only on
 * WRITE of SERVICE and answers on NOTIFY, in ASCII text, comma separated:
 *   ST,<C|F>,<channel 1-3>,<alert>  sets unit and that channel's alert, selects the channel and
 *                                   starts pushing; answers with a reading ST,<C|F>,<t1>,<t2>,<t3>
 *   AL,<channel 1-3>,<alert>        sets that channel's alert and selects it; answers AL,OK
 *   UN,<C|F>,<alert>                sets the unit (alerts are converted) and the selected
 *                                   channel's alert; answers UN,OK
 * Once started it pushes TP,<C|F>,<t1>,<t2>,<t3> every second: whole degrees in the set unit,
 * LLL for an unplugged probe. After each push the plugged probes warm up by WARM_UP_PER_SECOND
 * up to MAX_TEMP (degrees Celsius).
 *
 * Everything runs on a Handler of the main looper, so under Robolectric's paused looper
 * ShadowLooper.idleFor moves it on; calls from other threads are posted there.
 */
package com.inuker.bluetooth.library;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StandInThermometer {

	public static final String NAME = "EMAX Smart BBQ";
	public static final String ADDRESS = "88:6B:0F:A1:32:07";

	public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	public static final float AMBIENT = 22f;
	public static final float WARM_UP_PER_SECOND = 1f;
	public static final float MAX_TEMP = 300f;

	/** time from the start of a search until the device is found, and to connect */
	private static final int FOUND_DELAY = 800;
	private static final int CONNECT_DELAY = 300;

	private static final Object SEARCH_TOKEN = new Object();

	private static Handler sHandler;

	private static boolean powered;
	private static boolean connected;
	private static boolean started;
	private static BleNotifyResponse subscriber;
	private static BleConnectStatusListener statusListener;

	private static String unit;
	private static int channel;
	private static final int[] alerts = new int[3];
	private static final float[] probes = new float[3];
	private static final boolean[] plugged = new boolean[3];

	static {
		reset();
	}

	// ---------------- for tests and the example (main thread) ----------------

	/**
	 * Powered, not connected, not pushing; unit C, channel 1, alerts 0, all three probes plugged
	 * at AMBIENT. Pending callbacks are dropped.
	 */
	public static void reset(){
		handler().removeCallbacksAndMessages(null);
		powered = true;
		connected = false;
		started = false;
		subscriber = null;
		statusListener = null;
		unit = "C";
		channel = 1;
		for (int i = 0; i < 3; i++) {
			alerts[i] = 0;
			probes[i] = AMBIENT;
			plugged[i] = true;
		}
	}

	/** Plugs the probe of channel 1-3 in, at celsius. */
	public static void setProbeTemperature(int channel, float celsius){
		probes[channel - 1] = celsius;
		plugged[channel - 1] = true;
	}

	/** The probe of channel 1-3 reads LLL until setProbeTemperature. */
	public static void unplugProbe(int channel){
		plugged[channel - 1] = false;
	}

	/** Powered off, the link is lost and searches do not find the device. */
	public static void setPowered(boolean on){
		powered = on;
		if(!on){
			drop();
		}
	}

	/** "C" or "F" */
	public static String getUnit(){
		return unit;
	}

	/** The alert of channel 1-3, in the unit of getUnit(). */
	public static int getAlert(int channel){
		return alerts[channel - 1];
	}

	// ---------------- radio side, for BluetoothClient ----------------

	static void search(final int duration, final SearchResponse response){
		post(new Runnable() {
			@Override
			public void run() {
				handler().removeCallbacksAndMessages(SEARCH_TOKEN);
				response.onSearchStarted();
				later(new Runnable() {
					@Override
					public void run() {
						if(powered){
							response.onDeviceFounded(new SearchResult(NAME, ADDRESS));
						}
					}
				}, SEARCH_TOKEN, FOUND_DELAY);
				later(new Runnable() {
					@Override
					public void run() {
						response.onSearchStopped();
					}
				}, SEARCH_TOKEN, duration);
			}
		});
	}

	static void stopSearch(){
		post(new Runnable() {
			@Override
			public void run() {
				handler().removeCallbacksAndMessages(SEARCH_TOKEN);
			}
		});
	}

	static void connect(final String mac, final BleConnectResponse response){
		later(new Runnable() {
			@Override
			public void run() {
				if(!powered || !ADDRESS.equals(mac)){
					response.onResponse(Constants.REQUEST_FAILED);
					return;
				}
				connected = true;
				response.onResponse(Constants.REQUEST_SUCCESS);
				if(statusListener != null){
					statusListener.onConnectStatusChanged(ADDRESS, Constants.STATUS_CONNECTED);
				}
			}
		}, null, CONNECT_DELAY);
	}

	static void disconnect(final String mac){
		post(new Runnable() {
			@Override
			public void run() {
				if(ADDRESS.equals(mac)){
					drop();
				}
			}
		});
	}

	static void registerConnectStatusListener(final String mac, final BleConnectStatusListener listener){
		post(new Runnable() {
			@Override
			public void run() {
				if(ADDRESS.equals(mac)){
					statusListener = listener;
				}
			}
		});
	}

	static void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response){
		post(new Runnable() {
			@Override
			public void run() {
				if(connected && ADDRESS.equals(mac) && SERVICE.equals(service) && NOTIFY.equals(character)){
					subscriber = response;
					response.onResponse(Constants.REQUEST_SUCCESS);
				}else{
					response.onResponse(Constants.REQUEST_FAILED);
				}
			}
		});
	}

	static void write(final String mac, final UUID service, final UUID character, byte[] value, final BleWriteResponse response){
		final String command = new String(value, StandardCharsets.US_ASCII);
		post(new Runnable() {
			@Override
			public void run() {
				if(connected && ADDRESS.equals(mac) && SERVICE.equals(service) && WRITE.equals(character)){
					response.onResponse(Constants.REQUEST_SUCCESS);
					onCommand(command);
				}else{
					response.onResponse(Constants.REQUEST_FAILED);
				}
			}
		});
	}

	// ---------------- the device ----------------

	private static void onCommand(String command){
		String[] items = command.split(",");
		try {
			if("ST".equals(items[0]) && items.length == 4 && isUnit(items[1])){
				unit = items[1];
				channel = channel(items[2]);
				alerts[channel - 1] = Integer.parseInt(items[3]);
				started = true;
				handler().removeCallbacks(TICK);
				later(TICK, null, 1000);
				send("ST," + reading());
			}else if("AL".equals(items[0]) && items.length == 3){
				channel = channel(items[1]);
				alerts[channel - 1] = Integer.parseInt(items[2]);
				send("AL,OK");
			}else if("UN".equals(items[0]) && items.length == 3 && isUnit(items[1])){
				int alert = Integer.parseInt(items[2]);
				if(!unit.equals(items[1])){
					unit = items[1];
					for (int i = 0; i < 3; i++) {
						alerts[i] = "F".equals(unit) ? Math.round(alerts[i] * 9f / 5f + 32) : Math.round((alerts[i] - 32) * 5f / 9f);
					}
				}
				alerts[channel - 1] = alert;
				send("UN,OK");
			}
		} catch (IllegalArgumentException e) {
			// not a command of this device: no answer
		}
	}

	private static final Runnable TICK = new Runnable() {
		@Override
		public void run() {
			if(!connected || !started){
				return;
			}
			send("TP," + reading());
			for (int i = 0; i < 3; i++) {
				probes[i] = Math.min(MAX_TEMP, probes[i] + WARM_UP_PER_SECOND);
			}
			later(TICK, null, 1000);
		}
	};

	private static boolean isUnit(String value){
		return "C".equals(value) || "F".equals(value);
	}

	private static int channel(String value){
		int ch = Integer.parseInt(value);
		if(ch < 1 || ch > 3){
			throw new IllegalArgumentException("channel " + ch);
		}
		return ch;
	}

	/** <C|F>,<t1>,<t2>,<t3> */
	private static String reading(){
		StringBuilder sb = new StringBuilder(unit);
		for (int i = 0; i < 3; i++) {
			sb.append(',');
			if(!plugged[i]){
				sb.append("LLL");
			}else{
				sb.append(Math.round("F".equals(unit) ? probes[i] * 9f / 5f + 32 : probes[i]));
			}
		}
		return sb.toString();
	}

	private static void send(String text){
		if(subscriber != null){
			subscriber.onNotify(SERVICE, NOTIFY, text.getBytes(StandardCharsets.US_ASCII));
		}
	}

	/** The link is lost: no more pushes, and the status listener hears it. */
	private static void drop(){
		if(!connected){
			return;
		}
		connected = false;
		started = false;
		subscriber = null;
		handler().removeCallbacks(TICK);
		if(statusListener != null){
			statusListener.onConnectStatusChanged(ADDRESS, Constants.STATUS_DISCONNECTED);
		}
	}

	private static synchronized Handler handler(){
		if(sHandler == null || sHandler.getLooper() != Looper.getMainLooper()){
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	private static void post(Runnable r){
		handler().post(r);
	}

	private static void later(Runnable r, Object token, long delay){
		handler().postAtTime(r, token, SystemClock.uptimeMillis() + delay);
	}
}
