/*
 * Settings screen that shows the chosen temperature unit and the current ring name, and opens the
 * sub-pages for each setting. Tapping C or F first redraws the two unit views, then stores the
 * unit through RunningPool and broadcasts a unit-change action. Each other item starts
 * ItemActivity with a KEY_SET_ITEM string that names the page. The unit highlight is read again on
 * every resume, while the ring name is set once in initData.
 */
package com.evsavo.project.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SharedPrefUtils;
import com.evsavo.project.utils.ViewUtils;

public class SetFragment extends BaseFragment implements OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.layout_set;
	}

	@Override
	protected void initView(View rootView) {

		// display and setupRingstone write to these fields, so they must be looked up before
		// either method runs.
		mRingTextView = (TextView) rootView.findViewById(R.id.set_ring_text);
		mUnitCView = (TextView) rootView.findViewById(R.id.set_unit_c);
		mUnitFView = (TextView) rootView.findViewById(R.id.set_unit_f);
		mUnitCView.setOnClickListener(this);
		mUnitFView.setOnClickListener(this);

		rootView.findViewById(R.id.set_record_item).setOnClickListener(this);
		rootView.findViewById(R.id.set_temperature_item).setOnClickListener(this);
		rootView.findViewById(R.id.set_timing_item).setOnClickListener(this);
		rootView.findViewById(R.id.set_ring_item).setOnClickListener(this);
		rootView.findViewById(R.id.set_authorize_item).setOnClickListener(this);
		setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(),
				R.string.set_actionbar_text));
		// The left action-bar icon toggles the side menu, and the cast needs the hosting activity
		// to be a MainActivity.
		setActionBarLeftOnChickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showOrHideMenu();
			}
		});

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setupRingstone();
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	public void onResume() {
		// Read again on every resume so the highlight matches the stored unit after a sub-page
		// returns; with nothing stored it falls back to "C".
		display(SharedPrefUtils.getStringPreference(getActivity(), "KEY_TEMPERATURE_UNIT", "C"));
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_record_item:
			// The page type tells the channel-select page which setting to edit.
			showChannelSelect(ChannelSelectFragment.TYPE_PAGE_RECORD);
			break;

		case R.id.set_temperature_item:
			showChannelSelect(ChannelSelectFragment.TYPE_PAGE_TEMP);
			break;
		case R.id.set_timing_item:
			showChannelSelect(ChannelSelectFragment.TYPE_PAGE_TIME);
			break;
		case R.id.set_ring_item:
			// Plain items need only the page key; channel-based pages go through
			// showChannelSelect, which adds a page type.
			showItem("SET_RING");
			break;
		case R.id.set_authorize_item:
			showItem("SET_AUTHORIZE");
			break;
		case R.id.set_unit_c:
			// The view is redrawn before the unit is stored, and the broadcast goes out last, so
			// receivers of the UNIT_CHANGE action can read the new value.
			changeUnitView("C");
			RunningPool.getInstance().setTemUnix(getActivity(), "C");
			SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.UNIT_CHANGE");
			break;
		case R.id.set_unit_f:
			changeUnitView("F");
			RunningPool.getInstance().setTemUnix(getActivity(), "F");
			SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.UNIT_CHANGE");
			break;
		case R.id.action_left_image:
			((MainActivity) getActivity()).showOrHideMenu();
			break;
		}
	}

	private TextView mUnitFView;

	private TextView mUnitCView;

	private void changeUnitView(String unit) {
		display(unit);
	}

	private TextView mRingTextView;

	private void display(String unit) {
		// Only the exact string "C" highlights Celsius; "F" or any other value highlights
		// Fahrenheit. A null unit throws here.
		if (unit.equals("C")) {
			mUnitCView.setTextColor(Color.BLACK);
			mUnitCView.setBackgroundResource(R.drawable.unit_check_drawable);
			mUnitFView.setTextColor(getResources().getColor(R.color.color_app_normal));
			mUnitFView.setBackgroundResource(R.drawable.unit_no_check_drawable);
		} else {
			mUnitFView.setTextColor(Color.BLACK);
			mUnitFView.setBackgroundResource(R.drawable.unit_check_drawable);
			mUnitCView.setTextColor(getResources().getColor(R.color.color_app_normal));
			mUnitCView.setBackgroundResource(R.drawable.unit_no_check_drawable);
		}
	}

	private void showItem(String setItem) {
		Intent intent = new Intent(getActivity(), ItemActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is set on every page intent this fragment sends.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("KEY_SET_ITEM", setItem);
		startActivity(intent);
	}

	/**
	 * ItemActivity gets "SET_CHANNEL_SELECT" as the page key and the setting type as an int extra.
	 * For example, TYPE_PAGE_TEMP opens channel selection for the temperature setting.
	 */
	private void showChannelSelect(int pageType) {
		Intent intent = new Intent(getActivity(), ItemActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("KEY_SET_ITEM", "SET_CHANNEL_SELECT");
		intent.putExtra("KEY_CHANNEL_SELECT_EXTRA_TYPE_PAGE", pageType);
		startActivity(intent);
	}

	/**
	 * 设置铃声
	 */
	private void setupRingstone() {
		RingInfo ringInfo = RunningPool.getInstance().getRingInfo(getActivity());
		// With no ring info stored the label is blanked, not left with stale text.
		if (ringInfo == null) {
			mRingTextView.setText("");
		} else {
			mRingTextView.setText(ringInfo.getName());
		}

	}
}
