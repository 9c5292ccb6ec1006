/*
 * Lists up to 20 ringtones from the device's internal media store and lets the user pick one,
 * which RunningPool stores and plays. initData runs the query off the main thread. When it
 * returns, the stored ring is marked as selected, or else the first ring found. mRingID holds the
 * selected id, which the adapter compares against to place the check mark. onDestroy stops any
 * ring that is playing.
 */
package com.evsavo.project.ui.fragment.set;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RingFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	private ListView mRingListView;
	/**
	 * Id of the selected ring. When it is empty or null, no row shows a check mark.
	 */
	private String mRingID;
	@Override
	protected int getLayoutId()
	{
		return R.layout.layout_set_ring;
	}

	@Override
	protected void initView(View view)
	{
		mRingListView = (ListView)view.findViewById(R.id.set_ring_list);
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.ring_title_text));
		setActionBarLeftOnChickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		// the task may end after the screen is left, when getActivity() is null
		final Context context = getActivity();
		new AsyncTask<Void, Void, List<RingInfo>>() {

			@Override
			protected List<RingInfo> doInBackground(Void... params) {
				List<RingInfo> list = new ArrayList<RingInfo>();
				// Reads the id, title and path of internal audio whose is_ringtone value is not
				// "0", in id order. The columns are read by index in this same order below.
				Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{"_id", "title", "_data"}, "is_ringtone != ?", new String[]{"0"}, "_id asc");
				if(cursor == null)
				{
					return list;
				}
				else
				{
					// The size check stops reading after 20 rows. A null cursor yields an empty
					// list.
					while (cursor.moveToNext() && list.size() < 20) {
						list.add(new RingInfo(
								cursor.getString(0),  
								cursor.getString(1),  
								cursor.getString(2)));
					}
					cursor.close();
				}
				return list;
			}
			@Override
			protected void onPostExecute(List<RingInfo> list) {
				// Runs on the main thread. With no stored ring, the first ring found is stored and
				// selected; with an empty list, nothing is selected.
				RingInfo info = RunningPool.getInstance().getRingInfo(context);
				if(info == null)
				{
					if(!list.isEmpty())
					{
						mRingID = list.get(0).getId();
						RunningPool.getInstance().setRingInfo(context, list.get(0));
					}
				}
				else
				{
					mRingID = info.getId();
				}
				mRingAdapter = new RingAdapter(list);
				mRingListView.setAdapter(mRingAdapter);
				mRingListView.setOnItemClickListener(RingFragment.this);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private RingAdapter mRingAdapter;
	@Override
	protected boolean isActionBar()
	{
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Stores and plays the tapped ring, and redraws the list so that the check mark moves to
		// it.
		RingInfo info = (RingInfo)parent.getAdapter().getItem(position);
		RunningPool.getInstance().setRingInfo(getActivity(), info);
		mRingID = info.getId();
		mRingAdapter.notifyDataSetChanged();
		RunningPool.getInstance().startPlayRing(getActivity());
	}
	
	private class RingAdapter extends BaseAdapter
	{
		private List<RingInfo> mList;
		public RingAdapter(List<RingInfo> list)
		{
			mList = list;
		}
		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row already carries its Hold in the tag, so the views are looked up only
			// when a row is first inflated.
			Hold hold;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_set_ring_adapter_item, null);
				hold = new Hold();
				hold.name = (TextView)convertView.findViewById(R.id.set_ring_adapter_text);
				hold.check = (ImageView)convertView.findViewById(R.id.set_ring_adapter_check);
				convertView.setTag(hold);
			}
			else
			{
				hold = (Hold)convertView.getTag();
			}
			RingInfo info = mList.get(position);
			hold.name.setText(info.getName());
			if(TextUtils.isEmpty(mRingID))
			{
				hold.check.setVisibility(View.INVISIBLE);
			}
			else
			{
				if(info.getId().equals(mRingID))
				{
					hold.check.setVisibility(View.VISIBLE);
				}
				else
				{
					hold.check.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's name text and check image for reuse.
	 */
	private class Hold
	{
		public TextView name;
		public ImageView check;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Leaving the screen stops any ring started from the list.
		RunningPool.getInstance().stopPlayRing();
	}

}
