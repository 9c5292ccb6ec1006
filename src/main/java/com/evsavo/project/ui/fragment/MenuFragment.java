/*
 * Builds the menu screen on the shell without an action bar. It has three menu items and a
 * slideshow. Each tap reports the view id to the registered callback and then moves the focus
 * marker to that item. initData sets up the ImageSwitcher and starts a Timer that shows the next
 * of five images every five seconds. onDestroyView cancels it.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.evsavo.project.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Describe：
 * <p/>
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener {
    private View mHomeFocusView, mTakePhotoFocusView, mSetFocusView;
    private ImageSwitcher mImageSwitcher;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * A zero delay shows the first image at once. After that the image changes every 5000 ms.
     */
    private final long mDelay = 0, mPeriod = 5000;
    private final int[] mImages = new int[] { R.drawable.menu_photo_0,
            R.drawable.menu_photo_1, R.drawable.menu_photo_2,
            R.drawable.menu_photo_3, R.drawable.menu_photo_4 };
    /**
     * Index of the next image to show. It runs 0, 1, 2, 3, 4 and then wraps back to 0, so a full
     * cycle takes 25 seconds.
     */
    private int mImgPosition = 0;

    private OnMenuSelectCallBack onMenuSelectCallBack;

    /**
     * The menu constants equal the view ids, so onClick can pass v.getId() straight to
     * onMenuSelect.
     */
    public interface OnMenuSelectCallBack {
        int MENU_HOME = R.id.menu_home;
        int MENU_TAKEPHONE = R.id.menu_takePhone;
        int MENU_SET = R.id.menu_set;

        /**
         * 回调
         * 
         * @param menuId
         *            : {@link #MENU_HOME}表示主页,{@link #MENU_TAKEPHONE}表示拍照,{@link #MENU_SET}
         *            表示设置
         */
        void onMenuSelect(int menuId);
    }

    public void setOnMenuSelectCallBack(OnMenuSelectCallBack callBack) {
        this.onMenuSelectCallBack = callBack;
    }

    @Override
    protected void initView(View view) {
        mImageSwitcher = (ImageSwitcher) view
                .findViewById(R.id.imageSwitcher_menu);
        mHomeFocusView = view.findViewById(R.id.tag_menu_home);
        mTakePhotoFocusView = view.findViewById(R.id.tag_menu_takePhone);
        mSetFocusView = view.findViewById(R.id.tag_menu_set);

        view.findViewById(R.id.menu_home).setOnClickListener(this);
        view.findViewById(R.id.menu_takePhone).setOnClickListener(this);
        view.findViewById(R.id.menu_set).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The factory must be set before setImageResource, because ImageSwitcher uses it to create
        // the views it switches between.
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // A newly built ImageView has no layout params, so this always assigns
                // MATCH_PARENT in both directions.
                if (imageView.getLayoutParams() == null) {
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                }
                return imageView;
            }
        });
        // The timer thread cannot touch views, so each tick posts the image change to the main
        // looper. The timer is cancelled in onDestroyView; initData starts a new one with the view.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // A new main-thread Handler is created on every tick, only to post the image
                // change.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mImageSwitcher
                                .setImageResource(mImages[mImgPosition]);
                        mImgPosition = mImgPosition == mImages.length - 1 ? 0
                                : mImgPosition + 1;
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask, mDelay, mPeriod);
    }

    @Override
    public void onDestroyView() {
        // Cancelling also drops the scheduled task. A new Timer is needed the next time initData
        // runs, because a cancelled Timer cannot schedule again.
        mTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // A callback must be registered before any tap, or the tap throws. The callback runs
        // before the focus marker moves.
        if (onMenuSelectCallBack == null) {
            throw new NullPointerException("menu callback is null");
        }
        onMenuSelectCallBack.onMenuSelect(v.getId());
        switch (v.getId()) {
        case R.id.menu_home:
            changeMenuFocus(R.id.menu_home);
            break;
        case R.id.menu_takePhone:
            changeMenuFocus(R.id.menu_takePhone);
            break;
        case R.id.menu_set:
            changeMenuFocus(R.id.menu_set);
            break;
        default:
            break;
        }
    }

    /**
     * Leaves exactly one of the three markers visible. An unknown id leaves all three as they
     * were.
     */
    private void changeMenuFocus(int menuId) {
        switch (menuId) {
        case R.id.menu_home:
            mHomeFocusView.setVisibility(View.VISIBLE);
            mTakePhotoFocusView.setVisibility(View.INVISIBLE);
            mSetFocusView.setVisibility(View.INVISIBLE);
            break;
        case R.id.menu_takePhone:
            mHomeFocusView.setVisibility(View.INVISIBLE);
            mTakePhotoFocusView.setVisibility(View.VISIBLE);
            mSetFocusView.setVisibility(View.INVISIBLE);
            break;
        case R.id.menu_set:
            mHomeFocusView.setVisibility(View.INVISIBLE);
            mTakePhotoFocusView.setVisibility(View.INVISIBLE);
            mSetFocusView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_menu;
    }
    @Override
    protected boolean isActionBar() {
        // false selects fragment_no_action_bar, so this screen makes no action bar setter calls.
        return false;
    }
}
