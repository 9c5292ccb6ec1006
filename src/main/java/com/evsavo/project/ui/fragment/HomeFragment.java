/*
 * Shows live probe readings from a BLE thermometer on up to three channels and runs three kinds of
 * task per channel: a preset record target, a manual temperature target and a countdown. Settings
 * broadcasts reload targets from RunningPool into one ChannelStateHolder per channel. The selected
 * radio button and the menu page decide which holder the screen shows and which alert value is
 * written to the device. Device readings reach changeTempAndUnit through the shared callback; it
 * stores history in MainApplication, updates the display and calls reflashView, which also checks
 * for completion. Task and reset timers run on Timer threads and post messages 0, 1 and 2 to a
 * main-looper Handler.
 */
package com.evsavo.project.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.PairActivity;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.ui.view.GradientTextView;
import com.evsavo.project.ui.view.MyProgressView;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SharedPrefUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.BluetoothLERequest;
import com.zalvelio.bbq.ble.action.entity.TempHolder;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;
import com.zalvelio.bbq.com.LogPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements OnClickListener {

    /**
     * Shown in place of a number when a reading is below TEMP_DEFAULT; the unit label is hidden
     * along with it.
     */
    private static final String ERROR_VALUE = "LLL";
    /**
     * Marks "no reading" in the currTempIntChannel fields. It is shown as "---", and resetCurrTemp
     * puts every channel back to it.
     */
    private static final int TEMP_DEFAULT = -999;
    private TextView item_tv_record;
    private TextView item_tv_temp;
    private TextView item_tv_time;
    private TextView main_cur_time;
    private TextView mRecordText;
    private TextView currTemp;// 当前温度
    private TextView currUnit;// 单位
    private TextView mParamsText;
    private Button mStartBtn;
    /**
     * Page now shown. It stays null until initView calls switchMenuLayout(MenuType.Record);
     * refresh code that switches on it must not run before then.
     */
    private MenuType mMenuType = null;
    private MyProgressView mProgressView;
    private View mProgress;
    private RadioButton leftRadioBtn, rightRadioBtn, thirdRadioBtn;

    /**
     * Built on the main looper in initView. Timer threads post to it, so their view updates run on
     * the UI thread.
     */
    private Handler mHandler;
    /**
     * Set in onDestroy so that messages still queued by timer ticks or holder stops are dropped
     * instead of touching released views.
     */
    private boolean isDestory = false;

    // 设置变更广播
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Picks the holder of the selected channel. When showOtherChannel is false the
            // channel-3 flag is ignored and selection falls back to channel 1.
            ChannelStateHolder holder;
            if (showOtherChannel) {
                if (isChannel2) {
                    holder = channel2;
                } else if (isChannel3) {
                    holder = channel3;
                } else {
                    holder = channel1;
                }
            } else {
                if (isChannel2) {
                    holder = channel2;
                } else {
                    holder = channel1;
                }
            }

            if ("com.evsavo.project.RECORD_CHANGE".equals(intent.getAction())) {
                updateRecordDefaultSet();
                // Stored targets are in Celsius. When the app shows Fahrenheit the target is
                // converted before it is written as the alert.
                int temp = isCTemp() ? holder.recodeHolder.temp
                        : TemperatureUtils.centigradeToFahrenheit(holder.recodeHolder.temp);
                setTempAlert(temp);
            } else if ("com.evsavo.project.TEMP_CHANGE".equals(intent.getAction())) {
                updateTempDefaultSet();
                int temp = isCTemp() ? holder.tempHolder.temp
                        : TemperatureUtils.centigradeToFahrenheit(holder.tempHolder.temp);
                setTempAlert(temp);
            } else if ("com.evsavo.project.UNIT_CHANGE".equals(intent.getAction())) {
                updateUnit();
                // Every BLE write is skipped when no writable channel exists. If the unit cannot
                // be sent here, changeTempAndUnit sends it once a reading arrives in the old unit.
                if (BLEManager.getInstance().isChannelWriteEnable()) {
                    BluetoothLERequest.changeUnit(currTempUnit.equals("C"), getCurrAlertValue(),
                            new OnBleRequestCallback<Boolean>() {

                                @Override
                                public void onCallback(int code, Boolean item) {

                                }
                            });
                }
            } else if ("com.evsavo.project.TIME_CHANGE".equals(intent.getAction())) {
                updateTimerCountDefaultSet();
            }
            // Every action ends in a full redraw, which also runs the completion check.
            reflashView();
        }
    };
    // 使用中的页面
    private boolean isChannel3 = false;
    /**
     * Last raw reading of each channel, in the unit the device reported, or TEMP_DEFAULT when
     * there is none or after a reset.
     */
    private int currTempIntChannel3 = TEMP_DEFAULT;
    private boolean isChannel2 = false;
    private int currTempIntChannel1 = TEMP_DEFAULT;
    private int currTempIntChannel2 = TEMP_DEFAULT;
    /**
     * True once a record or temperature task has started the device. startPage uses it to choose
     * between only re-sending the alert and starting the device.
     */
    private boolean isDeviceStarted = false;

    // 蓝牙开启，温度监听
    private OnBleRequestCallback<TempHolder> callback = new OnBleRequestCallback<TempHolder>() {

        @Override
        public void onCallback(int code, TempHolder item) {
            if (code == 0 && item != null) {
                stopConnectTimer();
                isSetDeviceUnit = true; // 获取到温度后，设置单位就一定成功
                changeTempAndUnit(item);
            }
        }
    };

    /**
     * When true, startPage only sends the alert and asks for readings. When false it calls
     * performDeviceStart. Cleared on every failed connection.
     */
    private boolean isSetDeviceUnit = false;

    //监听蓝牙生命周期
    private OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {

        @Override
        public void onConnect(final int code, BluetoothDeviceSearchResult result) {

            // 连接成功
            if (code == 0) {
                performDeviceStart();
                if (gradientTextView != null) {
                    gradientTextView.stop();
                }
            } else {
                // After a failure the shown readings are cleared 5 seconds later, unless a reading
                // arrives first and cancels the timer.
                startConnectTimer();
                if (gradientTextView != null) {
                    gradientTextView.start();
                }

                // 未连接或连接失败时，清除已绑定的设备
                isSetDeviceUnit = false;
                // Clearing the bound address stops initDeviceConnectListener from auto-connecting
                // to that device the next time the fragment starts.
                SharedPrefUtils.setBindedDevice(getActivity(), "");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_home;
    }

    @Override
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected void initView(View rootView) {
        item_tv_record = (TextView) rootView.findViewById(R.id.item_tv_record);
        item_tv_temp = (TextView) rootView.findViewById(R.id.item_tv_temp);
        item_tv_time = (TextView) rootView.findViewById(R.id.item_tv_time);
        mRecordText = (TextView) rootView.findViewById(R.id.main_record_name_text);
        currTemp = (TextView) rootView.findViewById(R.id.tv_curr_temp);
        currUnit = (TextView) rootView.findViewById(R.id.tv_curr_unit);
        mParamsText = (TextView) rootView.findViewById(R.id.main_record_params);
        mStartBtn = (Button) rootView.findViewById(R.id.main_start_time_btn);
        mProgress = rootView.findViewById(R.id.main_progress);
        mProgressView = (MyProgressView) rootView.findViewById(R.id.main_progress_view);
        main_cur_time = (TextView) rootView.findViewById(R.id.main_cur_time);

        item_tv_record.setOnClickListener(this);
        item_tv_temp.setOnClickListener(this);
        item_tv_time.setOnClickListener(this);
        mProgress.setOnClickListener(this);
        mRecordText.setOnClickListener(this);
        mParamsText.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);

        setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
        // The pairing shortcut in the action bar also acts as the connection indicator. It
        // animates while disconnected and stops on a successful connection.
        gradientTextView = new GradientTextView(getActivity());
        gradientTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22); //将value按dip值设置给textSize
        gradientTextView.setMaxWidth(ViewUtils.dip2px(getActivity(), 80));
        gradientTextView.setGravity(Gravity.CENTER);
        gradientTextView.setTextColor(getResources().getColor(R.color.color_app_normal));
        setActionBarRight(gradientTextView);
        // Fits the text size so the pairing label stays within the 80dp maximum width.
        ViewUtils.setPaintAutoSize(gradientTextView, getString(R.string.pair_actionbar_text));
        gradientTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PairActivity.class);
                startActivity(intent);
            }
        });

        setActionBarLeftOnChickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showOrHideMenu();
            }
        });
        // The channel radio group becomes the middle view of the action bar.
        createMiddleLayout();
        setActionBarMiddle(mMenuPopAuchor);

        updateUnit();
        // Settings screens broadcast these four actions. The receiver stays registered until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evsavo.project.RECORD_CHANGE");
        filter.addAction("com.evsavo.project.TEMP_CHANGE");
        filter.addAction("com.evsavo.project.UNIT_CHANGE");
        filter.addAction("com.evsavo.project.TIME_CHANGE");
        getActivity().registerReceiver(changeReceiver, filter);

        initDeviceConnectListener();
        // The holders must exist before the update calls below fill them from RunningPool.
        channel1 = new ChannelStateHolder();
        channel2 = new ChannelStateHolder();

        channel3 = new ChannelStateHolder();
        // mMenuType is still null here, so these calls only fill the holders. switchMenuLayout
        // then sets Record and does the first full redraw.
        updateRecordDefaultSet();
        updateTempDefaultSet();
        updateTimerCountDefaultSet();
        switchMenuLayout(MenuType.Record);

        mHandler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Ticks and holder stops can still post after destruction; they are ignored here.
                if (isDestory) {
                    return;
                }

                // 1 means a full redraw, 0 means the count text only, and 2 (from the connect
                // timer) clears the readings.
                switch (msg.what) {
                    case 1:
                        reflashView();
                        break;
                    case 0:
                        System.out.println("7777777777777777");
                        reflashCountTimeView();
                        break;
                    case 2: {
                        resetCurrTemp();
                        break;
                    }
                }
            }

        };

        // Starts the indicator animation when nothing is connected yet.
        if (!BLEManager.getInstance().isChannelWriteEnable()) {
            if (gradientTextView != null) {
                gradientTextView.start();
            }
        }
    }

    /**
     * Fills main_cur_time with the elapsed task time on the Record and Temperature pages, or the
     * remaining countdown time on the Time page, for the selected channel.
     */
    private void reflashCountTimeView() {
        ChannelStateHolder holder = null;

        if (showOtherChannel) {
            if (isChannel2) {
                holder = channel2;
            } else if (isChannel3) {
                holder = channel3;
            } else {
                holder = channel1;
            }
            Log.i("zyhua", "reflashCountTimeView  isChannel2 = " + isChannel2 + ", isChannel3 = " + isChannel3);
        } else {
            if (isChannel2) {
                holder = channel2;
            } else {
                holder = channel1;
            }
        }

        switch (mMenuType) {
            case Record: {
                // Elapsed seconds become two-digit minutes and seconds. Minutes do not wrap at 60:
                // time 125 gives "02" and "05", and 3700 gives "61" and "40".
                int minutes = holder.recodeHolder.time / 60;
                int seconds = holder.recodeHolder.time % 60;
                String m = minutes < 10 ? "0" + minutes : minutes + "";
                String s = seconds < 10 ? "0" + seconds : seconds + "";
                main_cur_time.setText(getString(R.string.main_curr_time_format, m, s));
                break;
            }
            case Temperature: {
                int minutes = holder.tempHolder.time / 60;
                int seconds = holder.tempHolder.time % 60;
                String m = minutes < 10 ? "0" + minutes : minutes + "";
                String s = seconds < 10 ? "0" + seconds : seconds + "";
                main_cur_time.setText(getString(R.string.main_curr_time_format, m, s));
                break;
            }
            case Time: {
                // Remaining time is the countdown length minus elapsed seconds, clamped at zero.
                // Example: temp 3725 and time 5 leave 3720, so hh 1, mm 2 and ss 0, shown as "01 "
                // plus the hour label plus "02", then "00".
                int hh = Math.max(0, (holder.timerCountHolder.temp - holder.timerCountHolder.time) / 60 / 60);
                int mm = Math.max(0, ((holder.timerCountHolder.temp - holder.timerCountHolder.time) / 60) % 60);
                int ss = Math.max(0, (holder.timerCountHolder.temp - holder.timerCountHolder.time) % 60);
                String m = mm < 10 ? "0" + mm : mm + "";
                // The hour part appears only while at least one hour remains.
                if (hh > 0) {
                    m = (hh < 10 ? "0" + hh : hh + "") + " " + getString(R.string.set_time_hour) + m;
                }
                String s = ss < 10 ? "0" + ss : ss + "";
                main_cur_time.setText(getString(R.string.main_curr_rever_time_format, m, s));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reloads the record targets of all three channels, but redraws only when the Record page is
     * shown.
     */
    private void updateRecordDefaultSet() {
        updateChannelHolderRecord(false, false);
        updateChannelHolderRecord(true, false);
        updateChannelHolderRecord(false, true);

        if (mMenuType == MenuType.Record) {
            reflashRecord();
        }
    }

    /**
     * Copies the given channel's record from RunningPool into the holder's name and target
     * temperature.
     */
    private void updateChannelHolderRecord(boolean isChannel2, boolean isChannel3) {
        RecordInfo info;

        if (isChannel2) {
            info = RunningPool.getInstance().getRecordInfoChannel2();
        } else if (isChannel3) {
            info = RunningPool.getInstance().getRecordInfoChannel3();
        } else {
            info = RunningPool.getInstance().getRecordInfo();
        }

        ChannelStateHolder holder = null;

        if (showOtherChannel) {
            if (isChannel2) {
                holder = channel2;
            } else if (isChannel3) {
                holder = channel3;
            } else {
                holder = channel1;
            }
        } else {
            if (isChannel2) {
                holder = channel2;
            } else if (isChannel3) {
                holder = channel3;
            } else {
                holder = channel1;
            }
        }

        // The raw record name stays in place when no entry is enabled or when the resource lookup
        // below fails.
        holder.recodeHolder.name = info.getName();
        Log.d("bbq", "档案名称:" + holder.recodeHolder.name);
        // Only the first enabled entry counts. With none enabled, the previous target temperature
        // stays.
        for (RecordEntry entry : info.getRecordEntrys()) {
            if (entry.getEnable() == 1) {
                holder.recodeHolder.temp = entry.getTemperatureValue();

                // For default records the name holds a string resource id. It is resolved and
                // joined on two lines with the entry's name resource; a name that is not a number
                // throws, is caught, and the raw name stays.
                if (info.getDefault() == 1) {
                    try {
                        holder.recodeHolder.name = getResources().getString(Integer.valueOf(info.getName()))
                                + "\n"
                                + getResources().getString(entry.getName());
                        Log.i("zyhua", "HomeFragment  holder.recodeHolder.name = " + holder.recodeHolder.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }
    }

    /**
     * 是否是摄氏温度
     *
     * @return
     */
    private boolean isCTemp() {
        // Any unit other than "C" is treated as Fahrenheit throughout this class.
        return "C".equals(RunningPool.getInstance().getTemUnix(getActivity()));
    }

    // 温度设置
    private void updateTempDefaultSet() {
        updateChannelTemp(false, false);
        updateChannelTemp(true, false);
        updateChannelTemp(false, true);

        if (mMenuType == MenuType.Temperature) {
            reflashTemp();
        }
    }

    /**
     * Targets are read in Celsius; conversion happens when they are displayed or sent as an alert.
     */
    private void updateChannelTemp(boolean isChannel2, boolean isChannel3) {
        RunningPool pool = RunningPool.getInstance();
        int temp;
        ChannelStateHolder holder = null;

        if (isChannel2) {
            temp = pool.getTemperatureChannel2(getActivity());
        } else if (isChannel3) {
            temp = pool.getTemperatureChannel3(getActivity());
        } else {
            temp = pool.getTemperature(getActivity());
        }

        if (showOtherChannel) {
            if (isChannel2) {
                holder = channel2;
            } else if (isChannel3) {
                holder = channel3;
            } else {
                holder = channel1;
            }
        } else {
            if (isChannel2) {
                holder = channel2;
            } else if (isChannel3) {
                holder = channel3;
            } else {
                holder = channel1;
            }
        }
        holder.tempHolder.temp = temp;
    }

    /**
     * Countdown lengths in seconds are narrowed to int and stored as each timer holder's temp,
     * which TimeCountHolder compares with its elapsed time.
     */
    private void updateTimerCountDefaultSet() {
        long channel1Seconds = RunningPool.getInstance().getTimeToSecond(getActivity());
        long channel2Seconds = RunningPool.getInstance().getTimeToSecondChannel2(getActivity());
        long channel3Seconds = RunningPool.getInstance().getTimeToSecondChannel3(getActivity());
        channel1.timerCountHolder.temp = (int) channel1Seconds;
        channel2.timerCountHolder.temp = (int) channel2Seconds;
        channel3.timerCountHolder.temp = (int) channel3Seconds;
        System.out.println("channel1.timerCountHolder.temp:" + channel1.timerCountHolder.temp
                + " ,channel2.timerCountHolder.temp:" + channel2.timerCountHolder.temp);
        System.out.println("zyh add channel3.timerCountHolder.temp:" + channel3.timerCountHolder.temp);
        // On the Time page both the parameter line and the remaining-time text change with the
        // length.
        if (mMenuType == MenuType.Time) {
            reflashTime();
            System.out.println("8888888888888888888");
            reflashCountTimeView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        channel1.stop();
        channel2.stop();
        channel3.stop();
        getActivity().unregisterReceiver(changeReceiver);
        BLEManager.getInstance().removeGlobalListener(mOnDeviceConnectListener);
    }

    /**
     * Pages of the main screen. Each page picks which holder of the selected channel drives the
     * parameters, the progress bar and the start button.
     */
    private enum MenuType {
        Record, Temperature, Time
    }

    private View mMenuPopAuchor;

    /**
     * Inflates the channel switch. The third button is made visible only with showOtherChannel, so
     * otherwise channel 3 cannot be selected.
     */
    private View createMiddleLayout() {
        mMenuPopAuchor = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_middle_switch_view, null);
        RadioGroup rg = (RadioGroup) mMenuPopAuchor.findViewById(R.id.radio_group);
        leftRadioBtn = (RadioButton) mMenuPopAuchor.findViewById(R.id.radio_left);
        rightRadioBtn = (RadioButton) mMenuPopAuchor.findViewById(R.id.radio_right);
        thirdRadioBtn = (RadioButton) mMenuPopAuchor.findViewById(R.id.radio_third);//单独评估第三按钮是否显示
        if (showOtherChannel) {
            rightRadioBtn.setBackground(getResources().getDrawable(R.drawable.radiobtn_other_bg_selector));
            thirdRadioBtn.setVisibility(View.VISIBLE);
        }
        rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                LogPrinter.e("ezon onCheckedChanged:" + checkedId);

                // The chosen button's text turns black and the others take the app colour.
                if (checkedId == R.id.radio_left) {
                    isChannel2 = false;
                    isChannel3 = false;

                    leftRadioBtn.setTextColor(Color.BLACK);
                    rightRadioBtn.setTextColor(getResources().getColor(R.color.color_app_normal));
                    thirdRadioBtn.setTextColor(getResources().getColor(R.color.color_app_normal));
                } else if (checkedId == R.id.radio_third) {
                    isChannel2 = false;
                    isChannel3 = true;
                    leftRadioBtn.setTextColor(getResources().getColor(R.color.color_app_normal));
                    rightRadioBtn.setTextColor(getResources().getColor(R.color.color_app_normal));
                    thirdRadioBtn.setTextColor(Color.BLACK);
                } else {
                    isChannel2 = true;
                    isChannel3 = false;
                    rightRadioBtn.setTextColor(Color.BLACK);
                    leftRadioBtn.setTextColor(getResources().getColor(R.color.color_app_normal));
                    thirdRadioBtn.setTextColor(getResources().getColor(R.color.color_app_normal));
                }

                // 显示当前页面的温度记录
                if (showOtherChannel) {
                    // Shows the stored reading of the newly selected channel at once, without
                    // waiting for the next device reading.
                    currTemp.setText((isChannel2 ?
                                    (currTempIntChannel2 == TEMP_DEFAULT ? "---" : currTempIntChannel2) :
                                    (isChannel3 ?
                                            (currTempIntChannel3 == TEMP_DEFAULT ? "---" : currTempIntChannel3) :
                                            (currTempIntChannel1 == TEMP_DEFAULT ? "---" : currTempIntChannel1)
                                    )
                            ) + ""

                    );

                    // Replaces the text just set and adds the error case: a reading below
                    // TEMP_DEFAULT shows ERROR_VALUE and hides the unit.
                    if (isChannel2) {
                        if (currTempIntChannel2 < TEMP_DEFAULT) {
                            currTemp.setText(ERROR_VALUE);
                            currUnit.setVisibility(View.GONE);
                        } else if (currTempIntChannel2 == TEMP_DEFAULT) {
                            currTemp.setText("---");
                        } else {
                            currTemp.setText(currTempIntChannel2 + "");
                            currUnit.setVisibility(View.VISIBLE);
                        }
                    } else if (isChannel3) {
                        if (currTempIntChannel3 < TEMP_DEFAULT) {
                            currTemp.setText(ERROR_VALUE);
                            currUnit.setVisibility(View.GONE);
                        } else if (currTempIntChannel3 == TEMP_DEFAULT) {
                            currTemp.setText("---");
                        } else {
                            currTemp.setText(currTempIntChannel3 + "");
                            currUnit.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (currTempIntChannel1 < TEMP_DEFAULT) {
                            currTemp.setText(ERROR_VALUE);
                            currUnit.setVisibility(View.GONE);
                        } else if (currTempIntChannel1 == TEMP_DEFAULT) {
                            currTemp.setText("---");
                        } else {
                            currTemp.setText(currTempIntChannel1 + "");
                            currUnit.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    currTemp.setText((isChannel2 ?
                                    (currTempIntChannel2 == TEMP_DEFAULT ? "---" : currTempIntChannel2) :
                                    (currTempIntChannel1 == TEMP_DEFAULT ? "---" : currTempIntChannel1)
                            ) + ""

                    );
                }
                // Redraws the page for the new channel and sends that channel's target to the
                // device as the alert.
                reflashView();
                updateAlertTemp(mMenuType);
            }
        });
        return mMenuPopAuchor;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        updateUnit();
    }

    /**
     * Reads the unit from RunningPool into currTempUnit and the label. Once isCreated is true it
     * also reloads targets so the shown values follow the unit.
     */
    private void updateUnit() {
        currTempUnit = RunningPool.getInstance().getTemUnix(getActivity());
        currUnit.setText("°" + currTempUnit);
        currUnit.setVisibility(View.VISIBLE);
        if (isCreated) {
            // 重新加载档案和温度参数
            updateRecordDefaultSet();
            updateTempDefaultSet();
        }
    }

    /**
     * Display unit from RunningPool. changeTempAndUnit compares it with the unit the device
     * reports.
     */
    private String currTempUnit;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Holder of the selected channel, chosen by the same rule as in the receiver.
        ChannelStateHolder holder;

        if (showOtherChannel) {
            if (isChannel2) {
                holder = channel2;
            } else if (isChannel3) {
                holder = channel3;
            } else {
                holder = channel1;
            }
        } else {
            if (isChannel2) {
                holder = channel2;
            } else {
                holder = channel1;
            }
        }
        switch (v.getId()) {
            case R.id.item_tv_record:
                changeItemBg(v);
                changeDisplayPage(MenuType.Record);
                break;
            case R.id.item_tv_temp:
                changeItemBg(v);
                changeDisplayPage(MenuType.Temperature);
                break;
            case R.id.item_tv_time:
                changeItemBg(v);
                changeDisplayPage(MenuType.Time);
                break;
            case R.id.main_progress:
                // The chart opens only while a record or temperature task runs on the selected
                // channel.
                if (holder.recodeHolder.isStarted || holder.tempHolder.isStarted) {
                    showItem("MAIN_CHART");
                }
                break;
            case R.id.main_record_name_text:
                showItem("SET_RECORD");
                break;
            case R.id.main_record_params: {
                switch (mMenuType) {
                    case Record:
                        showItem("SET_RECORD");
                        break;
                    case Temperature:
                        showItem("SET_TEMPERATURE");
                        break;
                    case Time:
                        showItem("SET_TIME");
                        break;
                }
                break;
            }
            case R.id.main_start_time_btn: {
                // Toggles the current page's task on the selected channel. Record and Temperature
                // also go through startPage and stopPage, which drive the device and the history;
                // the countdown runs only locally.
                switch (mMenuType) {
                    case Record:
                        if (holder.recodeHolder.isStarted) {
                            mStartBtn.setText(R.string.main_start_time_text);
                            holder.recodeHolder.stop();
                            stopPage();
                        } else {
                            mStartBtn.setText(R.string.main_stop_time_text);
                            holder.recodeHolder.start();
                            startPage();
                        }
                        break;
                    case Temperature:
                        if (holder.tempHolder.isStarted) {
                            mStartBtn.setText(R.string.main_start_time_text);
                            holder.tempHolder.stop();
                            stopPage();
                        } else {
                            mStartBtn.setText(R.string.main_stop_time_text);
                            holder.tempHolder.start();
                            startPage();
                        }
                        break;
                    case Time:
                        if (holder.timerCountHolder.isStarted) {
                            mStartBtn.setText(R.string.main_start_time_text);
                            holder.timerCountHolder.stop();
                        } else {
                            mStartBtn.setText(R.string.main_stop_time_text);
                            holder.timerCountHolder.start();
                        }
                        break;
                }
                break;
            }
        }

    }

    /**
     * Item bg value
     *
     * @param view
     */
    private void changeItemBg(View view) {
        item_tv_record.setTextColor(getResources().getColor(R.color.color_app_normal));
        item_tv_temp.setTextColor(getResources().getColor(R.color.color_app_normal));
        item_tv_time.setTextColor(getResources().getColor(R.color.color_app_normal));

        item_tv_record.setBackgroundColor(Color.TRANSPARENT);
        item_tv_temp.setBackgroundColor(Color.TRANSPARENT);
        item_tv_time.setBackgroundColor(Color.TRANSPARENT);

        view.setBackgroundResource(R.color.color_app_normal);
        ((TextView) view).setTextColor(Color.BLACK);
    }

    /**
     * Open the settings page for the given item
     *
     * @param item
     */
    private void showItem(String item) {
        // Sends the item key and the selected channel flags so ItemActivity edits that channel's
        // settings.
        Intent it = new Intent(getActivity(), ItemActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("KEY_SET_ITEM", item);
        it.putExtra("EXTRA_ISCHANNEL2", isChannel2);
        it.putExtra("EXTRA_ISCHANNEL3", isChannel3);
        startActivity(it);
    }

    /**
     * Change page
     */
    private void changeDisplayPage(MenuType type) {
        // switchMenuLayout returns early when the page is unchanged, but the alert is sent anyway.
        switchMenuLayout(type);
        updateAlertTemp(type);
    }

    /**
     * Sends the selected channel's record or temperature target as the device alert, converted to
     * Fahrenheit when needed. The Time page sends nothing.
     */
    private void updateAlertTemp(MenuType type) {
        ChannelStateHolder holder = null;

        if (isChannel2) {
            holder = channel2;
        } else if (isChannel3) {
            holder = channel3;
        } else {
            //默认是通道1
            holder = channel1;
        }

        switch (type) {
            case Record:
                setTempAlert(isCTemp() ? holder.recodeHolder.temp
                        : TemperatureUtils.centigradeToFahrenheit(holder.recodeHolder.temp));
                break;
            case Temperature:
                setTempAlert(isCTemp() ? holder.tempHolder.temp
                        : TemperatureUtils.centigradeToFahrenheit(holder.tempHolder.temp));
                break;
        }
    }

    /**
     * Shows the record name and the target in the display unit, sets the target as the progress
     * total and sets the start button label for the selected channel.
     */
    private void reflashRecord() {
        ChannelStateHolder holder = null;

        if (isChannel2) {
            holder = channel2;
        } else if (isChannel3) {
            holder = channel3;
        } else {
            //默认是通道1
            holder = channel1;
        }

        int currTempInt = isChannel2 ? currTempIntChannel2 : (isChannel3 ? currTempIntChannel3 : currTempIntChannel1);
        mRecordText.setVisibility(View.VISIBLE);
        mRecordText.setText(holder.recodeHolder.name);
        mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_temperature, 0, 0, 0);
        int temp = isCTemp() ? holder.recodeHolder.temp
                : TemperatureUtils.centigradeToFahrenheit(holder.recodeHolder.temp);
        mParamsText.setText(temp + "°" + currTempUnit);
        mProgressView.setTotalTemperature(temp);
        // While stopped the progress is Integer.MIN_VALUE; while running it is the channel's raw
        // reading.
        mProgressView.setProgress(holder.recodeHolder.isStarted ? currTempInt : Integer.MIN_VALUE);
        mStartBtn.setText(holder.recodeHolder.isStarted ? R.string.main_stop_time_text : R.string.main_start_time_text);
    }

    /**
     * Same as reflashRecord for the manual temperature task, but the record name is hidden.
     */
    private void reflashTemp() {
        ChannelStateHolder holder = null;

        if (isChannel2) {
            holder = channel2;
        } else if (isChannel3) {
            holder = channel3;
        } else {
            //默认是通道1
            holder = channel1;
        }

        int currTempInt = isChannel2 ? currTempIntChannel2 : (isChannel3 ? currTempIntChannel3 : currTempIntChannel1);
        mRecordText.setVisibility(View.INVISIBLE);
        mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_temperature, 0, 0, 0);
        int temp = isCTemp() ? (holder.tempHolder.temp)
                : TemperatureUtils.centigradeToFahrenheit(holder.tempHolder.temp);
        mParamsText.setText(temp + "°" + currTempUnit);
        mProgressView.setTotalTemperature(temp);
        mProgressView.setProgress(holder.tempHolder.isStarted ? currTempInt : Integer.MIN_VALUE);
        mStartBtn.setText(holder.tempHolder.isStarted ? R.string.main_stop_time_text : R.string.main_start_time_text);
    }

    private void reflashTime() {
        ChannelStateHolder holder = null;

        if (isChannel2) {
            holder = channel2;
        } else if (isChannel3) {
            holder = channel3;
        } else {
            //默认是通道1
            holder = channel1;
        }
        mRecordText.setVisibility(View.INVISIBLE);
        mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_time, 0, 0, 0);
        // Formats the countdown length. Example: 5400 seconds gives hh 1, mm 30, ss 0, shown as
        // "01" hr "30" min "00" sec. Hours are left out when zero.
        int hh = holder.timerCountHolder.temp / 60 / 60;
        int mm = holder.timerCountHolder.temp % 3600 / 60;
        int ss = holder.timerCountHolder.temp % 60;
        StringBuffer sb = new StringBuffer();
        if (hh > 0) {
            if (hh < 10)
                sb.append(0);
            sb.append(hh);
            sb.append(getString(R.string.main_pop_time_unit_hr));
        }
        if (mm < 10)
            sb.append(0);
        sb.append(mm);
        sb.append(getString(R.string.main_pop_time_unit_min));
        if (ss < 10)
            sb.append(0);
        sb.append(ss);
        sb.append(getString(R.string.main_pop_time_unit_sec));
        mParamsText.setText(sb);

        // A completed countdown shows a full bar and keeps the stop label until it is stopped. A
        // running one shows elapsed seconds over total seconds. An idle one shows an empty bar.
        if (holder.timerCountHolder.isCompleted) {
            mProgressView.setTotalTemperature(100);
            mProgressView.setProgress(100);
            mStartBtn.setText(R.string.main_stop_time_text);
        } else if (holder.timerCountHolder.isStarted) {
            mProgressView.setTotalTemperature(holder.timerCountHolder.temp);
            mProgressView.setProgress(holder.timerCountHolder.time);
            mStartBtn.setText(R.string.main_stop_time_text);
        } else {
            mProgressView.setTotalTemperature(100);
            mProgressView.setProgress(0);
            mStartBtn.setText(R.string.main_start_time_text);
        }
    }

    /**
     * 切换标题
     *
     * @param type
     */
    private void switchMenuLayout(MenuType type) {
        // Choosing the page already shown does not redraw.
        if (mMenuType == type) {
            return;
        } else {
            mMenuType = type;
        }
        reflashView();
    }

    /**
     * Redraws the current page, clears readings if disconnected, updates the count text, then
     * checks every channel for completion.
     */
    private void reflashView() {
        switch (mMenuType) {
            case Record:
                reflashRecord();
                break;
            case Temperature:
                reflashTemp();
                break;
            case Time:
                reflashTime();
                break;
        }
        checkRetTempShow();
        System.out.println("9999999999999999999999999999");
        reflashCountTimeView();
        checkCompletedPage();
    }

    /**
     * Checks all three channels, not only the selected one, so a task on a hidden channel can
     * still open the completion page.
     */
    private void checkCompletedPage() {
        checkChannel(false, false);
        checkChannel(true, false);
        checkChannel(false, true);
    }

    /**
     * Opens the completion page when a running task's target is reached. The raw reading in the
     * device's unit is compared with the target converted to the app's unit. TEMP_DEFAULT (-999)
     * never reaches a target.
     */
    private void checkChannel(boolean isChannel2, boolean isChannel3) {
        ChannelStateHolder holder = null;

        if (isChannel2) {
            holder = channel2;
        } else if (isChannel3) {
            holder = channel3;
        } else {
            //默认是通道1
            holder = channel1;
        }

        int currTempInt = isChannel2 ? currTempIntChannel2 : (isChannel3 ? currTempIntChannel3 : currTempIntChannel1);
        if (holder.recodeHolder.isStarted && !holder.recodeHolder.done) {
            int aimTemp = isCTemp() ? (holder.recodeHolder.temp)
                    : TemperatureUtils.centigradeToFahrenheit(holder.recodeHolder.temp);
            // Example: a 60 °C target in Celsius mode sets done on the first redraw that sees a
            // reading of 60 or more; done stops it reopening until the task restarts.
            if (currTempInt >= aimTemp) {
                holder.recodeHolder.done = true;
                showCompleteActivity();
            }
        }
        if (holder.tempHolder.isStarted && !holder.tempHolder.done) {
            int aimTemp = isCTemp() ? (holder.tempHolder.temp)
                    : TemperatureUtils.centigradeToFahrenheit(holder.tempHolder.temp);
            if (currTempInt >= aimTemp) {
                showCompleteActivity();
                holder.tempHolder.done = true;
            }
        }
        // The countdown sets done when it completes and opens the page itself, so a refresh
        // opens it only for a completed countdown that has not shown it yet.
        if (holder.timerCountHolder.isCompleted && !holder.timerCountHolder.done) {
            holder.timerCountHolder.done = true;
            showCompleteActivity();
        }
    }

    // 没有蓝牙连接时，重置当前温度显示
    private void checkRetTempShow() {
        if (!BLEManager.getInstance().isChannelWriteEnable()) {
            resetCurrTemp();
        }
    }

    /**
     * Stops finished tasks on every channel. stop keeps done set, so checkChannel does not fire
     * again for them.
     */
    public void taskStopCheck() {
        channelTaskStopCheck(false, false);
        channelTaskStopCheck(true, false);
        channelTaskStopCheck(false, true);
    }

    public void channelTaskStopCheck(boolean isChannel2, boolean isChannel3) {
        ChannelStateHolder holder = null;

        if (isChannel2) {
            holder = channel2;
        } else if (isChannel3) {
            holder = channel3;
        } else {
            //默认是通道1
            holder = channel1;
        }

        if (holder.recodeHolder.done) {
            holder.recodeHolder.stop();
        }
        if (holder.tempHolder.done) {
            holder.tempHolder.stop();
        }
        // Stopping the countdown also clears isCompleted, so reflashTime shows it as idle.
        if (holder.timerCountHolder.isCompleted) {
            holder.timerCountHolder.stop();
        }
    }

    private void showCompleteActivity() {
        startActivity(new Intent(getActivity(), TaskCompletedActivity.class));
    }

    // 蓝牙返回的温度数据
    public void changeTempAndUnit(TempHolder current) {

        int value = current.getTempValue();
        String tempUnit = current.getTempUnit();
        // History is kept for every channel in the device's unit, whichever channel is selected.
        storeChannel1Temp(value, tempUnit);

        storeChannel2Temp(current.getTempValue2(), tempUnit);
        storeChannel3Temp(current.getTempValue3(), tempUnit);

        currTempIntChannel1 = value;

        currTempIntChannel2 = current.getTempValue2();
        currTempIntChannel3 = current.getTempValue3();

        // Only the selected channel's reading is shown; a value below TEMP_DEFAULT shows
        // ERROR_VALUE and hides the unit.
        if (isChannel2) {
            if (currTempIntChannel2 < TEMP_DEFAULT) {
                currTemp.setText(ERROR_VALUE);
                currUnit.setVisibility(View.GONE);
            } else {
                currTemp.setText(currTempIntChannel2 + "");
                currUnit.setVisibility(View.VISIBLE);
            }
        } else if (isChannel3) {
            if (currTempIntChannel3 < TEMP_DEFAULT) {
                currTemp.setText(ERROR_VALUE);
                currUnit.setVisibility(View.GONE);
            } else {
                currTemp.setText(currTempIntChannel3 + "");
                currUnit.setVisibility(View.VISIBLE);
            }
        } else {
            if (currTempIntChannel1 < TEMP_DEFAULT) {
                currTemp.setText(ERROR_VALUE);
                currUnit.setVisibility(View.GONE);
            } else {
                currTemp.setText(currTempIntChannel1 + "");
                currUnit.setVisibility(View.VISIBLE);
            }
        }
        reflashView();

        System.out.println("currTempUnit = " + currTempUnit + "unit = " + tempUnit);
        //设备的温度过来以后，如果与右上角选择的温度单位不一致，则更新设备的单位
        if (!currTempUnit.equals(tempUnit) && BLEManager.getInstance().isChannelWriteEnable()) {
            BluetoothLERequest.changeUnit(currTempUnit.equals("C"), getCurrAlertValue(),
                    new OnBleRequestCallback<Boolean>() {

                        @Override
                        public void onCallback(int code, Boolean item) {

                        }
                    });
        }
    }

    /**
     * Builds a timestamped TempInfo from the raw value. Fahrenheit readings are also stored as
     * Ftemp. The result is appended to the channel 1 history in MainApplication.
     */
    private void storeChannel1Temp(int value, String unit) {
        TempInfo info = new TempInfo();
        info.setTime(System.currentTimeMillis());
        info.setTemp(value);
        info.setUnit(unit);

        if ("F".equals(unit)) {
            info.setFtemp(value);
        }

        MainApplication app = (MainApplication) getActivity().getApplication();
        app.addTempChannel1(info);
    }

    /**
     * Same as storeChannel1Temp, appended to the channel 2 history.
     */
    private void storeChannel2Temp(int value, String unit) {
        TempInfo info = new TempInfo();
        info.setTime(System.currentTimeMillis());
        info.setTemp(value);
        info.setUnit(unit);

        if ("F".equals(unit)) {
            info.setFtemp(value);
        }

        MainApplication app = (MainApplication) getActivity().getApplication();
        app.addTempChannel2(info);
    }

    /**
     * Clears the text and all three readings; unit visibility is left as it was. Runs through
     * message 2 and from checkRetTempShow.
     */
    public void resetCurrTemp() {
        currTemp.setText("---");
        currTempIntChannel1 = TEMP_DEFAULT;
        currTempIntChannel2 = TEMP_DEFAULT;
        currTempIntChannel3 = TEMP_DEFAULT;
    }

    private boolean isStarting() {
        return isDeviceStarted;
    }

    /**
     * When the device is already started, only the page and the alert are refreshed. Otherwise the
     * page is redrawn, but only if channel 1 or 2 has a reading.
     */
    private void startPage() {
        if (isDeviceStarted) {
            reflashView();
            setTempAlert();
            return;
        }
        isDeviceStarted = true;
        if (currTempIntChannel1 != TEMP_DEFAULT || currTempIntChannel2 != TEMP_DEFAULT) {
            reflashView();
        }

        // A device that has already confirmed its unit only needs the alert and a reading request;
        // otherwise a full start request is sent.
        if (isSetDeviceUnit) {
            sendTemp();
        } else {
            this.performDeviceStart();
        }
    }

    /**
     * isDeviceStarted is cleared only when no record or temperature task runs on any channel;
     * countdowns do not count. A channel's history is cleared when neither of its two tasks runs.
     */
    private void stopPage() {
        if (!channel1.recodeHolder.isStarted && !channel1.tempHolder.isStarted
                && !channel2.recodeHolder.isStarted && !channel2.tempHolder.isStarted
                && !channel3.recodeHolder.isStarted && !channel3.tempHolder.isStarted) {
            isDeviceStarted = false;
        }
        if (!channel1.recodeHolder.isStarted && !channel1.tempHolder.isStarted) {
            MainApplication.getInstance().clearTempsChannel1();
        }
        if (!channel2.recodeHolder.isStarted && !channel2.tempHolder.isStarted) {
            MainApplication.getInstance().clearTempsChannel2();
        }
        if (!channel3.recodeHolder.isStarted && !channel3.tempHolder.isStarted) {
            MainApplication.getInstance().clearTempsChannel3();
        }
        reflashView();
    }

    /**
     * Starts the device with the display unit, the current alert and the selected channel.
     * Readings come back through callback.
     */
    private void performDeviceStart() {
        if (BLEManager.getInstance().isChannelWriteEnable()) {

            int alertTemp = getCurrAlertValue();

            BluetoothLERequest.start(isCTemp(), alertTemp, isChannel2, isChannel3, callback);

        }
    }

    /**
     * The Record page uses the record target and every other page, Time included, uses the manual
     * temperature target. The value is converted to Fahrenheit when the unit is not "C".
     */
    private int getCurrAlertValue() {

        ChannelStateHolder channelStateHolder = null;

        if (isChannel2) {
            channelStateHolder = channel2;
        } else if (isChannel3) {
            channelStateHolder = channel3;
        } else {
            //默认是通道1
            channelStateHolder = channel1;
        }

        int alertTemp = 0;

        if (mMenuType == MenuType.Record) {
            alertTemp = this.isCTemp() ? channelStateHolder.recodeHolder.temp
                    : TemperatureUtils.centigradeToFahrenheit(channelStateHolder.recodeHolder.temp);
        } else {
            alertTemp = this.isCTemp() ? channelStateHolder.tempHolder.temp
                    : TemperatureUtils.centigradeToFahrenheit(channelStateHolder.tempHolder.temp);
        }

        Log.e("传输的值", String.valueOf(alertTemp));
        return alertTemp;
    }

    /**
     * Sends the current page's alert for the selected channel; the reply is ignored.
     */
    private void setTempAlert() {
        if (BLEManager.getInstance().isChannelWriteEnable()) {
            int alertTemp = getCurrAlertValue();
            BluetoothLERequest
                    .alertSet(alertTemp, isChannel2, isChannel3, new OnBleRequestCallback<Boolean>() {

                        @Override
                        public void onCallback(int code, Boolean item) {

                        }
                    });
        }
    }

    /**
     * Same as setTempAlert(), for a value the caller has already converted to the display unit.
     */
    private void setTempAlert(int temp) {
        if (BLEManager.getInstance().isChannelWriteEnable()) {
            BluetoothLERequest.alertSet(temp, isChannel2, isChannel3, new OnBleRequestCallback<Boolean>() {

                @Override
                public void onCallback(int code, Boolean item) {

                }
            });
        }
    }

    // 修改设备参数后，发送指令
    private void sendTemp() {
        System.out.println("-------------sendTemp--------------");
        if (BLEManager.getInstance().isChannelWriteEnable()) {
            BluetoothLERequest.alertSet(getCurrAlertValue(), isChannel2, isChannel3,
                    new OnBleRequestCallback<Boolean>() {

                        @Override
                        public void onCallback(int code, Boolean item) {
                            if (code == 0) {
                                BluetoothLERequest.sendTemp(callback);
                            }
                        }
                    });
        }
    }

    // 与设备绑定后，设置设备上的温度和单位
    public void setDeviceUnit() {
        if (BLEManager.getInstance().isChannelWriteEnable()) {

            BluetoothLERequest.initDeviceSet("C".equals(currTempUnit), getCurrAlertValue(), isChannel2, isChannel3, new OnBleRequestCallback<TempHolder>() {

                @Override
                public void onCallback(int code, TempHolder item) {
                    if (code == 0) {
                        isSetDeviceUnit = true;
                    }
                }
            });
        }
    }

    /**
     * One-shot reset timer, replaced on each startConnectTimer call.
     */
    private Timer unConnectTimer;

    /**
     * Any pending reset is cancelled first, so only the latest failure schedules one reset, 5
     * seconds later, through message 2.
     */
    private void startConnectTimer() {
        stopConnectTimer();
        unConnectTimer = new Timer();
        unConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(2);
            }
        }, 5 * 1000);// 5秒后重置温度显示
    }

    /**
     * The field is not cleared; cancelling an already cancelled Timer has no further effect, so
     * repeated calls are harmless.
     */
    private void stopConnectTimer() {
        if (unConnectTimer != null) {
            unConnectTimer.cancel();
        }
    }

    /**
     * Registers for connection events, then auto-connects only when a bound address is stored.
     * onConnect clears that address on failure.
     */
    private void initDeviceConnectListener() {
        // 监听连接
        BLEManager.getInstance().registerGlobalListener(mOnDeviceConnectListener);
        // 是否自动启动
        String deviceAddress = SharedPrefUtils.getBindedDevice(getActivity());
        if (!TextUtils.isEmpty(deviceAddress)) {
            List<String> devices = new ArrayList<String>();
            devices.add(deviceAddress);
            BLEManager.getInstance().autoConnect(devices);
        }
    }

    /**
     * Same as storeChannel1Temp, appended to the channel 3 history.
     */
    private void storeChannel3Temp(int value, String unit) {
        TempInfo info = new TempInfo();
        info.setTime(System.currentTimeMillis());
        info.setTemp(value);
        info.setUnit(unit);

        if ("F".equals(unit)) {
            info.setFtemp(value);
        }

        MainApplication app = (MainApplication) getActivity().getApplication();
        app.addTempChannel3(info);
    }

    /**
     * Countdown variant in which temp is the length in seconds and time is the elapsed seconds. On
     * completion it stops ticking, sets isCompleted and done, and opens the completion page.
     */
    private class TimeCountHolder extends StateHolder {

        boolean isCompleted = false;

        @Override
        public void start() {
            // A restart clears the completed state before the timer starts again.
            isCompleted = false;
            super.start();
        }

        @Override
        protected void onTimeChange() {
            // Covers a length already reached: with temp 0 the first tick, at time 0, completes at
            // once.
            if (time >= temp) {
                super.stop();
                isCompleted = true;
                done = true;
                showCompleteActivity();
                return;
            }
            mHandler.sendEmptyMessage(1);
            // Example with temp 3: the ticks at 0, 1 and 2 seconds raise time to 1, 2 and 3, so
            // the third tick completes the countdown.
            time++;

            if (time >= temp) {
                super.stop();
                isCompleted = true;
                done = true;
                showCompleteActivity();
            }
        }

        /**
         * Clears isCompleted so the Time page shows idle, then posts a count update and a full
         * redraw. done stays set.
         */
        @Override
        public void stop() {
            super.stop();
            isCompleted = false;
            mHandler.sendEmptyMessage(0);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Task state shared by record and temperature tasks. temp is the target in Celsius, time
     * counts elapsed seconds from ticks, and done is set by checkChannel.
     */
    private class StateHolder {

        String name;
        String unit;
        int temp;
        int time;
        long startTime;
        boolean done = false;
        boolean isStarted = false;
        Timer timer;

        /**
         * Clears done and elapsed time before ticking, so a restarted task can complete again.
         */
        public void start() {
            done = false;
            isStarted = true;
            time = 0;
            startTime = System.currentTimeMillis();
            startTimer();
        }

        /**
         * done is kept, so the completion page does not reopen until start is called again.
         */
        public void stop() {
            time = 0;
            isStarted = false;
            stopTimer();
            mHandler.sendEmptyMessage(1);
        }

        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Cancels any running timer, so each holder has at most one. The first tick fires
         * immediately, then one each second on the Timer thread.
         */
        protected void startTimer() {
            stopTimer();
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onTimeChange();
                }
            }, 0, 1 * 1000);
        }

        /**
         * Posts a count-text update and counts one more second.
         */
        protected void onTimeChange() {
            mHandler.sendEmptyMessage(0);
            time++;
        }
    }

    // 各通道当前的状态
    private class ChannelStateHolder {

        StateHolder recodeHolder = new StateHolder();
        StateHolder tempHolder = new StateHolder();
        TimeCountHolder timerCountHolder = new TimeCountHolder();

        private void stop() {
            recodeHolder.stop();
            tempHolder.stop();
            timerCountHolder.stop();
        }
    }

    /**
     * Created in initView before any settings are loaded into them.
     */
    private ChannelStateHolder channel1;
    private ChannelStateHolder channel2;

    private ChannelStateHolder channel3;

    private GradientTextView gradientTextView;

}
