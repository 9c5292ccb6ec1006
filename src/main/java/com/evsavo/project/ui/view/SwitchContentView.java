/*
 * Lays a list of records out as horizontally scrolled pages of eight entries, two per row in four
 * rows, each page the size of the scroll view, and highlights the current record.
 * setSwitchContents waits until the scroll view has a nonzero width. setupView then rebuilds every
 * page, highlights the entry whose name matches the current record and scrolls to its page.
 * mCurrentNum tracks the page shown: the arrow buttons and Left or Right reports from
 * MyHorizontalScrollView move it one page at a time, and updateArrowStatus changes the arrow icons
 * to match. Tapping an entry moves the highlight and tells the host listener.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;

import java.util.List;

public class SwitchContentView extends LinearLayout implements View.OnClickListener,
        MyHorizontalScrollView.OnScrollChangeListener{
    /**
     * Holds one vertical LinearLayout per page; setupView relies on its last child being the page
     * it is filling.
     */
    private LinearLayout mContent;
    private MyHorizontalScrollView mScroll;
    private ImageView mSwitchLeft, mSwitchRight;
    /**
     * Page size copied from the scroll view; zero until a layout pass has measured it.
     */
    private int mPageWidth, mPageHeight;
    /**
     * Record last passed to setupView, compared by reference to decide whether to broadcast
     * RECORD_CHANGE.
     */
    private RecordInfo currRecordInfo;
    public SwitchContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //确保在setSwitchContents调用后能获取到实际宽高
        init();
    }
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_switch_view, this);
        mContent = (LinearLayout) findViewById(R.id.switch_content_layout);
        mScroll = (MyHorizontalScrollView) findViewById(R.id.switch_content_scroll);
        mSwitchLeft = (ImageView) findViewById(R.id.switch_left);
        mSwitchRight = (ImageView) findViewById(R.id.switch_right);
        // Runs on each layout pass until the scroll view reports a nonzero width, then stores the
        // size and removes itself.
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPageWidth = mScroll.getWidth();
                mPageHeight = mScroll.getHeight();
                Log.d("bbq", "w:" +mPageWidth);
                if (mPageWidth != 0) {
                    mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
    //一个page显示8个数字，如果不在页面变化的时候将原先的视图清除，会导致最终的view越来越大
    public void setSwitchContents( final RecordInfo recordInfo, final List<RecordInfo> contents) {

        // Pages are sized from mPageWidth and mPageHeight, so building waits for the first layout
        // that gives a real width. The scroll listener is attached on both paths.
        if (mPageWidth == 0 || mPageHeight == 0) {
            mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mPageWidth = mScroll.getWidth();
                    mPageHeight = mScroll.getHeight();
                    if (mPageWidth != 0) {
                        mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupView(recordInfo,contents);
                        mScroll.setOnScrollChangeListener(SwitchContentView.this);
                    }
                }
            });
        } else {
            setupView(recordInfo,contents);
            mScroll.setOnScrollChangeListener(this);
        }
    }

    private int mCurrentNum;
    private TextView mHoldItemView;
    /**
     * For index i a new page starts when i % 8 == 0 and a new row when i % 2 == 0, and the entry
     * goes into the last row of the last page; for example, index 13 lands on page 1 (13 / 8), row
     * 2 (13 % 8 / 2), right half (13 % 2). Null or empty contents throw, so at least one record is
     * required.
     */
    private void setupView(RecordInfo currRecordInfo, List<RecordInfo> contents) {
        if (contents == null || contents.isEmpty())
            throw new NullPointerException("SwitchContentView's content is null");
        // A different object broadcasts RECORD_CHANGE even if it has the same name; passing the
        // same object again sends nothing.
        if(this.currRecordInfo == null || this.currRecordInfo != currRecordInfo) {
            this.currRecordInfo = currRecordInfo;
            SetChangeBroadCast.sendSetBroadcast(getContext(), "com.evsavo.project.RECORD_CHANGE");
        }
        mContent.removeAllViews();
        for (int i = 0; i < contents.size(); i++) {
            final RecordInfo recordInfo = contents.get(i);
            if(i % 8 == 0) {
                LinearLayout v = new LinearLayout(getContext());
                v.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams verlay = new LayoutParams(
                        mPageWidth, mPageHeight);
                mContent.addView(v, verlay);
            }
            if(i % 2 == 0) {
                LinearLayout v = new LinearLayout(getContext());
                v.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams hlay = new LayoutParams(
                        mPageWidth, mPageHeight / 4);
                // Either the page just added or the one still being filled.
                LinearLayout vlayout = (LinearLayout) mContent.getChildAt(mContent.getChildCount() - 1);
                vlayout.addView(v, hlay);
            }
            final TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.color_app_normal));
            textView.setBackgroundResource(0);
            if(recordInfo.getDefault() == 1){
                // default records store a string resource id as their name
                textView.setText(Integer.parseInt(recordInfo.getName()));
            }else{
                textView.setText(recordInfo.getName());
            }
            LinearLayout connectLay = (LinearLayout) mContent.getChildAt(mContent.getChildCount() - 1);
            LinearLayout hlayout = (LinearLayout) connectLay.getChildAt(connectLay.getChildCount() - 1);
            // Each entry takes half the page width and a quarter of its height, which fills the
            // two-by-four grid.
            LinearLayout.LayoutParams tParm = new LayoutParams(mPageWidth / 2, mPageHeight / 4);
            hlayout.addView(textView, tParm);
            // Matching is by name, not identity; if several entries share the name, the last one
            // stays highlighted and the host hears isInit true once for each match.
            if(null != currRecordInfo && currRecordInfo.getName().equals(recordInfo.getName())) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.unit_check_drawable);
                if(mHoldItemView != null) {
                    mHoldItemView.setTextColor(getResources().getColor(R.color.color_app_normal));
                    mHoldItemView.setBackgroundResource(0);
                }
                mHoldItemView = textView;
                if(onSwitchItemChickListener != null)
                    onSwitchItemChickListener.onSwitchItemChilck(recordInfo,true);
                // Page of the match; for example, index 9 is on page 1.
                mCurrentNum = i / 8;
            }
            // Tapping the entry that is already highlighted does nothing; any other tap moves the
            // highlight and reports isInit false, and mCurrentNum stays unchanged.
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mHoldItemView == textView) return;
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundResource(R.drawable.unit_check_drawable);
                    if(mHoldItemView != null) {
                        mHoldItemView.setTextColor(getResources().getColor(R.color.color_app_normal));
                        mHoldItemView.setBackgroundResource(0);
                    }
                    mHoldItemView = textView;
                    if(onSwitchItemChickListener != null)
                        onSwitchItemChickListener.onSwitchItemChilck(recordInfo,false);
                }
            });
        }
        mSwitchLeft.setOnClickListener(this);
        mSwitchRight.setOnClickListener(this);

        // Scrolls to the page holding the current record once layout is done, from whatever page
        // is showing.
        for (int i = 0; i < contents.size(); i++) {
            // Only the first name match sets the page here, overriding the last match's page set
            // above; if no entry matches, nothing scrolls and the arrows keep their old icons.
            if(currRecordInfo != null && contents.get(i).getName().equals(currRecordInfo.getName())) {
                mCurrentNum = i / 8;
                // Waits for the next layout, when the new pages have their size, and runs only
                // once.
                mScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Page n starts n page widths in; for example, page 2 starts at twice
                        // mPageWidth.
                        mScroll.smoothScrollTo(mPageWidth * mCurrentNum, 0);
                        updateArrowStatus();
                        Log.d("bbq", "page:" + mCurrentNum + " w:" + mPageWidth);
                        mScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

                break;
            }
        }
    }

    /**
     * isInit is true when the highlight was set while building from the current record and false
     * after a user tap.
     */
    public interface OnSwitchItemChickListener {
        void onSwitchItemChilck(RecordInfo item, boolean isInit);
    }
    private OnSwitchItemChickListener onSwitchItemChickListener;

    public void setOnSwitchItemChickListener(OnSwitchItemChickListener onSwitchItemChickListener) {
        this.onSwitchItemChickListener = onSwitchItemChickListener;
    }

    /**
     * Picks icons from mCurrentNum and the page count: a single page hides both arrows, the first
     * page hides only the left and the last page only the right. For example, with 3 pages and
     * mCurrentNum 2, left shows and right hides.
     */
    private void updateArrowStatus() {
        if (mContent.getChildCount() == 1) {
            mSwitchLeft.setImageResource(R.drawable.icon_switch_left_hide);
            mSwitchRight.setImageResource(R.drawable.icon_switch_right_hide);
        } else if (mCurrentNum == 0) {
            mSwitchLeft.setImageResource(R.drawable.icon_switch_left_hide);
            mSwitchRight.setImageResource(R.drawable.icon_switch_right_normal);
        } else if (mCurrentNum == mContent.getChildCount() - 1) {
            mSwitchLeft.setImageResource(R.drawable.icon_switch_left_normal);
            mSwitchRight.setImageResource(R.drawable.icon_switch_right_hide);
        } else {
            mSwitchLeft.setImageResource(R.drawable.icon_switch_left_normal);
            mSwitchRight.setImageResource(R.drawable.icon_switch_right_normal);
        }
    }

    /**
     * Each arrow moves the index one page, clamped to 0 and the last page, and scrolls by a full
     * page width even when the index is already at that edge.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_left:
                mCurrentNum = mCurrentNum == 0 ? 0 : mCurrentNum - 1;
                mScroll.smoothScrollBy(-mPageWidth, 0);
                updateArrowStatus();
                break;
            case R.id.switch_right:
                mCurrentNum = mCurrentNum == mContent.getChildCount() - 1 ? mContent.getChildCount() - 1 : mCurrentNum + 1;
                mScroll.smoothScrollBy(mPageWidth, 0);
                updateArrowStatus();
                break;

            default:
                break;
        }
    }

    /**
     * Keeps mCurrentNum in step with scroll reports, using the same clamps as the arrows; any
     * other status only refreshes the icons.
     */
    @Override
    public void onScrollChange(MyHorizontalScrollView.ChangeStatus status) {
        switch (status) {
            case Left:
                mCurrentNum = mCurrentNum == 0 ? 0 : mCurrentNum - 1;
                break;
            case Right:
                mCurrentNum = mCurrentNum == mContent.getChildCount() - 1 ? mContent.getChildCount() - 1 : mCurrentNum + 1;
                break;
            default:
                break;
        }
        updateArrowStatus();
    }

    /**
     * Exposes mCurrentNum through the scroll listener interface.
     */
    @Override
    public int getPageNum() {
        return mCurrentNum;
    }

}
