/*
 * Shows and toggles whether Facebook and Twitter accounts are authorized, plus an email row driven
 * by a local flag. initView binds the views, builds the progress dialog and creates one platform
 * object per service; initData paints each row's check or no-check image and yes/no text. Clicking
 * an authorized row removes the account and repaints it. Clicking an unauthorized row goes through
 * authorize, which shows the dialog and starts authorization; when a listener callback arrives, it
 * hides the dialog and repaints on the main thread.
 */
package com.evsavo.project.ui.fragment.set;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.twitter.Twitter;

import com.evsavo.project.R;
import com.evsavo.project.ui.fragment.BaseFragment;

import java.util.HashMap;

public class AuthorizeFragment extends BaseFragment implements View.OnClickListener {

	private View mFaceBookCheckView;
	private View mFaceBookNoCheckView;
	private View mTwitterCheckView;
	private View mTwitterNoCheckView;
	private View mEmailCheckView;
	private View mEmailNoCheckView;
	
	private TextView mFaceBookTextView;
	private TextView mTwitterTextView;
	private TextView mEmailTextView;
	
	/**
	 * Bound to the main looper in initView; the authorization callbacks post their UI work through
	 * it.
	 */
	private Handler mHandler;
	
	private ProgressDialog dialog;
	
	private Facebook facebook;
	private Twitter twitter;
	
	/**
	 * Read by updateEmailStatus in place of the platform auth check the other two rows use.
	 */
	private boolean isEmailEnable = true;
	
	@Override
	protected void initView(View v) {
		mHandler = new Handler(getActivity().getMainLooper());
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.share_photo_creating));
		mFaceBookCheckView = v.findViewById(R.id.authorize_facebook_check_img);
		mFaceBookNoCheckView = v.findViewById(R.id.authorize_facebook_no_check_img);
		mTwitterCheckView = v.findViewById(R.id.authorize_twitter_check_img);
		mTwitterNoCheckView = v.findViewById(R.id.authorize_twitter_no_check_img);
		mEmailCheckView = v.findViewById(R.id.authorize_email_check_img);
		mEmailNoCheckView = v.findViewById(R.id.authorize_email_no_check_img);
		
		mFaceBookTextView = (TextView) v.findViewById(R.id.authorize_facebook_text);
		mTwitterTextView = (TextView) v.findViewById(R.id.authorize_twitter_text);
		mEmailTextView = (TextView) v.findViewById(R.id.authorize_email_text);
		
		v.findViewById(R.id.authorize_facebook_check).setOnClickListener(this);
		v.findViewById(R.id.authorize_twitter_check).setOnClickListener(this);
		v.findViewById(R.id.authorize_email_check).setOnClickListener(this);
	
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
		setActionBarLeftOnChickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// onClick and the listener's name comparison check against these two instances.
		facebook = new Facebook();
		twitter = new Twitter();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		updateFacebookStatus();
		updateTwitterStatus();
		updateEmailStatus();
	}

	/**
	 * Each update method keeps exactly one of the two images visible and sets matching text;
	 * INVISIBLE rather than GONE keeps the hidden image's layout space.
	 */
	private void updateFacebookStatus() {
		if (facebook.isAuthValid()) {
			mFaceBookCheckView.setVisibility(View.VISIBLE);
			mFaceBookNoCheckView.setVisibility(View.INVISIBLE);
			mFaceBookTextView.setText(R.string.authorize_yes_text);
		} else {
			mFaceBookCheckView.setVisibility(View.INVISIBLE);
			mFaceBookNoCheckView.setVisibility(View.VISIBLE);
			mFaceBookTextView.setText(R.string.authorize_no_text);
		}
	}
	
	private void updateTwitterStatus() {
		if (twitter.isAuthValid()) {
			mTwitterCheckView.setVisibility(View.VISIBLE);
			mTwitterNoCheckView.setVisibility(View.INVISIBLE);
			mTwitterTextView.setText(R.string.authorize_yes_text);
		} else {
			mTwitterCheckView.setVisibility(View.INVISIBLE);
			mTwitterNoCheckView.setVisibility(View.VISIBLE);
			mTwitterTextView.setText(R.string.authorize_no_text);
		}
	}
	private void updateEmailStatus() {
		if (isEmailEnable) {
			mEmailCheckView.setVisibility(View.VISIBLE);
			mEmailNoCheckView.setVisibility(View.INVISIBLE);
			mEmailTextView.setText(R.string.authorize_yes_text);
		} else {
			mEmailCheckView.setVisibility(View.INVISIBLE);
			mEmailNoCheckView.setVisibility(View.VISIBLE);
			mEmailTextView.setText(R.string.authorize_no_text);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_authorize;
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authorize_facebook_check:
			if (facebook.isAuthValid()) {
				// Repaints straight away, since no listener is set on this path and no callback
				// follows removal.
				facebook.removeAccount(true);
				updateFacebookStatus();
			} else {
				authorize(facebook);
			}
			break;
		case R.id.authorize_twitter_check:
			if (twitter.isAuthValid()) {
				twitter.removeAccount(true);
				updateTwitterStatus();
			} else {
				authorize(twitter);
			}
			break;
		case R.id.authorize_email_check:
			// Repaints from isEmailEnable only, with no platform call involved.
			updateEmailStatus();
			break;
		}
	}
	
	
	/** 授权 */
	private void authorize(Platform plat){
		// Shown before the listener is attached and authorization starts; each of the three
		// listener outcomes below dismisses it.
		dialog.show();
		plat.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// The dismissal is posted to the main-looper handler, so the dialog is touched on
				// the UI thread whichever thread delivers the callback.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
			
			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> data) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
						// Platforms are told apart by name: a callback whose name equals the
						// Facebook instance's repaints the Facebook row, and any other name
						// repaints the Twitter row.
						if(platform.getName().equals(facebook.getName())){
							updateFacebookStatus();
						} else {
							updateTwitterStatus();
						}
					}
				});
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
		});
		// The listener and setting are applied before authorize(), which starts the flow whose
		// result arrives through the listener above.
		plat.SSOSetting(true);
		plat.authorize();
	}
	
}
