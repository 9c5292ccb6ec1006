/*
 * Shows a share panel that sends a bitmap by email or posts it with typed text to Facebook or
 * Twitter through ShareSDK. startShare stores the bitmap, shows it in the preview and slides the
 * bottom chooser in. A tap on a chooser row records the choice in action: Facebook and Twitter
 * taps show the top section and notify the host listener, while the email tap starts an
 * ACTION_SEND activity straight away. share() then saves the bitmap to tempFileName and gives that
 * path to the chosen platform, relaying its result to the host as onSuccess, onCancel or onFail.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.evsavo.project.R;
import com.evsavo.project.utils.bitmap.BitmapUtils;

import java.io.File;
import java.util.HashMap;

public class ShareView extends LinearLayout {

    private Context context;

    private LinearLayout layoutTop;
    private LinearLayout layoutBottom;
    private Button window_cencel;
    private EditText share_input;
    private ImageView share_img;
    private LinearLayout layout_share_facebook;
    private LinearLayout layout_share_twitter;
    private LinearLayout layout_share_email;
    /**
     * Set by the host; share() calls showDialog on it without checking for null, so it must be set
     * before share() runs, while every other call site checks for null first.
     */
    private OnChooseShareTypedListener onChooseShareTypedListener;
    /**
     * Image from the last startShare; a null bitmap leaves the preview showing whatever it showed
     * before.
     */
    private Bitmap bitmap;

    public void setOnChooseShareTypedListener(OnChooseShareTypedListener onChooseShareTypedListener) {
        this.onChooseShareTypedListener = onChooseShareTypedListener;
    }

    /**
     * Host callbacks: onChooseShareTyped after a Facebook or Twitter row is tapped, showDialog
     * when share() starts, then one of onSuccess, onCancel or onFail for the outcome.
     */
    public interface OnChooseShareTypedListener {
        void onChooseShareTyped();
        void showDialog();
        void onSuccess();
        void onCancel();
        void onFail();
        void showToast();
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates popwindow_share with this view as the parent, so the layout's views become its
     * children; one click listener serves the three share rows and the cancel button.
     */
    private void init(Context context) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.popwindow_share, this);

        layoutTop = (LinearLayout) v.findViewById(R.id.layout_top);
        layoutBottom = (LinearLayout) v.findViewById(R.id.layout_share_bottom);
        window_cencel = (Button) v.findViewById(R.id.window_cencel);
        share_input = (EditText) v.findViewById(R.id.share_input);
        share_img = (ImageView) v.findViewById(R.id.share_img);
        layout_share_facebook = (LinearLayout) v.findViewById(R.id.layout_share_facebook);
        layout_share_twitter = (LinearLayout) v.findViewById(R.id.layout_share_twitter);
        layout_share_email = (LinearLayout) v.findViewById(R.id.layout_share_email);

        // Both sections stay hidden until startShare shows the chooser.
        layoutTop.setVisibility(GONE);
        layoutBottom.setVisibility(GONE);

        layout_share_facebook.setOnClickListener(listener);
        layout_share_twitter.setOnClickListener(listener);
        layout_share_email.setOnClickListener(listener);
        window_cencel.setOnClickListener(listener);
    }

    /**
     * Shows the whole view and slides the chooser in from the bottom; action keeps its value from
     * any earlier tap.
     */
    public void startShare(Bitmap bitmap) {
        this.bitmap = bitmap;
        if(this.bitmap != null)
            share_img.setImageBitmap(this.bitmap);
        setVisibility(VISIBLE);
        showBottomLayout();
    }

    /**
     * Deleting the old file first means the exists check after saving only passes for a file
     * written by this call; if the save fails, no activity starts and no listener callback is
     * made.
     */
    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(tempFileName);
        if (file.exists()) {
            file.delete();
        }
        boolean result = BitmapUtils.saveImage(bitmap, tempFileName);
        if (file.exists() && result) {
            intent.setType("image/png");
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            // From Android N on, a file URI passed in an intent is refused, so the file is exposed
            // through the FileProvider registered under this authority; older versions take the
            // plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.evsavo.project", file);
            }else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Hides at once with no animation, unlike the cancel button, which slides out through
     * hideView.
     */
    public void cancel() {
        setVisibility(GONE);
    }

    /**
     * Posts the text from share_input with the saved image to the platform from the last row tap:
     * action 0 is Facebook, 1 is Twitter. While action is still -1 it returns before showDialog,
     * so the host hears nothing.
     */
    public void share() {
        String text = share_input.getText().toString();
        if(action == -1)
            return ;
        onChooseShareTypedListener.showDialog();
        // The picture is always written fresh to tempFileName before sharing, because the platform
        // reads the image from that path. If the save fails the listener hears onFail, which closes
        // the dialog.
        boolean result = BitmapUtils.saveImage(bitmap, tempFileName);
        if(!result) {
            onChooseShareTypedListener.onFail();
            return;
        }

        // Maps each platform result to the host callback of the same meaning; the throwable from
        // onError is only logged.
        PlatformActionListener paListener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.i("Share", "onError " + throwable);
                if(onChooseShareTypedListener != null)
                    onChooseShareTypedListener.onFail();
            }
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Log.i("Share", "onComplete");
                if(onChooseShareTypedListener != null)
                    onChooseShareTypedListener.onSuccess();
            }
            @Override
            public void onCancel(Platform platform, int action) {
                Log.i("Share", "onCancel");
                if(onChooseShareTypedListener != null)
                    onChooseShareTypedListener.onCancel();
            }
        };
        Platform platform = null;
        Platform.ShareParams sp = null;
        switch (action) {
            case 0:
                sp = new Facebook.ShareParams();
                platform = ShareSDK.getPlatform(Facebook.NAME);
                sp.setText(text);
                break;
            case 1:
                sp = new Twitter.ShareParams();
                platform = ShareSDK.getPlatform(Twitter.NAME);
                sp.setText(text);
                break;
        }
        sp.setImagePath(tempFileName);
        // The listener is set before share so the result reaches paListener.
        platform.setPlatformActionListener(paListener);
        platform.SSOSetting(false);
        platform.share(sp);
    }

    /**
     * The chooser is made visible before bottom_in starts, because an animation on a GONE view is
     * not drawn; its listener callbacks do nothing.
     */
    private void showBottomLayout() {
        layoutBottom.setVisibility(VISIBLE);
        layoutTop.setVisibility(GONE);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        layoutBottom.startAnimation(anim);
    }

    /**
     * Follows a Facebook or Twitter tap: the top section appears while the chooser slides out.
     */
    private void hideBottomLayout() {
        layoutTop.setVisibility(VISIBLE);
        dismissBottom();

    }

    /**
     * The chooser is set GONE only when bottom_out ends; hiding it first would cut the slide
     * short.
     */
    private void dismissBottom() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                layoutBottom.setVisibility(GONE);
            }
        });
        layoutBottom.startAnimation(anim);
    }

    /**
     * Same slide-out as dismissBottom, but when it ends the whole ShareView is hidden rather than
     * just the chooser.
     */
    private void hideView() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        layoutBottom.startAnimation(anim);
    }

    /**
     * One fixed path under external storage, used by both sendEmail and share, so each save
     * replaces the previous picture.
     */
    private String tempFileName = Environment.getExternalStorageDirectory()
            + File.separator + "BBQ" + File.separator + "share_temp.png";

    /**
     * Choice from the last row tap: -1 none yet, 0 Facebook, 1 Twitter, 2 email. It is not reset
     * after a share, so a later share() reuses it.
     */
    private int action = -1;
    /**
     * Matches the tapped view by identity: Facebook and Twitter store action, switch to the top
     * section and notify the host; email slides the chooser out and sends at once; cancel slides
     * the whole view out.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == layout_share_facebook) {
                action = 0;
                hideBottomLayout();
                if(onChooseShareTypedListener != null)
                    onChooseShareTypedListener.onChooseShareTyped();
            } else if (v == layout_share_twitter) {
                action = 1;
                hideBottomLayout();
                if(onChooseShareTypedListener != null)
                    onChooseShareTypedListener.onChooseShareTyped();
            } else if(v == layout_share_email) {
                action = 2;
                dismissBottom();
                sendEmail();
            } else if (v == window_cencel) {
                hideView();
            }
        }
    };

}
