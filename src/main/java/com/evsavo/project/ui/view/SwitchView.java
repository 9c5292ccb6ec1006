/*
 * Builds a tap-to-toggle switch from the view_switch layout, with the state held in isOpen. open
 * and close swap the background drawable and move the layout's content right or left by changing
 * its gravity. A click toggles the state and then reports the new value to the listener, while
 * setChecked changes the state without reporting it. While pressed, the switch drops to alpha 80
 * and returns to 255 on release or cancel; setEnabled(false) also dims it to 80.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavo.project.R;

public class SwitchView extends LinearLayout {
    private LinearLayout switch_bg;
    private ImageView switch_iv;

    private boolean isOpen = false;
    public SwitchView(Context context) {
        super(context);
        init(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and then added with its own MATCH_PARENT width, so any root
        // layout params from the layout file are not used.
        switch_bg = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_switch, null);
        switch_iv = (ImageView) switch_bg.findViewById(R.id.switch_iv);

        // Toggles first so the listener receives the new state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOpen) {
                    close();
                }else{
                    open();
                }
                if(mListener != null)
                    mListener.onSwitch(SwitchView.this, isOpen);
            }
        });
        setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(switch_bg, layoutParams);
        // Returns false so the touch still reaches the click listener; the alpha change is only
        // press feedback.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        switch_iv.setImageAlpha(255);
                        switch_bg.getBackground().setAlpha(255);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        switch_iv.setImageAlpha(80);
                        switch_bg.getBackground().setAlpha(80);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Shows the normal drawable with the content at the left; it does not notify the listener.
     */
    public void close() {
        isOpen = false;
        switch_bg.setBackgroundResource(R.drawable.set_item_switch_normal);
        // The new background comes at full alpha; a disabled switch keeps its dimmed look.
        switch_bg.getBackground().setAlpha(isEnabled() ? 255 : 80);
        switch_bg.setGravity(Gravity.LEFT);
    }

    /**
     * Sets only the alpha of the current drawable, which is why open and close apply it again to
     * each new background.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled) {
            switch_bg.getBackground().setAlpha(255);
            switch_iv.setImageAlpha(255);
        } else {
            switch_bg.getBackground().setAlpha(80);
            switch_iv.setImageAlpha(80);
        }
    }

    /**
     * Shows the highlight drawable with the content at the right; it does not notify the listener.
     */
    public void open() {
        isOpen = true;
        switch_bg.setBackgroundResource(R.drawable.set_item_switch_highlight);
        switch_bg.getBackground().setAlpha(isEnabled() ? 255 : 80);
        switch_bg.setGravity(Gravity.RIGHT);
    }

    public void setChecked(boolean checked) {
        if(checked)
            open();
        else close();
    }

    public boolean isChecked() {
        return isOpen;
    }

    public interface OnSwitchClickListener {
        void onSwitch(SwitchView view, boolean isChecked);
    }

    /**
     * May be null; the click handler checks before calling it.
     */
    private OnSwitchClickListener mListener;

    public void setOnSwitchClickListener(OnSwitchClickListener listener) {
        mListener = listener;
    }

}
