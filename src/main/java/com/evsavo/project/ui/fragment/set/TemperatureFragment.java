/*
 * Lets the user pick a temperature on three wheels (sign-or-hundreds, tens, ones), in Celsius or
 * Fahrenheit according to the unit RunningPool reports, and stores it. initView builds the digit
 * lists and attaches one scroll listener to all wheels. initData reads the stored value for the
 * selected channel, converts it from Celsius when the unit is not "C", and positions the wheels.
 * Whenever any wheel stops, judge reads the three wheels as one number, pulls out-of-range picks
 * back to the limit, stores the result in Celsius and broadcasts a temperature change. The channel
 * flags decide which stored value both the load and the save use.
 */
package com.evsavo.project.ui.fragment.set;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.ezonwatch.android4g2.widget.wheel.OnWheelScrollListener;
import com.ezonwatch.android4g2.widget.wheel.WheelView;
import com.ezonwatch.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class TemperatureFragment extends BaseFragment {

    private WheelView mWheelViewHundred;
    private WheelView mWheelViewTen;
    private WheelView mWheelViewOne;

    private TextView mTemUnitView;

    /**
     * Text items for the three wheels; wheel indices map into these lists, so their contents
     * decide the digits judge reads back and initData selects.
     */
    private List<String> mHundreds;
    private List<String> mTens;
    private List<String> mOnes;

    private String temUnit;

    /**
     * Limits in each unit; the Fahrenheit pair is the Celsius pair converted, e.g. 300 × 9/5 + 32
     * = 572 and −25 × 9/5 + 32 = −13.
     */
    private final int MAX_C_TEMPERATURE = 300;
    private final int MIN_C_TEMPERATURE = -25;
    private final int MAX_F_TEMPERATURE = 572;
    private final int MIN_F_TEMPERATURE = -13;
    /**
     * Selects channel 2 storage in both initData and judge; it is tested before isChannel3, so
     * channel 2 wins if both are set.
     */
    private boolean isChannel2 = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_temperature;
    }

    @Override
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected void initView(View parentView) {
        mWheelViewHundred= (WheelView) parentView.findViewById(R.id.wheel_view_hundred);
        mWheelViewTen= (WheelView) parentView.findViewById(R.id.wheel_view_ten);
        mWheelViewOne= (WheelView) parentView.findViewById(R.id.wheel_view_one);
        mTemUnitView= (TextView) parentView.findViewById(R.id.tem_unit_text);

        mHundreds = new ArrayList<String>();
        mTens = new ArrayList<String>();
        mOnes = new ArrayList<String>();

        // Index 0 is the minus sign and index i ≥ 1 holds digit i−1, which initData relies on when
        // it adds 1 to the hundreds digit. Fahrenheit runs to 6 so that 572 can be reached; picks
        // above it are pulled back by judge.
        if (isCTemp()){
            mHundreds.add("-");
            mHundreds.add("0");
            mHundreds.add("1");
            mHundreds.add("2");
            mHundreds.add("3");
        }else {
            mHundreds.add("-");
            mHundreds.add("0");
            mHundreds.add("1");
            mHundreds.add("2");
            mHundreds.add("3");
            mHundreds.add("4");
            mHundreds.add("5");
            mHundreds.add("6");

        }

        for (int i = 0; i < 10; i++) {
            mTens.add(String.valueOf(i));
            mOnes.add(String.valueOf(i));
        }
        mWheelViewHundred.setViewAdapter(new TextWheelAdapter(getActivity(), mHundreds,"%s"));
        mWheelViewTen.setViewAdapter(new TextWheelAdapter(getActivity(), mTens,"%s"));
        mWheelViewOne.setViewAdapter(new TextWheelAdapter(getActivity(), mOnes,"%s"));
        // One listener serves all three wheels, so a value is checked and saved only after a
        // scroll ends, not while it is running.
        OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                judge();
            }
        };
        mWheelViewHundred.addScrollingListener(onWheelScrollListener);
        mWheelViewTen.addScrollingListener(onWheelScrollListener);
        mWheelViewOne.addScrollingListener(onWheelScrollListener);


        setActionBarLeftIcon(R.drawable.icon_actionbar_back);
        setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
        setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.temperature_title_text));

        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Concatenates the three wheel texts and parses them, so "-" "2" "5" gives −25 and "0" "4" "0"
     * gives 40. Out-of-range picks are moved back to the limit on the wheels, the value is read
     * again and clamped, then saved in Celsius for the active channel and announced by broadcast.
     */
    private void judge(){
        int curr = Integer.parseInt(mHundreds.get(mWheelViewHundred.getCurrentItem())+mTens
                .get(mWheelViewTen.getCurrentItem()
                )+mOnes.get(mWheelViewOne.getCurrentItem()));
        int maxTem;
        int minTem;
        if (isCTemp()){
            maxTem = MAX_C_TEMPERATURE;
            minTem = MIN_C_TEMPERATURE;
            // At 300 or more, the tens and ones lists shrink to a single "0", so nothing above 300
            // can be picked while hundreds shows 3. The adapters are replaced so that the wheels
            // show the new lists.
            if (curr >= MAX_C_TEMPERATURE) {
                mWheelViewHundred.setCurrentItem(mHundreds.size()-1,true);
                mTens.clear();
                mTens.add("0");
                mWheelViewTen.setViewAdapter(new TextWheelAdapter(getActivity(),mTens,"%s"));
                mWheelViewTen.setCurrentItem(0);
                mOnes.clear();
                mOnes.add("0");
                mWheelViewOne.setViewAdapter(new TextWheelAdapter(getActivity(),mOnes,"%s"));
                mWheelViewOne.setCurrentItem(0);
            }else if (curr < MIN_C_TEMPERATURE){
                // Below −25 the sign item is already selected, so tens 2 and ones 5 read as −25.
                mWheelViewTen.setCurrentItem(2, true);
                mWheelViewOne.setCurrentItem(5, true);
            }else {
               // A one-item list means the 300 cap was applied earlier. Once the value is back in
               // range, both lists regain digits 1–9 and reset to 0; e.g. moving hundreds to 2
               // gives 200.
               if (mTens.size() == 1){
                   for (int i = 1; i < 10; i++) {
                       mTens.add(""+i);
                   }
                   mWheelViewTen.setViewAdapter(new TextWheelAdapter(getActivity(),mTens,"%s"));
                   mWheelViewTen.setCurrentItem(0,true);
               }
               if (mOnes.size() == 1) {
                   for (int i = 1; i < 10; i++) {
                       mOnes.add("" + i);
                   }
                   mWheelViewOne.setViewAdapter(new TextWheelAdapter(getActivity(), mOnes, "%s"));
                   mWheelViewOne.setCurrentItem(0, true);
               }
            }

        }else {
            maxTem = MAX_F_TEMPERATURE;
            minTem = MIN_F_TEMPERATURE;
            // Hundreds index 6 holds "5", so indices 6, 7, 2 read as 572, and indices 0, 1, 3 read
            // as −13.
            if (curr > MAX_F_TEMPERATURE) {
                mWheelViewHundred.setCurrentItem(6, true);
                mWheelViewTen.setCurrentItem(7, true);
                mWheelViewOne.setCurrentItem(2, true);
            }else if (curr < MIN_F_TEMPERATURE){
                mWheelViewHundred.setCurrentItem(0, true);
                mWheelViewTen.setCurrentItem(1, true);
                mWheelViewOne.setCurrentItem(3, true);
            }
        }
        // Read again because the wheels may have just been moved; the clamp below keeps the stored
        // value within the unit's limits whatever the wheels show.
        int finalTem = Integer.parseInt(mHundreds.get(mWheelViewHundred.getCurrentItem())+mTens
                .get(mWheelViewTen.getCurrentItem()
                )+mOnes.get(mWheelViewOne.getCurrentItem()));

        if (finalTem > maxTem){
            finalTem = maxTem;
        }else if (finalTem < minTem){
            finalTem = minTem;
        }
        Log.v("bbq", "curr temp:" + finalTem);

        if (isChannel2) {
            // Storage is always in Celsius, so a Fahrenheit pick is converted before saving.
            RunningPool.getInstance().setTemperatureChannel2(getActivity(), isCTemp() ? finalTem : TemperatureUtils.fahrenheitToCentigrade(finalTem));
        } else  if (isChannel3){
            RunningPool.getInstance().setTemperatureChannel3(getActivity(), isCTemp() ? finalTem : TemperatureUtils.fahrenheitToCentigrade(finalTem));
        } else {
            RunningPool.getInstance().setTemperature(getActivity(), isCTemp() ? finalTem : TemperatureUtils.fahrenheitToCentigrade(finalTem));
        }
        SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.TEMP_CHANGE");
    }

    /**
     * The unit is read again from RunningPool on each call; any unit other than "C" is treated as
     * Fahrenheit.
     */
    private boolean isCTemp(){
        String unix = RunningPool.getInstance().getTemUnix(getActivity());
        return "C".equals(unix);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        temUnit = "°"+RunningPool.getInstance().getTemUnix(getActivity());
        mTemUnitView.setText(temUnit);

        int temperature;
        if (isChannel2) {
            temperature = RunningPool.getInstance().getTemperatureChannel2(getActivity());
        }else if (isChannel3){
            temperature = RunningPool.getInstance().getTemperatureChannel3(getActivity());
        }
        else {
            temperature = RunningPool.getInstance().getTemperature(getActivity());
        }

        // Stored values are Celsius, so they are converted for display when the unit is
        // Fahrenheit.
        if (!isCTemp()) {
            temperature = TemperatureUtils.centigradeToFahrenheit(temperature);
        }

        // A negative value selects the sign item and splits its magnitude, e.g. −13 gives tens 1
        // and ones 3. A non-negative value shifts the hundreds digit one past the sign, e.g. 250
        // gives hundreds index 3 ("2"), tens 5 and ones 0.
        if (temperature < 0){
            mWheelViewHundred.setCurrentItem(0);
            mWheelViewTen.setCurrentItem(Math.abs(temperature)/10);
            mWheelViewOne.setCurrentItem(Math.abs(temperature) % 10);
        }else {
            mWheelViewHundred.setCurrentItem(temperature/100+1);
            mWheelViewTen.setCurrentItem(temperature%100/10);
            mWheelViewOne.setCurrentItem(temperature % 10);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * The flag is only read when initData or judge runs, so it must be set before initData to load
     * channel 2's value.
     */
    public void setChannel2(boolean isChannel2) {
        this.isChannel2 = isChannel2;
    }
}
