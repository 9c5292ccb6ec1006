package com.evsavo.project.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;

import java.util.ArrayList;
import java.util.List;

public class SaveUtils {
	public static void addRecord(Context context, RecordInfo info, boolean isChannel2,boolean isChannel3) {
		SharedPreferences sp = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);

		String record = scanDefaultRecord(context,isChannel2,isChannel3);

		StringBuffer bf = new StringBuffer();
		bf.append(record);
		bf.append("\u222e");
		bf.append(info.getName());
		bf.append("@");
		bf.append(info.getDefault());
		bf.append("@");
		int recordEntryIndex = 0;
		for (RecordEntry recordEntry : info.getRecordEntrys()) {
			bf.append(recordEntry.getName()).append("#-#").append(recordEntry.getTemperatureValue()).append("#-#").append(recordEntry.getInittemperatureValue()).append("#-#").append(recordEntry.getEnable());
			// The separator goes between entries only, so N entries get N-1 separators and none
			// follows the last one.
			if (recordEntryIndex != info.getRecordEntrys().size() - 1) {
				bf.append("\u00a7");
			}
			recordEntryIndex++;
		}

		Editor editor = sp.edit();
		Log.d("bbq", "档案:" + bf.toString());
		String key = null;
		// isChannel2 takes priority over isChannel3: isChannel2 selects CHANNEL2, isChannel3 alone
		// selects CHANNEL3, and neither selects the base key. The same mapping must stay identical
		// in addRecordList and scanDefaultRecord, or records are written under one key and read
		// from another.
		if(!isChannel2){
			if(isChannel3){
				key = "KEY_RECORD_CHANNEL3";
			}else {
				key = "KEY_RECORD";
			}
		}else {
			key = "KEY_RECORD_CHANNEL2";
		}
		editor.putString(key, bf.toString());
		// commit writes synchronously and blocks until the value is stored; its boolean result is
		// not checked here.
		editor.commit();
		
	}

	/**
	 * Replaces the channel's whole stored list with recordList, in the same format as addRecord.
	 * An empty list stores an empty string, so the next scanDefaultRecord call reseeds the eight
	 * defaults.
	 */
	public static void addRecordList(Context context, List<RecordInfo> recordList,boolean isChannel2,boolean isChannel3) {
		SharedPreferences sp = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);

		StringBuffer bf = new StringBuffer();
		int recordIndex = 0;
		for (RecordInfo recordInfo : recordList) {
			bf.append(recordInfo.getName());
			bf.append("@");
			bf.append(recordInfo.getDefault());
			bf.append("@");
			int recordEntryIndex = 0;
			for (RecordEntry recordEntry : recordInfo.getRecordEntrys()) {
				bf.append(recordEntry.getName()).append("#-#").append(recordEntry.getTemperatureValue()).append("#-#").append(recordEntry.getInittemperatureValue()).append("#-#").append(recordEntry.getEnable());
				if (recordEntryIndex != recordInfo.getRecordEntrys().size() - 1) {
					bf.append("\u00a7");
				}
				recordEntryIndex++;
			}
			if (recordIndex != recordList.size() - 1) {
				bf.append("\u222e");
			}

			recordIndex++;
		}

		Editor editor = sp.edit();
		Log.d("bbq", "档案:" + bf.toString());
		String key = null;
		if(!isChannel2){
			if(isChannel3){
				key = "KEY_RECORD_CHANNEL3";
			}else {
				key = "KEY_RECORD";
			}
		}else {
			key = "KEY_RECORD_CHANNEL2";
		}
		editor.putString(key, bf.toString());
		editor.commit();
	}

	/**
	 * Parses the channel's stored list into RecordInfo objects and appends them to recordList, so
	 * items already in the list are kept, not replaced. Reading goes through scanDefaultRecord, so
	 * an empty key is first filled with the defaults and those are what get parsed.
	 */
	public static void setupRecordList(Context context, List<RecordInfo> recordList,boolean isChannel2,boolean isChannel3) {

		if (recordList == null) {
			recordList = new ArrayList<RecordInfo>();
		}

		String recordsStr = scanDefaultRecord(context,isChannel2,isChannel3);
		System.out.println("recordLine:" + recordsStr);

		String[] recordLines = recordsStr.split("\u222e");
		for (String recordLine : recordLines) {
			String[] recordInfoStrs = recordLine.split("@");
			// A record needs exactly three "@" fields. One whose name contains "@" has more, and
			// one with no entries is written as "name@1@", which split trims to two parts; either
			// is skipped.
			if (recordInfoStrs.length == 3) {
				String[] entrysInfo = recordInfoStrs[2].split("\u00a7");

				RecordInfo recordInfo = new RecordInfo();
				recordInfo.setName(recordInfoStrs[0]);
				// An empty default field reads as 0; a non-numeric one throws
				// NumberFormatException and aborts the rest of the parse.
				recordInfo.setDefault(TextUtils.isEmpty(recordInfoStrs[1]) ? 0 : Integer.valueOf(recordInfoStrs[1]));

				List<RecordEntry> entrys = new ArrayList<RecordEntry>();
				for (String entryStr : entrysInfo) {
					String[] recordEntryStr = entryStr.split("#-#");
					// Entries without exactly four fields are dropped. The four ints are passed to
					// RecordEntry in the order they were written: name, temperature, initial
					// temperature, enable.
					if (recordEntryStr.length == 4) {
						RecordEntry entry = new RecordEntry(Integer.valueOf(recordEntryStr[0]), Integer.valueOf(recordEntryStr[1]), Integer.valueOf(recordEntryStr[2]),Integer.valueOf(recordEntryStr[3]));
						entrys.add(entry);
					}

				}

				recordInfo.setRecordEntrys(entrys);
				recordList.add(recordInfo);
			}

		}
	}

	/***
	 * 获取默认档案记录
	 */
	public static String scanDefaultRecord(Context context, boolean isChannel2,boolean isChannel3){
		// Returns the channel's stored list string. When the key is missing or empty, it instead
		// builds eight default records, stores them under that key and returns the same string, so
		// the result is never empty.
		SharedPreferences sp = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
		String key = null;
		if(!isChannel2){
			if(isChannel3){
				key = "KEY_RECORD_CHANNEL3";
			}else {
				key = "KEY_RECORD";
			}
		}else {
			key = "KEY_RECORD_CHANNEL2";
		}
		String recordLine = sp.getString(key, "");
		Log.i("zyhua", "SaveUtils  recordLine = " + recordLine);
		if (TextUtils.isEmpty(recordLine)) {
			// nothing stored yet: build and store the default records
			List<RecordInfo> recordList = new ArrayList<RecordInfo>();

			List<RecordEntry> beefEntrys = new ArrayList<RecordEntry>();
			// Names are stored as resource ID numbers rather than text: record names through
			// String.valueOf and entry names as ints. This is why the readers parse entry names
			// with Integer.valueOf. Every default has default value 1 and only its first entry
			// enabled.
			beefEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_fully, 77, 77, 1));
			beefEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_seven, 71, 71, 0));
			beefEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_semi, 63, 63, 0));
			beefEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_third, 60, 60, 0));
			RecordInfo beef = new RecordInfo(String.valueOf(R.string.record_setting_type_name_beef), beefEntrys, 1);

			List<RecordEntry> chickenEntrys = new ArrayList<RecordEntry>();
			chickenEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_fully, 74, 74, 1));
			RecordInfo chicken = new RecordInfo(String.valueOf(R.string.record_setting_type_name_chicken), chickenEntrys, 1);

			List<RecordEntry> calfEntrys = new ArrayList<RecordEntry>();
			calfEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_fully, 77, 77, 1));
			calfEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_seven, 71, 71, 0));
			calfEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_semi, 63, 63, 0));
			calfEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_third, 60, 60, 0));
			RecordInfo calf = new RecordInfo(String.valueOf(R.string.record_setting_type_name_calf), calfEntrys, 1);

			List<RecordEntry> turkeyEntrys = new ArrayList<RecordEntry>();
			turkeyEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_fully, 74, 74, 1));
			RecordInfo turkey = new RecordInfo(String.valueOf(R.string.record_setting_type_name_turkey), turkeyEntrys, 1);

			List<RecordEntry> lambEntrys = new ArrayList<RecordEntry>();
			lambEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_fully, 77, 77, 1));
			lambEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_seven, 71, 71, 0));
			lambEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_semi, 63, 63, 0));
			lambEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_third, 60, 60, 0));
			RecordInfo lamb = new RecordInfo(String.valueOf(R.string.record_setting_type_name_lamb), lambEntrys, 1);

			List<RecordEntry> fishEntrys = new ArrayList<RecordEntry>();
			fishEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_fully, 63, 63, 1));
			RecordInfo fish = new RecordInfo(String.valueOf(R.string.record_setting_type_name_fish), fishEntrys, 1);

			List<RecordEntry> pigEntrys = new ArrayList<RecordEntry>();
			pigEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_fully, 63, 63, 1));
			RecordInfo pig = new RecordInfo(String.valueOf(R.string.record_setting_type_name_pig), pigEntrys, 1);

			List<RecordEntry> hamburgerEntrys = new ArrayList<RecordEntry>();
			hamburgerEntrys.add(new RecordEntry(R.string.record_setting_type_cooked_fully, 63, 63, 1));
			RecordInfo hamburger = new RecordInfo(String.valueOf(R.string.record_setting_type_name_hamburger), hamburgerEntrys, 1);

			recordList.add(beef);
			recordList.add(chicken);
			recordList.add(calf);
			recordList.add(turkey);
			recordList.add(lamb);
			recordList.add(fish);
			recordList.add(pig);
			recordList.add(hamburger);

			// Uses the same encoding as addRecordList, so the stored defaults read back exactly
			// like user-saved records.
			StringBuffer bf = new StringBuffer();
			int recordIndex = 0;
			for (RecordInfo recordInfo : recordList) {
				bf.append(recordInfo.getName());
				bf.append("@");
				bf.append(recordInfo.getDefault());
				bf.append("@");
				int recordEntryIndex = 0;
				for (RecordEntry recordEntry : recordInfo.getRecordEntrys()) {
					bf.append(recordEntry.getName()).append("#-#").append(recordEntry.getTemperatureValue()).append("#-#").append(recordEntry.getInittemperatureValue()).append("#-#").append(recordEntry.getEnable());
					if (recordEntryIndex != recordInfo.getRecordEntrys().size() - 1) {
						bf.append("\u00a7");
					}
					recordEntryIndex++;
				}
				if (recordIndex != recordList.size() - 1) {
					bf.append("\u222e");
				}

				recordIndex++;
			}

			Editor editor = sp.edit();
			editor.putString(key, bf.toString());
			editor.commit();
			// Returns the freshly built string instead of reading the key again.
			recordLine = bf.toString();
		} else {
			recordLine = sp.getString(key, "");
		}
		return recordLine;
	}

	public static void setCurRecordInfo(Context context, RecordInfo recordInfo, boolean isChannel2, boolean isChannel3) {
		SharedPreferences sp = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);

		StringBuffer bf = new StringBuffer();
		bf.append(recordInfo.getName());
		bf.append("@");
		bf.append(recordInfo.getDefault());
		bf.append("@");
		int recordEntryIndex = 0;
		for (RecordEntry recordEntry : recordInfo.getRecordEntrys()) {
			bf.append(recordEntry.getName()).append("#-#").append(recordEntry.getTemperatureValue()).append("#-#").append(recordEntry.getInittemperatureValue()).append("#-#").append(recordEntry.getEnable());
			if (recordEntryIndex != recordInfo.getRecordEntrys().size() - 1) {
				bf.append("\u00a7");
			}
			recordEntryIndex++;
		}

		Editor editor = sp.edit();
		Log.d("bbq", "当前档案:" + bf.toString());
		String key = null;
		// Same flag priority as the list keys (channel 2 first, then channel 3), but with the
		// current-record prefix.
		if(!isChannel2){
			if(isChannel3){
				key = "KEY_CURRENT_RECORD_CHANNEL3";
			}else {
				key = "KEY_CURRENT_RECORD";
			}
		}else {
			key = "KEY_CURRENT_RECORD_CHANNEL2";
		}
		editor.putString(key, bf.toString());
		editor.commit();
	}

	/**
	 * Decodes the channel's current record by the same rules as setupRecordList, but with no
	 * default seeding. It returns null when nothing or an empty string is stored, or when the
	 * string does not split into exactly three "@" fields. Entries without four fields are
	 * dropped, and a non-numeric number throws NumberFormatException.
	 */
	public static RecordInfo getCurRecordInfo(Context context, boolean isChannel2, boolean isChannel3) {
		SharedPreferences sp = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
		String key = null;
		if(!isChannel2){
			if(isChannel3){
				key = "KEY_CURRENT_RECORD_CHANNEL3";
			}else {
				key = "KEY_CURRENT_RECORD";
			}
		}else {
			key = "KEY_CURRENT_RECORD_CHANNEL2";
		}
		String recordStr = sp.getString(key, null);
		Log.i("zyhua", "SaveUtils  getCurRecordInfo recordItem = " + recordStr);
		if (!TextUtils.isEmpty(recordStr)) {
			String[] recordStrItems = recordStr.split("@");
			if (recordStrItems.length != 3) {
				return null;
			}
			String[] entrysInfo = recordStrItems[2].split("\u00a7");

			RecordInfo recordInfo = new RecordInfo();
			recordInfo.setName(recordStrItems[0]);
			recordInfo.setDefault(TextUtils.isEmpty(recordStrItems[1]) ? 0 : Integer.valueOf(recordStrItems[1]));

			List<RecordEntry> entrys = new ArrayList<RecordEntry>();
			for (String entryStr : entrysInfo) {
				String[] recordEntryStr = entryStr.split("#-#");
				if (recordEntryStr.length == 4) {
					RecordEntry entry = new RecordEntry(Integer.valueOf(recordEntryStr[0]), Integer.valueOf(recordEntryStr[1]), Integer.valueOf(recordEntryStr[2]),Integer.valueOf(recordEntryStr[3]));
					entrys.add(entry);
				}
			}

			recordInfo.setRecordEntrys(entrys);
			return recordInfo;
		}
		return null;

	}

	/**
	 * Removes every key in BBQ_PREFERENCE, including values SharedPrefUtils keeps there such as
	 * the bound device, not only records. Afterwards the next list read reseeds the defaults.
	 */
	public static void clearSharedPreferense(Context context){
		SharedPreferences sp = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
