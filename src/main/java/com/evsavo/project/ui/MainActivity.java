/*
 * Hosts a menu fragment and a content area that switches between three page fragments, each
 * created once in onCreate. Switching pages hides the current fragment and then shows the target,
 * or adds it on first use, so each page keeps its state. mCurrFragment tracks which page is
 * visible. A global connect listener is registered with BLEManager in onCreate and removed in
 * onDestroy.
 */
package com.evsavo.project.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evsavo.project.R;
import com.evsavo.project.ui.fragment.HomeFragment;
import com.evsavo.project.ui.fragment.MenuFragment;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.ui.fragment.TakePhotoFragment;
import com.evsavo.project.utils.FragmentUtils;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;

/**
 * 主界面: 侧滑菜单 + 主页/拍照/设置三个页面. 主页切走时只隐藏, 计时与测温继续
 */
public class MainActivity extends FragmentActivity implements MenuFragment.OnMenuSelectCallBack {

    private View mMenuLayout;
    private HomeFragment mHomeFragment;
    private TakePhotoFragment mTakePhotoFragment;
    private SetFragment mSetFragment;
    private Fragment mCurrFragment;

    // 设备连接成功后, 把单位和报警温度设置到设备
    private OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {
        @Override
        public void onConnect(int code, BluetoothDeviceSearchResult result) {
            // Code 0 means the device connected and its notifications are on. The -1 codes for
            // failure or disconnect are ignored here.
            if (code == 0) {
                mHomeFragment.setDeviceUnit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMenuLayout = findViewById(R.id.main_menu);
        mHomeFragment = new HomeFragment();
        mTakePhotoFragment = new TakePhotoFragment();
        mSetFragment = new SetFragment();
        MenuFragment menuFragment = new MenuFragment();
        menuFragment.setOnMenuSelectCallBack(this);
        FragmentUtils.addFragment(getSupportFragmentManager(), menuFragment, R.id.main_menu, false, null);
        FragmentUtils.addFragment(getSupportFragmentManager(), mHomeFragment, R.id.main_content, false, null);
        mCurrFragment = mHomeFragment;
        BLEManager.getInstance().registerGlobalListener(mOnDeviceConnectListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 报警页关闭后, 结束已完成的任务
        mHomeFragment.taskStopCheck();
        // 设置页只在创建视图时读取铃声, 从铃声页返回后重建视图以显示新选的铃声
        if (mCurrFragment == mSetFragment) {
            // Detaching and then attaching in one transaction destroys and recreates the
            // fragment's view while keeping the same instance.
            getSupportFragmentManager().beginTransaction().detach(mSetFragment).attach(mSetFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLEManager.getInstance().removeGlobalListener(mOnDeviceConnectListener);
    }

    public void showOrHideMenu() {
        // The menu's current visibility decides the direction, so each call toggles it.
        boolean show = mMenuLayout.getVisibility() != View.VISIBLE;
        int width = mMenuLayout.getLayoutParams().width;
        // The menu moves only along x. Showing it slides from -width to 0, and hiding it slides
        // from 0 to -width. With a width of 300 px it enters from 300 px to the left. This needs
        // the layout to give the menu a fixed pixel width.
        TranslateAnimation anim = new TranslateAnimation(show ? -width : 0, show ? 0 : -width, 0, 0);
        anim.setDuration(300);
        mMenuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mMenuLayout.startAnimation(anim);
    }

    @Override
    public void onMenuSelect(int menuId) {
        // MENU_TAKEPHONE selects the photo page and MENU_SET the settings page. Any other id falls
        // back to the home page.
        Fragment target = menuId == MENU_TAKEPHONE ? mTakePhotoFragment : (menuId == MENU_SET ? mSetFragment : mHomeFragment);
        if (target != mCurrFragment) {
            FragmentUtils.hideFragment(getSupportFragmentManager(), mCurrFragment);
            // The photo and settings pages are added on their first selection only. After that
            // they are hidden and shown.
            if (target.isAdded()) {
                getSupportFragmentManager().beginTransaction().show(target).commit();
            } else {
                FragmentUtils.addFragment(getSupportFragmentManager(), target, R.id.main_content, false, null);
            }
            mCurrFragment = target;
        }
        // This also runs when the photo page is already current, so selecting it again refreshes
        // its temperature.
        if (target == mTakePhotoFragment) {
            mTakePhotoFragment.updateTem();
        }
        // Any selection closes the menu if it is open.
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            showOrHideMenu();
        }
    }
}
