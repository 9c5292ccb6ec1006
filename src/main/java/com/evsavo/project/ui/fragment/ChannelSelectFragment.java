/*
 * Shows one kind of setting (record, temperature or time) for three channels in three rows. The
 * caller picks the kind with setType before initData runs. initData reads the current values from
 * RunningPool and stores the item key. Tapping a row opens ItemActivity with that key and the
 * row's channel flags. A receiver registered in initView refreshes the rows when the matching
 * change broadcast arrives.
 */
package com.evsavo.project.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SaveUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;

/**
 * Describe：设置
 * <p/>
 */
public class ChannelSelectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Page kinds that drive both initData and changeReceiver. Any other value loads nothing and
     * leaves item null.
     */
    public static final int TYPE_PAGE_RECORD = 0;
    public static final int TYPE_PAGE_TEMP = 1;
    public static final int TYPE_PAGE_TIME = 2;
    private int type = TYPE_PAGE_RECORD;

    private TextView item_tv_channel1, item_tv_channel2,item_tv_channel3;
    /**
     * Sent to ItemActivity as KEY_SET_ITEM. It is set only in initData, so a tap before that, or
     * on a page with an unknown type, sends null.
     */
    private String item;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void initView(View view) {
        item_tv_channel1 = (TextView) view.findViewById(R.id.item_tv_channel1);
        item_tv_channel2 = (TextView) view.findViewById(R.id.item_tv_channel2);
        item_tv_channel3 = (TextView) view.findViewById(R.id.item_tv_channel3);
        view.findViewById(R.id.layout_item_channel1).setOnClickListener(this);
        view.findViewById(R.id.layout_item_channel2).setOnClickListener(this);
        
        // The third row is only ever switched to visible here. When the flag is false, the
        // layout's own visibility applies, and the click listener below is attached either way.
        if(showOtherChannel){
            view.findViewById(R.id.layout_item_channel3).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.layout_item_channel3).setOnClickListener(this);

        setActionBarLeftIcon(R.drawable.icon_actionbar_back);
        setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.set_actionbar_text));
        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // One filter carries all three change actions. onReceive also checks the page type, so
        // only the action for the current page acts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evsavo.project.RECORD_CHANGE");
        filter.addAction("com.evsavo.project.TEMP_CHANGE");
        filter.addAction("com.evsavo.project.TIME_CHANGE");
        // Registered with each view and unregistered when that view goes.
        getActivity().registerReceiver(changeReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(changeReceiver);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        switch (type) {
        case TYPE_PAGE_RECORD:
            // 加载所有record,并更新
            SaveUtils.scanDefaultRecord(getActivity(),false,false);
            // Together with the calls on either side, the (channel2, channel3) flags go
            // (false,false), (true,false), (false,true). These are the same pairs that onClick
            // passes to showItem for rows 1, 2 and 3.
            SaveUtils.scanDefaultRecord(getActivity(),true,false);
            SaveUtils.scanDefaultRecord(getActivity(),false,true);
            setupRecord();
            setupRecordChannel2();
            setupRecordChannel3();
            // The item key matches the page type and is what showItem forwards.
            item = "SET_RECORD";
            break;
        case TYPE_PAGE_TEMP:
            // 加载所有温度，并更新
            setupTemperature();
            setupTemperatureChannel2();
            setupTemperatureChannel3();
            item = "SET_TEMPERATURE";
            break;
        case TYPE_PAGE_TIME:
            // 加载所有时间，并更新
            setupTime();
            setupTimeChannel2();
            setupTimeChannel3();
            item = "SET_TIME";
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to a flag pair. Both flags false means channel 1.
        switch (v.getId()) {
        case R.id.layout_item_channel1:
            showItem(false,false);
            break;
        case R.id.layout_item_channel2:
            showItem(true,false);
            break;
        case R.id.layout_item_channel3:
            showItem(false,true);
            break;
        default:
            break;
        }
    }

    /**
     * 显示item
     */
    private void showItem(boolean channel2,boolean channel3) {
        Intent itemIntent = new Intent(getActivity(), ItemActivity.class);
        // NEW_TASK lets the activity start even when the context is not an activity task. Here it
        // also starts ItemActivity in a new task if none fits.
        itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        itemIntent.putExtra("KEY_SET_ITEM", item);
        itemIntent.putExtra("EXTRA_ISCHANNEL2", channel2);
        itemIntent.putExtra("EXTRA_ISCHANNEL3", channel3);
        startActivity(itemIntent);
    }

    /**
     * 加载通道1的记录，Default为1时名称是字符串资源id
     */
    private void setupRecord() {
        RecordInfo recordInfo = RunningPool.getInstance().getRecordInfo();
        if (recordInfo == null) {
            return;
        }
        // When Default is 1, Integer.valueOf parses the name and the result unboxes to
        // setText(int), which loads the string resource with that id. A non-numeric name throws
        // NumberFormatException. Otherwise the name is shown as plain text. A null record leaves
        // the row's text unchanged.
        if (recordInfo.getDefault() == 1) {
            item_tv_channel1.setText(Integer.valueOf(recordInfo.getName()));
        } else {
            item_tv_channel1.setText(recordInfo.getName());
        }
    }
    
    /**
     * 加载通道2的记录，Default为1时名称是字符串资源id
     */
    private void setupRecordChannel2() {
        RecordInfo recordInfo = RunningPool.getInstance().getRecordInfoChannel2();
        if (recordInfo == null) {
            return;
        }
        if (recordInfo.getDefault() == 1) {
            item_tv_channel2.setText(Integer.valueOf(recordInfo.getName()));
        } else {
            item_tv_channel2.setText(recordInfo.getName());
        }
    }

    /**
     * 加载当前设置的温度
     */
    private void setupTemperature() {
        int temp = RunningPool.getInstance().getTemperature(getActivity());
        // The stored value is Celsius. With unit "C" a stored 20 shows as "20°C". With any other
        // unit it is first passed through centigradeToFahrenheit, and that unit follows the "°".
        int temToView = "C".equals(RunningPool.getInstance().getTemUnix(getActivity())) ? temp : TemperatureUtils
                .centigradeToFahrenheit(temp);
        item_tv_channel1.setText(temToView + "°" + RunningPool.getInstance().getTemUnix(getActivity()));
    }
    
    /**
     * 加载当前设置的温度
     */
    private void setupTemperatureChannel2() {
        int temp = RunningPool.getInstance().getTemperatureChannel2(getActivity());
        int temToView = "C".equals(RunningPool.getInstance().getTemUnix(getActivity())) ? temp : TemperatureUtils
                .centigradeToFahrenheit(temp);
        item_tv_channel2.setText(temToView + "°" + RunningPool.getInstance().getTemUnix(getActivity()));
    }

    /**
     * 加载当前设置的时间
     */
    private void setupTime() {
        // RunningPool formats the time text; the row only displays it.
        item_tv_channel1.setText(RunningPool.getInstance().getTimeToString(getActivity()));
    }
    
    /**
     * 加载当前设置的时间
     */
    private void setupTimeChannel2() {
        item_tv_channel2.setText(RunningPool.getInstance().getTimeToStringChannel2(getActivity()));
    }
    
    /**
     * 加载通道3的记录，Default为1时名称是字符串资源id
     */
    private void setupRecordChannel3() {
        RecordInfo recordInfo = RunningPool.getInstance().getRecordInfoChannel3();
        if (recordInfo == null) {
            return;
        }
        if (recordInfo.getDefault() == 1) {
            item_tv_channel3.setText(Integer.valueOf(recordInfo.getName()));
        } else {
            item_tv_channel3.setText(recordInfo.getName());
        }
    }
    
    /**
     * 加载当前设置的温度
     */
    private void setupTemperatureChannel3() {
        int temp = RunningPool.getInstance().getTemperatureChannel3(getActivity());
        int temToView = "C".equals(RunningPool.getInstance().getTemUnix(getActivity())) ? temp : TemperatureUtils
                .centigradeToFahrenheit(temp);
        item_tv_channel3.setText(temToView + "°" + RunningPool.getInstance().getTemUnix(getActivity()));
    }
    
    /**
     * 加载当前设置的时间
     */
    private void setupTimeChannel3() {
        item_tv_channel3.setText(RunningPool.getInstance().getTimeToStringChannel3(getActivity()));
    }

    /**
     * Each action refreshes all three channels of that setting when the page shows that setting.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is handled only on its own page type. For example, a TEMP_CHANGE on a
            // record page matches no branch and changes nothing.
            if (type == TYPE_PAGE_RECORD && "com.evsavo.project.RECORD_CHANGE".equals(intent.getAction())) {
                setupRecord();
                setupRecordChannel2();
                setupRecordChannel3();
            } else if (type == TYPE_PAGE_TEMP && "com.evsavo.project.TEMP_CHANGE".equals(intent.getAction())) {
                setupTemperature();
                setupTemperatureChannel2();
                setupTemperatureChannel3();
            } else if (type == TYPE_PAGE_TIME && "com.evsavo.project.TIME_CHANGE".equals(intent.getAction())) {
                setupTime();
                setupTimeChannel2();
                setupTimeChannel3();
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.layout_channel_select;
    }
    @Override
    protected boolean isActionBar() {
        // true selects the action bar shell, which initView needs for its back icon and title.
        return true;
    }
    
}
