/*
 * Chooses one fragment from the KEY_SET_ITEM string extra, passes it channel flags from the intent
 * and adds it to the content container. The channel 2 flag goes only to the record, temperature,
 * time and chart pages. The channel 3 flag goes to every page that is created. The channel-select
 * page also receives a page type taken from its own extra.
 */
package com.evsavo.project.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evsavo.project.R;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.ui.fragment.ChannelSelectFragment;
import com.evsavo.project.ui.fragment.ChartFragment;
import com.evsavo.project.ui.fragment.set.AuthorizeFragment;
import com.evsavo.project.ui.fragment.set.RecordFragment;
import com.evsavo.project.ui.fragment.set.RingFragment;
import com.evsavo.project.ui.fragment.set.TemperatureFragment;
import com.evsavo.project.ui.fragment.set.TimeFragment;
import com.evsavo.project.utils.FragmentUtils;

/**
 * 设置项页面, 由 KEY_SET_ITEM 决定显示哪一页
 */
public class ItemActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // After a recreation the fragment manager restores the fragment it already holds. Adding
        // one again would stack a second copy on top.
        if (savedInstanceState != null) {
            return;
        }
        String item = getIntent().getStringExtra("KEY_SET_ITEM");
        boolean isChannel2 = getIntent().getBooleanExtra("EXTRA_ISCHANNEL2", false);
        BaseFragment fragment;
        // Each test calls equals on the constant, so a missing (null) extra matches no branch and
        // reaches the finish below.
        if ("SET_RECORD".equals(item)) {
            RecordFragment f = new RecordFragment();
            f.setChannel2(isChannel2);
            fragment = f;
        } else if ("SET_TEMPERATURE".equals(item)) {
            TemperatureFragment f = new TemperatureFragment();
            f.setChannel2(isChannel2);
            fragment = f;
        } else if ("SET_TIME".equals(item)) {
            TimeFragment f = new TimeFragment();
            f.setChannel2(isChannel2);
            fragment = f;
        } else if ("MAIN_CHART".equals(item)) {
            ChartFragment f = new ChartFragment();
            f.setChannel2(isChannel2);
            fragment = f;
        } else if ("SET_RING".equals(item)) {
            fragment = new RingFragment();
        } else if ("SET_AUTHORIZE".equals(item)) {
            fragment = new AuthorizeFragment();
        } else if ("SET_CHANNEL_SELECT".equals(item)) {
            ChannelSelectFragment f = new ChannelSelectFragment();
            // When this extra is absent, the page type defaults to TYPE_PAGE_RECORD.
            f.setType(getIntent().getIntExtra("KEY_CHANNEL_SELECT_EXTRA_TYPE_PAGE", ChannelSelectFragment.TYPE_PAGE_RECORD));
            fragment = f;
        } else {
            finish();
            return;
        }
        // This is set after the branches, so it applies to whichever fragment was chosen.
        fragment.setChannel3(getIntent().getBooleanExtra("EXTRA_ISCHANNEL3", false));
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.activity_content, false, null);
    }
}
