/*
 * Lets the user pick, add and remove named record sets for one channel and adjust the temperature
 * value of each entry in the current set. The current set lives in RunningPool in the slot chosen
 * by isChannel2 and isChannel3. mListRecord holds every set, loaded by SaveUtils in initData and
 * written back by save(). Choosing a set in the SwitchContentView arrives at onSwitchItemChilck,
 * which stores it and rebuilds the entry rows through buildRecordInfo. Holding a plus or minus
 * button starts a Timer that steps the value until release or a limit. notifyRecodeChange stores
 * the current set and broadcasts a change after edits.
 */
package com.evsavo.project.ui.fragment.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.ui.view.SwitchContentView;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SaveUtils;
import com.evsavo.project.utils.SharedPrefUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordFragment extends BaseFragment implements View.OnClickListener, SwitchContentView.OnSwitchItemChickListener
{
	/**
	 * Step directions passed to startUpdateTemp: add raises the entry's value by one per tick, and
	 * reduce lowers it by one.
	 */
	private final int UDDATE_TYPE_ADD = 0;

	private final int UPDATE_TYPE_REDUCE = 1;

	private TextView mRemoveRecordView;

	private TextView mAddRecordView;

	private LinearLayout mRecordItemLayout;

	private SwitchContentView mSwitchContentView;

	private TextView mResetTempView;

	/**
	 * Every record set of this channel, filled by SaveUtils.setupRecordList in initData and
	 * written back as a whole by save().
	 */
	private List<RecordInfo> mListRecord;

	/**
	 * Chooses which RunningPool slot and which saved list this screen edits. When this is false,
	 * isChannel3 selects the third slot, and otherwise the default slot is used. It must be set
	 * through setChannel2 before initData runs, because the list is loaded with it.
	 */
	private boolean isChannel2 = false;

	@Override
	protected int getLayoutId()
	{
		return R.layout.layout_record;
	}

	@Override
	protected void initView(View view)
	{
		mResetTempView = (TextView) view.findViewById(R.id.record_set_temperature_reset);
		mSwitchContentView = (SwitchContentView) view.findViewById(R.id.switch_content_view);
		mRecordItemLayout = (LinearLayout) view.findViewById(R.id.record_set_temperature_layout);
		mSwitchContentView.setOnSwitchItemChickListener(this);
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.record_title_text));
		setActionBarRight(createRightLayout());
		setActionBarLeftOnChickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});
		// 归位
		mResetTempView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the first entry with enable 1 is examined, and the break ends the loop
				// whether or not it changed. For example, an entry at 102 with initial value 100
				// is put back to 100, and the set is then saved, broadcast and redrawn. If it is
				// already 100, nothing is saved.
				RecordInfo info;
				if (isChannel2)
				{
					info = RunningPool.getInstance().getRecordInfoChannel2();
				}
				else if(isChannel3)
				{
					info = RunningPool.getInstance().getRecordInfoChannel3();
				}
				else
				{
					info = RunningPool.getInstance().getRecordInfo();
				}
				boolean isReset = false;
				for (RecordEntry entry : info.getRecordEntrys())
				{
					if (entry.getEnable() == 1)
					{
						if (entry.getTemperatureValue() != entry.getInittemperatureValue())
						{
							entry.setTemperatureValue(entry.getInittemperatureValue());
							isReset = true;
						}
						break;
					}
				}
				if (isReset)
				{
					save();
					notifyRecodeChange();
					buildRecordInfo(info);
				}
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		mListRecord = new ArrayList<RecordInfo>();
		// Loads this channel's saved sets into the fresh list. The current set is then taken from
		// RunningPool and handed to the switcher together with the list.
		SaveUtils.setupRecordList(getActivity(), mListRecord, isChannel2, isChannel3);
		RecordInfo info;
		if (isChannel2)
		{
			info = RunningPool.getInstance().getRecordInfoChannel2();
		}
		else if(isChannel3)
		{
			info = RunningPool.getInstance().getRecordInfoChannel3();
		}
		else
		{
			info = RunningPool.getInstance().getRecordInfo();
		}
		mSwitchContentView.setSwitchContents(info, mListRecord);
	}

	private View createRightLayout()
	{
		// The add and remove buttons are inflated with no parent because the view is handed to the
		// action bar.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_record_action_right, null);
		mAddRecordView = (TextView) view.findViewById(R.id.record_set_add);
		mRemoveRecordView = (TextView) view.findViewById(R.id.record_set_remove);
		mAddRecordView.setOnClickListener(this);
		mRemoveRecordView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.record_set_add:
			showAddRecord();
			break;
		case R.id.record_set_remove:
			showRemoveRecord();
			break;
		default:
			break;
		}
		save();
		notifyRecodeChange();
	}

	/**
	 * At most one repeat timer exists at a time. startUpdateTemp first stops any running one, and
	 * stopUpdateTemp nulls both fields, so the next start builds new ones; a cancelled Timer
	 * cannot schedule again.
	 */
	private Timer mUpdateTempTimer;

	private TimerTask mUpdateTempTimerTask;

	/**
	 * Steps the entry by one per tick and redraws its text and button states. The stored value is
	 * kept in Celsius and is converted for display only when the unit preference is not "C".
	 */
	private void startUpdateTemp(final int updateType, final RecordInfo recordInfo, final RecordEntry entry,
			final String temperatureUnit, final TextView temperatureView, final View itemLayout)
	{
		stopUpdateTemp();
		if (mUpdateTempTimer == null)
		{
			mUpdateTempTimer = new Timer();
		}
		if (mUpdateTempTimerTask == null)
		{
			mUpdateTempTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					// The timer thread only paces the steps; the entry is changed on the main
					// thread, which also reads and saves it, and where views may be touched.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							int value = 0;
							switch (updateType)
							{
							case UDDATE_TYPE_ADD:
								value = entry.getTemperatureValue() + 1;
								break;
							case UPDATE_TYPE_REDUCE:
								value = entry.getTemperatureValue() - 1;
								break;
							}
							entry.setTemperatureValue(value);
							final int newTemperatureValue = temperatureUnit.equals("C") ? entry.getTemperatureValue() : TemperatureUtils
									.centigradeToFahrenheit(entry.getTemperatureValue());
							temperatureView.setText(newTemperatureValue + "°" + temperatureUnit);
							// Rechecking the limits on every tick disables a button and stops the
							// repeat as soon as the value reaches its bound.
							checkClickEnable(recordInfo, entry, itemLayout);
						}
					});
				}
			};
		}
		// A delay of 0 gives one step at the moment of the press and then one every 200 ms, so a
		// press held for one second makes about six steps.
		mUpdateTempTimer.schedule(mUpdateTempTimerTask, 0, 200);
	}

	/**
	 * Cancels and clears the timer and its task, then calls notifyRecodeChange every time. As a
	 * result, each release of a plus or minus button stores and broadcasts the current set. It
	 * also runs from checkClickEnable whenever a limit is hit, and from onDestroy.
	 */
	private void stopUpdateTemp()
	{
		Log.d("bbq", "stopTime");
		if (mUpdateTempTimer != null)
		{
			mUpdateTempTimer.cancel();
		}

		if (mUpdateTempTimerTask != null)
		{
			mUpdateTempTimerTask.cancel();
		}
		mUpdateTempTimer = null;
		mUpdateTempTimerTask = null;
		notifyRecodeChange();
	}

	@Override
	public void onSwitchItemChilck(RecordInfo recordInfo, boolean isNeedNotifyChange)
	{
		if(isChannel2)
		{
			RunningPool.getInstance().setRecordInfoChannel2(recordInfo);
		}
		else if(isChannel3)
		{
			RunningPool.getInstance().setRecordInfoChannel3(recordInfo);
		}
		else
		{
			RunningPool.getInstance().setRecordInfo(recordInfo);
		}
		buildRecordInfo(recordInfo);
		if (!isNeedNotifyChange)
		{
			save();
			notifyRecodeChange();
		}
	}

	/**
	 * Rebuilds one row per entry. A default set (getDefault 1) greys out the remove button. A user
	 * set numbers its rows, so its third entry shows its name string followed by 3. The unit
	 * preference is read once per build.
	 */
	private void buildRecordInfo(final RecordInfo recordInfo)
	{
		if (recordInfo.getDefault() == 1)
		{
			mRemoveRecordView.setEnabled(false);
			mRemoveRecordView.setTextColor(getResources().getColor(R.color.bg_divide_line));
		}
		else
		{
			mRemoveRecordView.setEnabled(true);
			mRemoveRecordView.setTextColor(getResources().getColor(R.color.color_app_normal));
		}
		final String temperatureUnit = SharedPrefUtils.getStringPreference(getActivity(), "KEY_TEMPERATURE_UNIT", "C");
		// Old rows are cleared first so that a rebuild never duplicates them.
		mRecordItemLayout.removeAllViews();

		for (int i = 0; i < recordInfo.getRecordEntrys().size(); i++)
		{
			final RecordEntry entry = recordInfo.getRecordEntrys().get(i);
			final View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_record_item, null);
			if (recordInfo.getDefault() == 0)
			{
				((TextView) itemLayout.findViewById(R.id.record_set_temperature_text)).setText(getResources()
						.getString(entry.getName()) + (i + 1));
			}
			else
			{
				((TextView) itemLayout.findViewById(R.id.record_set_temperature_text)).setText(getResources()
						.getString(entry.getName()));
			}
			final TextView temperatureView = (TextView) itemLayout.findViewById(R.id.record_set_temperature_value);
			temperatureView.setText((temperatureUnit.equals("C") ? entry.getTemperatureValue()
					: TemperatureUtils.centigradeToFahrenheit(entry.getTemperatureValue()))
					+ "°" + temperatureUnit);
			// A touch listener rather than a click listener, so that a held press can repeat.
			// Returning true consumes ACTION_DOWN, which keeps the later UP or CANCEL events
			// coming here to stop the timer.
			itemLayout.findViewById(R.id.record_set_temperature_add).setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
					{
						startUpdateTemp(UDDATE_TYPE_ADD, recordInfo, entry, temperatureUnit, temperatureView, itemLayout);
						break;
					}
					// A release or a cancelled gesture stops the repeat.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						stopUpdateTemp();
						break;
					}
					}
					return true;
				}
			});
			itemLayout.findViewById(R.id.record_set_temperature_reduce).setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
					{
						startUpdateTemp(UPDATE_TYPE_REDUCE, recordInfo, entry, temperatureUnit, temperatureView,
								itemLayout);
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						stopUpdateTemp();
						break;
					}
					}
					return true;
				}
			});
			// Tapping a row makes its entry the only one with enable 1 and highlights only that
			// row. The set is broadcast, but save() is not called here.
			itemLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					for (int i = 0; i < mRecordItemLayout.getChildCount(); i++)
					{
						mRecordItemLayout.getChildAt(i).setBackgroundResource(0);
					}
					itemLayout.setBackgroundResource(R.color.bg_check_record);
					for (int i = 0; i < recordInfo.getRecordEntrys().size(); i++)
					{
						if (recordInfo.getRecordEntrys().get(i) != entry)
						{
							recordInfo.getRecordEntrys().get(i).setEnable(0);
						}
						else
						{
							entry.setEnable(1);
						}
					}
					notifyRecodeChange();
				}
			});
			if (entry.getEnable() == 1)
			{
				itemLayout.setBackgroundResource(R.color.bg_check_record);
			}
			else
			{
				itemLayout.setBackgroundResource(0);
			}
			mRecordItemLayout.addView(itemLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Sets the starting enabled state of this row's buttons from the entry's current
			// value.
			checkClickEnable(recordInfo, entry, itemLayout);
		}
	}

	/**
	 * A default set lets the value move at most 2 from its initial value, while a user set allows
	 * -30 to 300. For example, a default entry with initial value 100 disables minus and stops the
	 * repeat at 98, and at 99 both buttons stay enabled. Reaching a bound calls stopUpdateTemp,
	 * which also broadcasts.
	 */
	private void checkClickEnable(RecordInfo recordInfo, RecordEntry entry, View itemLayout)
	{
		TextView reduceView = (TextView) itemLayout.findViewById(R.id.record_set_temperature_reduce);
		TextView addView = (TextView) itemLayout.findViewById(R.id.record_set_temperature_add);
		if (recordInfo.getDefault() == 1)
		{
			if (entry.getTemperatureValue() <= (entry.getInittemperatureValue() - 2))
			{
				stopUpdateTemp();
				reduceView.setEnabled(false);
				reduceView.setTextColor(getResources().getColor(R.color.half_white));
			}
			else
			{
				reduceView.setEnabled(true);
				reduceView.setTextColor(getResources().getColor(R.color.color_app_normal));
			}
			if (entry.getTemperatureValue() >= (entry.getInittemperatureValue() + 2))
			{
				stopUpdateTemp();
				addView.setEnabled(false);
				addView.setTextColor(getResources().getColor(R.color.half_white));
			}
			else
			{
				addView.setEnabled(true);
				addView.setTextColor(getResources().getColor(R.color.color_app_normal));
			}
		}
		else
		{
			if (entry.getTemperatureValue() <= -30)
			{
				stopUpdateTemp();
				reduceView.setEnabled(false);
				reduceView.setTextColor(getResources().getColor(R.color.half_white));
			}
			else
			{
				reduceView.setEnabled(true);
				reduceView.setTextColor(getResources().getColor(R.color.color_app_normal));
			}
			if (entry.getTemperatureValue() >= 300)
			{
				stopUpdateTemp();
				addView.setEnabled(false);
				addView.setTextColor(getResources().getColor(R.color.half_white));
			}
			else
			{
				addView.setEnabled(true);
				addView.setTextColor(getResources().getColor(R.color.color_app_normal));
			}
		}
	}

	/**
	 * Asks for a name of up to 10 characters. With an empty name, only a toast is shown and the
	 * dialog closes anyway.
	 */
	private void showAddRecord()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.record_dialog_add_title_text);
		final EditText recordNameEdit = new EditText(getActivity());
		recordNameEdit.setHint(R.string.record_dialog_hint);
		recordNameEdit.setTextColor(getResources().getColor(R.color.color_app_normal));
		recordNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		recordNameEdit.setFilters(new InputFilter[]
		{
				new InputFilter.LengthFilter(10)
		});
		builder.setView(recordNameEdit);
		builder.setPositiveButton(R.string.record_dialog_sure, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (TextUtils.isEmpty(recordNameEdit.getText().toString()))
				{
					Toast.makeText(getActivity(), R.string.record_dialog_add_no_name, Toast.LENGTH_SHORT).show();
				}
				else
				{
					List<RecordEntry> recordEntrys = new ArrayList<RecordEntry>();
					// The new set gets four entries, all built with the same name string and 100,
					// 100. Only the first is given 1 as its enable argument.
					for (int i = 0; i < 4; i++)
					{
						recordEntrys.add(new RecordEntry(R.string.record_setting_temperature, 100, 100, i == 0 ? 1 : 0));
					}
					// The new set is flagged 0, so it counts as a user set: it can be removed and
					// its rows are numbered.
					RecordInfo recordInfo = new RecordInfo(recordNameEdit.getText().toString(), recordEntrys, 0);
					mListRecord.add(recordInfo);
					if(isChannel2)
					{
						RunningPool.getInstance().setRecordInfoChannel2(recordInfo);
					}
					else if(isChannel3)
					{
						RunningPool.getInstance().setRecordInfoChannel3(recordInfo);
					}
					else
					{
						RunningPool.getInstance().setRecordInfo(recordInfo);
					}
					mSwitchContentView.setSwitchContents(recordInfo, mListRecord);
					dialog.cancel();
				}
			}
		});
		builder.setNeutralButton(R.string.record_dialog_cancel, null);
		builder.show();
	}

	/**
	 * With no current set, the remove button is simply disabled. Otherwise, after confirmation,
	 * the current set is removed from the list, and the last remaining set becomes current and is
	 * shown in the switcher.
	 */
	private void showRemoveRecord()
	{
		RecordInfo info;
		if (isChannel2)
		{
			info = RunningPool.getInstance().getRecordInfoChannel2();
		}
		else if(isChannel3)
		{
			info = RunningPool.getInstance().getRecordInfoChannel3();
		}
		else
		{
			info = RunningPool.getInstance().getRecordInfo();
		}
		if (info == null)
		{
			mRemoveRecordView.setEnabled(false);
			mRemoveRecordView.setTextColor(getResources().getColor(R.color.bg_divide_line));
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.record_dialog_remove_message);
			builder.setPositiveButton(R.string.record_dialog_sure, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					mListRecord.remove(isChannel2 ? RunningPool.getInstance().getRecordInfoChannel2() : (isChannel3 ? RunningPool.getInstance().getRecordInfoChannel3() : RunningPool.getInstance().getRecordInfo()));
					RecordInfo info = mListRecord.get(mListRecord.size() - 1);
					if(isChannel2)
					{
						RunningPool.getInstance().setRecordInfoChannel2(info);
					}
					else if(isChannel3)
					{
						RunningPool.getInstance().setRecordInfoChannel3(info);
					}
					else
					{
						RunningPool.getInstance().setRecordInfo(info);
					}
					mSwitchContentView.setSwitchContents(isChannel2 ? RunningPool.getInstance().getRecordInfoChannel2() : (isChannel3 ? RunningPool.getInstance().getRecordInfoChannel3() : RunningPool.getInstance().getRecordInfo()), mListRecord);
					dialog.cancel();
				}
			});
			builder.setNeutralButton(R.string.record_dialog_cancel, null);
			builder.show();
		}
	}

	@Override
	protected boolean isActionBar()
	{
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stopping the timer also broadcasts the current set; after that, the whole list is saved.
		stopUpdateTemp();
		save();
	}

	private void save()
	{
		// Writes every set of this channel, not just the current one.
		SaveUtils.addRecordList(getActivity(), mListRecord, isChannel2, isChannel3);
	}

	/**
	 * If this channel has no current set, the first set in the list becomes current. The current
	 * set is then stored through SaveUtils, and a RECORD_CHANGE broadcast is sent.
	 */
	private void notifyRecodeChange()
	{
		if(isChannel2)
		{
			if(RunningPool.getInstance().getRecordInfoChannel2() == null)
			{
				RunningPool.getInstance().setRecordInfoChannel2(mListRecord.get(0));
			}
		}
		else if(isChannel3)
		{
			if(RunningPool.getInstance().getRecordInfoChannel3() == null)
			{
				RunningPool.getInstance().setRecordInfoChannel3(mListRecord.get(0));
			}
		}
		else
		{
			if(RunningPool.getInstance().getRecordInfo() == null)
			{
				RunningPool.getInstance().setRecordInfo(mListRecord.get(0));
			}
		}
		RecordInfo info = isChannel2 ? RunningPool.getInstance().getRecordInfoChannel2() : (isChannel3 ? RunningPool.getInstance().getRecordInfoChannel3() : RunningPool.getInstance().getRecordInfo()); 
		SaveUtils.setCurRecordInfo(getActivity(), info, isChannel2, isChannel3);
		SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.RECORD_CHANGE");
	}

	public void setChannel2(boolean isChannel2)
	{
		this.isChannel2 = isChannel2;
	}

	public int getStringIdByPosition(int position)
	{
		// Returns the same string id for any position.
		return R.string.record_setting_temperature;
	}

}
