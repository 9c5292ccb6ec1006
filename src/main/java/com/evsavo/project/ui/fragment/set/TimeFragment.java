/*
 * Lets the user set a time of day on hour, minute and second wheels and stores it as an "h,m,s"
 * string for one of three channels. initView fills the wheels with unpadded numbers (0–23 and
 * 0–59) and hooks one scroll listener to all three. initData splits the stored string and selects
 * the matching items. Each time any wheel stops scrolling, save writes the current picks back to
 * RunningPool and broadcasts a time change.
 */
package com.evsavo.project.ui.fragment.set;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evsavo.project.R;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;
import com.ezonwatch.android4g2.widget.wheel.OnWheelScrollListener;
import com.ezonwatch.android4g2.widget.wheel.WheelView;
import com.ezonwatch.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeFragment extends BaseFragment{
    private WheelView mWheelViewHour;
    private WheelView mWheelViewMinute;
    private WheelView mWheelViewSecond;
    private List<String> mHours;
    private List<String> mMinutes;
    private List<String> mSeconds;
    /**
     * Chooses channel 2 storage for initData and save; it is checked before isChannel3, so channel
     * 2 takes precedence.
     */
    private boolean isChannel2 = false;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_time;
    }

    @Override
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected void initView(View parentView) {
        mWheelViewHour= (WheelView) parentView.findViewById(R.id.wheel_view_hour);
        mWheelViewMinute= (WheelView) parentView.findViewById(R.id.wheel_view_minute);
        mWheelViewSecond= (WheelView) parentView.findViewById(R.id.wheel_view_second);

        mHours = new ArrayList<String>();
        mMinutes = new ArrayList<String>();
        mSeconds = new ArrayList<String>();

        // Items are plain numbers without leading zeros; initData matches stored fields against
        // this exact text, and save writes it back in the same form.
        for (int i = 0; i < 24; i++) {
            mHours.add(String.valueOf(i));
        }

        for (int i = 0; i < 60; i++) {
            mMinutes.add(String.valueOf(i));
            mSeconds.add(String.valueOf(i));
        }
        mWheelViewHour.setViewAdapter(new TextWheelAdapter(getActivity(), mHours,"%s"));
        mWheelViewMinute.setViewAdapter(new TextWheelAdapter(getActivity(), mMinutes,"%s"));
        mWheelViewSecond.setViewAdapter(new TextWheelAdapter(getActivity(), mSeconds,"%s"));

        // Shared by all three wheels, so every finished scroll saves the whole time, not only the
        // field that moved.
        OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                save();

            }
        };

        mWheelViewHour.addScrollingListener(onWheelScrollListener);
        mWheelViewMinute.addScrollingListener(onWheelScrollListener);
        mWheelViewSecond.addScrollingListener(onWheelScrollListener);

        setActionBarLeftIcon(R.drawable.icon_actionbar_back);
        setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
        setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.time_title_text));

        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String time;
        if (isChannel2) {
            time = RunningPool.getInstance().getTimeChannel2(getActivity());
        } else if (isChannel3){
            time = RunningPool.getInstance().getTimeChannel3(getActivity());
        }else {
            time = RunningPool.getInstance().getTime(getActivity());
        }

        // Expects at least three comma-separated fields, in the order hour, minute, second.
        String[] times = time.split(",");

        // Lookup is by exact text, so a field such as "05" or " 5" finds no item and returns −1,
        // which the lines below turn into index 0.
        int hourPosition = mHours.indexOf(times[0]);
        int minutePosition = mMinutes.indexOf(times[1]);
        int secondPosition = mSeconds.indexOf(times[2]);

        mWheelViewHour.setCurrentItem(hourPosition == -1 ? 0 : hourPosition);
        mWheelViewMinute.setCurrentItem(minutePosition == -1 ? 0 : minutePosition);
        mWheelViewSecond.setCurrentItem(secondPosition == -1 ? 0 : secondPosition);
    }


    /**
     * Builds the stored form by joining the current item texts with commas, e.g. wheels at 7, 30
     * and 0 give "7,30,0", which initData can split and match back.
     */
    private void save(){

        String hour = mHours.get(mWheelViewHour.getCurrentItem());
        String minute = mMinutes.get(mWheelViewMinute.getCurrentItem());
        String second = mSeconds.get(mWheelViewSecond.getCurrentItem());
        Log.i("devlog", "TimeFragment isChannel2 =  " + isChannel2 + ", isChannel3 = " + isChannel3);
        if (isChannel2) {
            RunningPool.getInstance().setTimeChannel2(getActivity(), hour + "," + minute + "," + second);
        } else if (isChannel3){
            RunningPool.getInstance().setTimeChannel3(getActivity(), hour + "," + minute + "," + second);
        } else {
            RunningPool.getInstance().setTime(getActivity(), hour + "," + minute + "," + second);
        }

        SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.TIME_CHANGE");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The flag is only read when initData or save runs, so it must be set before initData to load
     * channel 2's time.
     */
    public void setChannel2(boolean isChannel2) {
        this.isChannel2 = isChannel2;
    }
}
