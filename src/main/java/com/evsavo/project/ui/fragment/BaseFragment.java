/*
 * Builds every screen from a shell layout, with or without an action bar, and places the subclass
 * layout in the shell's content frame. onCreateView inflates both layouts, binds the action bar
 * views, and then calls initView with the content view. initData runs later, from
 * onActivityCreated. The action bar setters check each bound view for null first, so a view that
 * findViewById did not find is skipped. showOtherChannel comes from a boolean resource. isChannel3
 * is set from outside by setChannel3.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evsavo.project.R;

/**
 * Fragment基类，提供标题栏的设置
 * 
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Layout resource that onCreateView inflates and places in the shell's layout_content frame.
     */
    protected abstract int getLayoutId();

    /**
     * 监听第3路通道
     */
    public boolean isChannel3 = false;

    /**
     * 是否显示其他通道
     */
    public boolean showOtherChannel = false;

    /**
     * Receives the subclass content view, not the shell. It runs after initActionBar, so
     * subclasses can call the action bar setters here.
     */
    protected abstract void initView(View view);

    /**
     * Called from onActivityCreated, which runs after onCreateView, so the views set up in
     * initView are already bound.
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Read each time onCreateView runs, to choose between fragment_action_bar and
     * fragment_no_action_bar.
     */
    protected abstract boolean isActionBar();
    

    /**
     * The default action bar row. enableCustomActionBar and enableDefaultActionBar switch it
     * against mCustomLayout.
     */
    protected RelativeLayout mDefaultLayout;
    private LinearLayout mActionLeftLayout;
    private ImageView mActionLeftIcon;
    private TextView mActionLeftText;
    private LinearLayout mActionMiddleLayout;
    private LinearLayout mActionRightLayout;
    /**
     * Looked up lazily by the first enableCustomActionBar call and null until then, which is why
     * enableDefaultActionBar checks it.
     */
    private LinearLayout mCustomLayout;
    protected View mRootView;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containner, Bundle savedInstanceState) {
        // Overwritten from the resource on every view creation, before initView runs, so
        // subclasses see the configured value there.
        showOtherChannel = getResources().getBoolean(R.bool.show_other_channel);
        Log.i("devtag", "BaseFragment "+" showOtherChannel = "+ showOtherChannel);
        
        mRootView = LayoutInflater.from(getActivity()).inflate(isActionBar() ? R.layout.fragment_action_bar : R.layout.fragment_no_action_bar, null);
        View content = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        // Both shell layouts must provide layout_content as a FrameLayout for this cast.
        FrameLayout layout = (FrameLayout) mRootView.findViewById(R.id.layout_content);
        // The content frame is cleared first so only the subclass layout sits in it.
        layout.removeAllViews();
        layout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The action bar views are bound before initView so that subclass setup calls find them.
        initActionBar(mRootView);
        initView(content);
        isCreated = true;
        return mRootView;
    }

    protected void initActionBar(View view) {
        mDefaultLayout = (RelativeLayout) view.findViewById(R.id.action_bar_default_layout);
        mActionLeftIcon = (ImageView) view.findViewById(R.id.action_left_image);
        mActionLeftText = (TextView) view.findViewById(R.id.action_left_text);
        mActionLeftLayout = (LinearLayout) view.findViewById(R.id.action_left_layout);
        mActionMiddleLayout = (LinearLayout) view.findViewById(R.id.action_middle_layout);
        mActionRightLayout = (LinearLayout) view.findViewById(R.id.action_right_layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    protected boolean isCreated = false;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only ever makes the icon visible; nothing here hides it again.
     */
    protected void setActionBarLeftIcon(int resId) {
        if (mActionLeftIcon != null) {
            mActionLeftIcon.setImageResource(resId);
            mActionLeftIcon.setVisibility(View.VISIBLE);
        }
    }

    protected void setActionBarLeftText(String text) {
        if (mActionLeftText != null) {
            mActionLeftText.setText(text);
            mActionLeftText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * When visiable is false the text uses INVISIBLE, not GONE, so it still takes up its space in
     * the bar.
     */
    protected void setActionBarLeftText(String text, boolean visiable) {
        if (mActionLeftText != null) {
            mActionLeftText.setText(text);
            mActionLeftText.setVisibility(visiable?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Replaces any earlier middle view. The view passed in must not already have a parent, because
     * ViewGroup.addView rejects such a view.
     */
    protected void setActionBarMiddle(View view) {
        if (mActionMiddleLayout != null) {
            mActionMiddleLayout.removeAllViews();
            mActionMiddleLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    protected void setActionBarRight(View view) {
        if (mActionRightLayout != null) {
            mActionRightLayout.removeAllViews();
            mActionRightLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The listener goes on the whole left layout, so a tap on either the icon or the text triggers
     * it.
     */
    protected void setActionBarLeftOnChickListener(View.OnClickListener onClick) {
        if (mActionLeftLayout != null) {
            mActionLeftLayout.setOnClickListener(onClick);
        }
    }

    /**
     * Requires onCreateView to have run with the action bar shell, since mDefaultLayout and
     * mRootView are used unchecked. The custom view is added only on the first call; later calls
     * only show the existing custom layout and ignore the view passed in.
     */
    protected void enableCustomActionBar(View customView) {
        mDefaultLayout.setVisibility(View.GONE);
        if (mCustomLayout == null) {
            mCustomLayout = (LinearLayout) mRootView.findViewById(R.id.action_bar_custom_layout);
            mCustomLayout.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mCustomLayout.setVisibility(View.VISIBLE);
    }

    protected void enableDefaultActionBar() {
        mDefaultLayout.setVisibility(View.VISIBLE);
        if (mCustomLayout != null) {
            mCustomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Whether to monitor the temperature of the third channel
     * @param isChannel3
     */
    public void setChannel3(boolean isChannel3) {
        // Must be set before initData runs, because ChartFragment reads it there when isChannel2
        // is false.
        this.isChannel3 = isChannel3;
    }
}
