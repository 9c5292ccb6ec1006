/*
 * Builds the thermometer's ASCII text commands and passes each one to BLEManager. A command is
 * either written once with a single reply expected, or registered as a standing watch on pushed
 * data. Each command is wrapped in an action whose first two characters route the device's replies
 * back to it. start registers the TP watch before it writes ST, so the watch is in place before
 * the device begins pushing readings.
 */
package com.zalvelio.bbq.ble;

import com.zalvelio.bbq.ble.action.IDataAction;
import com.zalvelio.bbq.ble.action.entity.TempHolder;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;

import java.nio.charset.StandardCharsets;

/**
 * 温度计的指令. 都是ASCII文本, 逗号分隔, 前两个字符是 action:
 * <pre>
 * ST,&lt;C|F&gt;,&lt;通道1-3&gt;,&lt;报警温度&gt;   设置单位和该通道的报警温度, 开始每秒推送读数; 回复一条读数 ST,...
 * AL,&lt;通道1-3&gt;,&lt;报警温度&gt;          设置该通道的报警温度; 回复 AL,OK
 * UN,&lt;C|F&gt;,&lt;报警温度&gt;             设置单位和当前通道的报警温度; 回复 UN,OK
 * 推送的读数: TP,&lt;C|F&gt;,&lt;探针1&gt;,&lt;探针2&gt;,&lt;探针3&gt;   整数, 探针故障为 LLL
 * </pre>
 */
public class BluetoothLERequest {

	/**
	 * This is the text the device sends for a faulty probe. temp() maps it to
	 * TempHolder.PROBE_FAULT instead of parsing it.
	 */
	private static final String PROBE_FAULT = "LLL";

	/**
	 * 设置单位和报警温度, 并接收之后的每一条读数
	 */
	public static void start(boolean isC, int alert, boolean isChannel2, boolean isChannel3,
			OnBleRequestCallback<TempHolder> cb){
		sendTemp(cb);
		initDeviceSet(isC, alert, isChannel2, isChannel3, cb);
	}

	/**
	 * 接收设备推送的读数
	 */
	public static void sendTemp(OnBleRequestCallback<TempHolder> cb){
		BLEManager.getInstance().regToWatch(new TempAction("TP", true, cb));
	}

	public static void alertSet(int temp, boolean isChannel2, boolean isChannel3, OnBleRequestCallback<Boolean> cb){
		// For example, alertSet(75, false, true, cb) writes "AL,3,75".
		BLEManager.getInstance().writeToWatch(new SetAction("AL," + channel(isChannel2, isChannel3) + "," + temp, cb));
	}

	public static void changeUnit(boolean isC, int alert, OnBleRequestCallback<Boolean> cb){
		// This command carries no channel field. For example, changeUnit(false, 160, cb) writes
		// "UN,F,160".
		BLEManager.getInstance().writeToWatch(new SetAction("UN," + unit(isC) + "," + alert, cb));
	}

	/**
	 * 设置单位和报警温度, 回调设备回复的读数
	 */
	public static void initDeviceSet(boolean isC, int alert, boolean isChannel2, boolean isChannel3,
			OnBleRequestCallback<TempHolder> cb){
		// isRevice is false, so the action handles one reply and is then done. For example, (true,
		// 70, false, false) writes "ST,C,1,70".
		BLEManager.getInstance().writeToWatch(new TempAction(
				"ST," + unit(isC) + "," + channel(isChannel2, isChannel3) + "," + alert, false, cb));
	}

	private static String unit(boolean isC){
		return isC ? "C" : "F";
	}

	private static int channel(boolean isChannel2, boolean isChannel3){
		// Channel 2 wins when both flags are true. When neither flag is set, the channel is 1.
		if(isChannel2){
			return 2;
		}
		return isChannel3 ? 3 : 1;
	}

	private static abstract class TextAction<T> extends IDataAction<T> {

		private String command;

		TextAction(String command, OnBleRequestCallback<T> cb){
			super(cb);
			this.command = command;
		}

		@Override
		public String action() {
			// This takes the first two characters, such as "ST" from "ST,C,1,70". Every command
			// built in this class starts with two letters and a comma.
			return command.substring(0, 2);
		}

		@Override
		public byte[] onBodyData() {
			return command.getBytes(StandardCharsets.US_ASCII);
		}
	}

	/** 回复 XX,OK */
	private static class SetAction extends TextAction<Boolean> {

		SetAction(String command, OnBleRequestCallback<Boolean> cb){
			super(command, cb);
		}

		@Override
		protected Boolean parse(byte[] data) {
			// The reply must match exactly, such as "AL,OK" for an AL command. Anything else,
			// including extra bytes, returns null, which IDataAction reports as code -1.
			return (action() + ",OK").equals(new String(data, StandardCharsets.US_ASCII)) ? Boolean.TRUE : null;
		}
	}

	/** 回复一条读数 XX,&lt;C|F&gt;,t1,t2,t3 */
	private static class TempAction extends TextAction<TempHolder> {

		/**
		 * This is true only for the TP watch, which keeps receiving every pushed reading.
		 */
		private boolean isRevice;

		TempAction(String command, boolean isRevice, OnBleRequestCallback<TempHolder> cb){
			super(command, cb);
			this.isRevice = isRevice;
		}

		@Override
		public boolean isRevice() {
			return isRevice;
		}

		@Override
		protected TempHolder parse(byte[] data) {
			String[] items = new String(data, StandardCharsets.US_ASCII).split(",");
			// For example, "TP,C,65,LLL,72" splits into five items with unit C and gives
			// TempHolder(65, PROBE_FAULT, 72, "C"). A trailing comma, as in "TP,C,65,70,", gives
			// four items because split drops trailing empty strings, so the result is null.
			if(items.length != 5 || !("C".equals(items[1]) || "F".equals(items[1]))){
				return null;
			}
			try {
				return new TempHolder(temp(items[2]), temp(items[3]), temp(items[4]), items[1]);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		private int temp(String value){
			return PROBE_FAULT.equals(value) ? TempHolder.PROBE_FAULT : Integer.parseInt(value);
		}
	}
}
