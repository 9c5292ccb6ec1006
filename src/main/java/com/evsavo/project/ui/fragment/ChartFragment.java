/*
 * Plots live temperature for one channel and shows the latest reading as text. initData registers
 * a listener with MainApplication on channel 2 when isChannel2 is set, else on channel 3 when
 * isChannel3 is set, else on channel 1. onDestroy removes it with the same checks. onInit fills
 * the chart with the history and shows the last entry. onNewTemp adds each new reading.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.view.ScrollChartView;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;

import java.util.List;

/**
 * Describe：
 * <p/>
 */
public class ChartFragment extends BaseFragment {

    private ScrollChartView mChartView;

    private TextView mTempTextView;

    /**
     * 是否监听第二路通道的温度信息
     */
    private boolean isChannel2 = true;

    private MainApplication.OnTempChangeListener mTempChangeListener = new MainApplication.OnTempChangeListener() {
        @Override
        public void onNewTemp(TempInfo tempInfo) {
            // Returns without drawing if the listener fires before initView has bound the chart.
            if (mChartView == null) {
                return;
            }
            Log.e("ChartFragment", "onNewTemp:" + tempInfo.getTemp());
            mChartView.setTemperature(tempInfo);
            // Shows the Celsius field when the unit is "C", otherwise the Fahrenheit field,
            // followed by "°" and the unit.
            mTempTextView.setText(("C".equals(RunningPool.getInstance().getTemUnix(getActivity())) ? tempInfo.getTemp() : tempInfo.getFtemp()) + "°" + RunningPool.getInstance().getTemUnix(getActivity()));
        }

        @Override
        public void onInit(List<TempInfo> tempInfoList) {
            // An empty history returns before touching the chart or the text.
            if (tempInfoList.size() == 0) {
                return;
            }
            if (mChartView == null) {
                return;
            }
            mChartView.setTemperatures(tempInfoList);
            TempInfo tempInfo = tempInfoList.get(tempInfoList.size() - 1);
            mTempTextView.setText(("C".equals(RunningPool.getInstance().getTemUnix(getActivity())) ? tempInfo.getTemp() : tempInfo.getFtemp()) + "°" + RunningPool.getInstance().getTemUnix(getActivity()));
            // After the full list is set, the newest entry also goes through onNewTemp. That hands
            // it to setTemperature and rewrites the same text.
            onNewTemp(tempInfoList.get(tempInfoList.size() - 1));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_chart;
    }

    @Override
    protected boolean isActionBar() {
        return true;
    }
    
    /**
     * Whether to monitor the temperature of the second channel
     * @param isChannel2
     */
    public void setChannel2(boolean isChannel2) {
        this.isChannel2 = isChannel2;
    }

    @Override
    protected void initView(View view) {
        mChartView = (ScrollChartView) view.findViewById(R.id.chart_view);
        mTempTextView = (TextView) view.findViewById(R.id.chart_cur_temp);
        setActionBarLeftIcon(R.drawable.icon_actionbar_back);
        setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.chart_title_text));
        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on the application object being a MainApplication.
        MainApplication app = (MainApplication) getActivity().getApplication();
        if (isChannel2) {
            app.regOnTempChangeListenerChannel2(mTempChangeListener);
        }else if(isChannel3){
            app.regOnTempChangeListenerChannel3(mTempChangeListener);
        }else{
            app.regOnTempChangeListenerChannel1(mTempChangeListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication app = (MainApplication) getActivity().getApplication();
        // Repeats the same flag checks as initData. If the flags changed in between, the removal
        // would target a different channel than the one registered.
        if (isChannel2) {
            app.removeOnTempChangeListenerChannel2(mTempChangeListener);
        }else if(isChannel3){
            app.removeOnTempChangeListenerChannel3(mTempChangeListener);
        }else{
            app.removeOnTempChangeListenerChannel1(mTempChangeListener);
        }
    }
}
